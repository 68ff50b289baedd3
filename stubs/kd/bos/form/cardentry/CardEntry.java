// Stand-in for the form platform's card entry: an entry grid drawn as cards, with controls per card.
package kd.bos.form.cardentry;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {

    public void setChildVisible(boolean visible, int row, String... keys) {
        show("card " + getKey() + " row " + row + " visible " + String.join(",", keys) + " = " + visible);
    }
}
