/*
 * PC forgot-password flow: the user enters a phone number, requests a code, enters it and confirms
 * to move on to the reset page. The phone field is checked against the current user on every
 * change and again before ok. codeget sends a code, starts a countdown of 59 and swaps the
 * get-code control for the code input; when the countdown ends, the code is cleared and the two
 * controls swap back. ok proceeds only when both the phone check and the code check pass, and
 * afterDoOperation then asks the parent to show the reset page.
 */
package kd.swc.hspp.formplugin.web.login.pc;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.form.control.CountDown;
import kd.bos.ext.form.control.events.CountDownEvent;
import kd.bos.ext.form.control.events.CountDownListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.swc.hspp.business.login.SalaryPwdHelper;
import kd.swc.hspp.common.constants.LoginStatusEnum;

public class SalarySlipForgetPlugin extends AbstractSalarySlipPlugin {
    /**
     * Keys of the two controls that setCodeFlexVisible shows one at a time.
     */
    private static final String CODE_INPUT = "codeinput";

    private static final String CODE_GET = "codeget";

    private static final String TEXTFIELD_PHONE = "phone";

    private static final String COUNTDOWNAP = "countdownap";

    private static final String VERIFY_NUMBER = "verifynumber";

    private static final String OK = "ok";

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // The listener is attached during registration, so the end of any countdown started later
        // is handled.
        addCountDownListener();
    }

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        // The page starts with the get-code control visible and the code input hidden.
        setCodeFlexVisible(Boolean.TRUE);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String fieldKey = args.getProperty().getName();
        switch (fieldKey) {
            case TEXTFIELD_PHONE:
                isValidPersonPhone();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String formOp = ((FormOperate) args.getSource()).getOperateKey();
        switch (formOp) {
            case OK:
                // The code is checked only when the phone passes; validPhoneCode cancels ok by
                // itself when the code is rejected.
                if(isValidPersonPhone()){
                    validPhoneCode(args);
                }else{
                    args.setCancel(true);
                }
                break;
            case CODE_GET:
                // Sending happens before the codeget operation runs, and a failed send doesn't
                // cancel that operation.
                sendMessage();
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String formOp = ((FormOperate) args.getSource()).getOperateKey();
        switch (formOp) {
            case OK:
                // This method doesn't look at the result before jumping; it relies on the checks
                // in beforeDoOperation for ok.
                jumpPage(LoginStatusEnum.RESET);
                break;
        }
    }

    /**
     * true shows codeget and hides codeinput; false does the opposite.
     */
    private void setCodeFlexVisible(Boolean isGet) {
        this.getView().setVisible(isGet, CODE_GET);
        this.getView().setVisible(!isGet, CODE_INPUT);
    }

    private boolean isValidPersonPhone() {
        String phone = this.getModel().getDataEntity().getString(TEXTFIELD_PHONE);
        // The phone is checked against the logged-in user id, whereas sending and checking the
        // code use the person from getPersonId. The result marks the phone field and, on failure,
        // also shows the helper's message.
        ApiResult apiResult = SalaryPwdHelper.isValidPersonPhone(phone, RequestContext.get().getCurrUserId());
        boolean success = apiResult.getSuccess();
        this.getView().showFieldTip(showValidateTip(success, TEXTFIELD_PHONE));
        if (!success) {
            this.getView().showErrorNotification(apiResult.getMessage());
        }
        return success;
    }

    private void sendMessage() {
        Long personId = getPersonId();
        String phone = this.getModel().getDataEntity().getString(TEXTFIELD_PHONE);
        Map<String, Object> paramMap=new HashMap<>(2);
        paramMap.put("personId",personId);
        paramMap.put("phone",phone);
        ApiResult apiResult = SalaryPwdHelper.sendCodeMessage(paramMap);
        boolean success = apiResult.getSuccess();
        this.getView().showFieldTip(showValidateTip(success, TEXTFIELD_PHONE));
        if (success) {
            // The success text comes from the msg key of the result data, which is cast to a
            // fastjson JSONObject, so a successful result must carry that type.
            String msg = ((JSONObject) apiResult.getData()).getString("msg");
            this.getView().showSuccessNotification(msg);
            startCountDown();
            setCodeFlexVisible(Boolean.FALSE);
        } else {
            this.getView().showErrorNotification(apiResult.getMessage());
        }
    }

    /**
     * Checks the entered code for the person from getPersonId. A rejection marks the code field,
     * shows the helper's message and cancels ok.
     */
    private void validPhoneCode(BeforeDoOperationEventArgs args) {
        String codeNumber = this.getModel().getDataEntity().getString(VERIFY_NUMBER);
        Long personId = getPersonId();
        Map<String, Object> paramMap=new HashMap<>(2);
        paramMap.put("personId",personId);
        paramMap.put("code",codeNumber);
        ApiResult apiResult = SalaryPwdHelper.validPhoneCode(paramMap);
        boolean success = apiResult.getSuccess();
        this.getView().showFieldTip(showValidateTip(success, VERIFY_NUMBER));
        if (!success) {
            args.setCancel(true);
            this.getView().showErrorNotification(apiResult.getMessage());
        }

    }

    private void startCountDown() {
        CountDown countDown = this.getControl(COUNTDOWNAP);
        // Setting the duration and refreshing the control starts the countdown on the client.
        countDown.setDuration(59);
        this.getView().updateView(COUNTDOWNAP);
    }

    private void addCountDownListener() {
        CountDown phoneNewCountDown = this.getControl(COUNTDOWNAP);
        phoneNewCountDown.addCountDownListener(new CountDownListener() {
            @Override
            public void onCountDownEnd(CountDownEvent evt) {
                // Clearing the code forces the user to request a new one once the countdown has
                // run out.
                SalarySlipForgetPlugin.this.getModel().setValue(VERIFY_NUMBER, null);
                setCodeFlexVisible(Boolean.TRUE);
            }
        });
    }

}
