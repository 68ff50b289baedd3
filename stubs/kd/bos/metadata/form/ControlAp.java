// Stand-in for the form platform's control metadata: a control's key as the page layout holds it.
package kd.bos.metadata.form;

public abstract class ControlAp<T> {

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
