// Stand-in for the form platform's tip on a field: whether its check passed.
package kd.bos.form;

public class FieldTip {

    private boolean success;
    private String fieldKey;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }
}
