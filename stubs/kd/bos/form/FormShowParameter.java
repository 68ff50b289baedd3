// Stand-in for the form platform's show parameter: which page to open, how, and its custom parameters.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;

public class FormShowParameter {

    private String formId;
    private String caption;
    private CloseCallBack closeCallBack;
    private boolean showTitle;
    private String parentFormId;
    private OperationStatus status;
    private final Map<String, Object> clientParams = new HashMap<>(4);
    private final OpenStyle openStyle = new OpenStyle();
    private final Map<String, Object> customParams = new HashMap<>(16);

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public String getParentFormId() {
        return parentFormId;
    }

    public void setParentFormId(String parentFormId) {
        this.parentFormId = parentFormId;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public void setClientParam(String key, Object value) {
        clientParams.put(key, value);
    }


    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }
}
