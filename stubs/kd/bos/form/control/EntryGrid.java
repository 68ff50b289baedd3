// Stand-in for the form platform's entry grid: the rows of the page model's entry of the same key, and row clicks,
// which the console's row command brings about.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;

public class EntryGrid extends Control {

    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();

    /** The grid's rows. */
    public static class EntryData {

        private final DynamicObject[] dataEntitys;

        EntryData(DynamicObject[] dataEntitys) {
            this.dataEntitys = dataEntitys;
        }

        public DynamicObject[] getDataEntitys() {
            return dataEntitys;
        }
    }

    public void addRowClickListener(RowClickEventListener listener) {
        rowClickListeners.add(listener);
    }

    public EntryData getEntryData() {
        return new EntryData(getView().getModel().getEntryEntity(getKey()).toArray(new DynamicObject[0]));
    }

    /** The user clicks a row. */
    public void rowClick(int row) {
        RowClickEvent evt = new RowClickEvent(this, row);
        rowClickListeners.forEach(listener -> listener.entryRowClick(evt));
    }
}
