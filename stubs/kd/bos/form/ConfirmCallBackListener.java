// Stand-in for the form platform's confirm callback: the id under which the page's plug-ins hear the answer.
package kd.bos.form;

public class ConfirmCallBackListener {

    private final String callBackId;

    public ConfirmCallBackListener(String callBackId) {
        this.callBackId = callBackId;
    }

    public String getCallBackId() {
        return callBackId;
    }
}
