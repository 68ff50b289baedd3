// Stand-in for the form platform's listener of clicks on entry rows.
package kd.bos.form.control.events;

public interface RowClickEventListener {

    void entryRowClick(RowClickEvent evt);
}
