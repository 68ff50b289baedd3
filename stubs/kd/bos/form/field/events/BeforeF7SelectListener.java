// Stand-in for the form platform's listener before a base data field opens its picker.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {

    void beforeF7Select(BeforeF7SelectEvent event);
}
