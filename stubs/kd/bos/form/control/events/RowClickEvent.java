// Stand-in for the form platform's event of a click on an entry row.
package kd.bos.form.control.events;

import java.util.EventObject;

public class RowClickEvent extends EventObject {

    private final int row;

    public RowClickEvent(Object source, int row) {
        super(source);
        this.row = row;
    }

    public int getRow() {
        return row;
    }
}
