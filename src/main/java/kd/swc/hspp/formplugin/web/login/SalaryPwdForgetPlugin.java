/*
 * Drives a mobile page where the signed-in person confirms a phone number by SMS code and is then
 * sent to the password reset form. beforeBindData stores the person id in the page cache as text.
 * sendMessage and validPhoneCode both read it back from there, so binding must happen before
 * either runs. Sending a code swaps the send label for the re-get text and starts a countdown, and
 * the countdown listener swaps them back when it ends. Confirming is gated by a per-page button
 * flag kept by SalaryPwdHelper, a phone check against the current user and a server-side code
 * check; the flag is turned off once the user is redirected.
 */
package kd.swc.hspp.formplugin.web.login;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.form.control.CountDown;
import kd.bos.ext.form.control.events.CountDownEvent;
import kd.bos.ext.form.control.events.CountDownListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hspp.business.login.SalaryPwdHelper;
import kd.swc.hspp.business.mservice.person.IPersonService;
import kd.swc.hspp.business.permissions.PermissionHelper;

/**
 * 移动薪资条 手机验证插件
 */
public class SalaryPwdForgetPlugin extends AbstractMobFormPlugin {

    private static final Log logger = LogFactory.getLog(SalaryPwdForgetPlugin.class);

    /**
     * 发送验证码确认按钮
     */
    private static final String DONOTHING_SENDMSG = "donothing_sendmsg";
    /**
     * 按钮 确定
     */
    private static final String DONOTHING_CONFIRM = "donothing_confirm";
    /**
     * 手机号码
     */
    private static final String TEXTFIELD_PHONE = "textfield_phone";
    /**
     * 验证码
     */
    private static final String TEXTFIELD_CODE = "textfield_code";
    /**
     * 验证码录入
     */
    private static final String TEXTFIELD_CODEGET = "textfield_codeget";
    /**
     * 发送验证码 label
     */
    private static final String LABELAP_SENDMSG = "labelap_sendmsg";
    /**
     * 重新获取文本
     */
    private static final String CODE_REGET = "code_reget";

    /**
     * 倒数
     */
    private static final String COUNTDOWNAP = "countdownap";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The listener is attached at registration, before sendMessage can start any countdown, so
        // the end of each countdown clears the code field and brings back the send label.
        addCountDownListener();
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        // Without permission the method stops here, leaving no "personid" in the page cache and
        // the label visibility as it was.
        boolean isHavePermission = PermissionHelper.salarySlipIsHavePermission(getView(), "47150e89000000ac");
        if (!isHavePermission) {
            return;
        }
        // personId stays 0 when the person lookup reports failure (item1 false), and getOrDefault
        // also gives 0 when the "person" key is absent.
        Long personId = 0L;
        Tuple<Boolean, Map<String, Object>> tuple = IPersonService.getInstance().getPersonInfo();
        if (tuple.item1) {
            personId = (Long) tuple.item2.getOrDefault("person", 0L);
        }
        // The page cache holds strings, so the id is stored as text and parsed back to long in
        // sendMessage and validPhoneCode.
        getPageCache().put("personid", String.valueOf(personId));
        // Starting state: the send-code label is shown and the re-get text is hidden.
        setCodeFlexVisible(Boolean.TRUE,Boolean.FALSE);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Turns on the per-page flag that beforeDoOperation checks for confirm; a successful
        // confirm turns it off again, so a second confirm on the same page is cancelled.
        SalaryPwdHelper.setPageBtnEnableCache(this.getView().getPageId(), Boolean.TRUE);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        super.propertyChanged(propertyChangedArgs);
        String fieldKey = propertyChangedArgs.getProperty().getName();
        switch (fieldKey) {
            case TEXTFIELD_PHONE:
                // Every change of the phone field re-validates it against the current user. A
                // valid phone is marked with TRUE, the same value clearInput uses; an invalid one
                // is marked and given a message inside isValidPersonPhone.
                if (isValidPersonPhone()) {
                    SalaryPwdHelper.setControlField(this, TEXTFIELD_PHONE, Boolean.TRUE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        super.beforeDoOperation(beforeDoOperationEventArgs);
        String formOp = ((FormOperate) beforeDoOperationEventArgs.getSource()).getOperateKey();
        switch (formOp) {
            case DONOTHING_CONFIRM:
                // Three gates run in order: the page flag, then phone validity, then the SMS code.
                // The first one that fails cancels the confirm operation.
                boolean flag = SalaryPwdHelper.isBtnEnable(this.getView().getPageId());
                if (!flag) {
                    beforeDoOperationEventArgs.setCancel(true);
                    return;
                }
                if (isValidPersonPhone()) {
                    validPhoneCode(beforeDoOperationEventArgs);
                } else {
                    beforeDoOperationEventArgs.setCancel(true);
                }
                break;
            default:
                break;
        }
    }


    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String formOp = ((FormOperate) afterDoOperationEventArgs.getSource()).getOperateKey();
        switch (formOp) {
            case DONOTHING_SENDMSG:
                sendMessage();
                break;
            case DONOTHING_CONFIRM:
                // Turning off the flag first means beforeDoOperation cancels any later confirm on
                // this page, even if the button were enabled again.
                SalaryPwdHelper.setPageBtnEnableCache(this.getView().getPageId(), Boolean.FALSE);
                this.getView().setEnable(Boolean.FALSE, "btnconfirm", LABELAP_SENDMSG);
                // The inputs are cleared before the redirect to "hspp_mobpwdreset".
                clearInput();
                SalaryPwdHelper.redirectPageByFormId(this, "hspp_mobpwdreset");
            default:
                break;
        }
    }


    private void clearInput() {
        // Values set between beginInit and endInit do not fire propertyChanged, so blanking the
        // phone does not start a phone check or show its message. updateView then pushes the blank
        // values to the client.
        this.getModel().beginInit();
        this.getModel().setValue(TEXTFIELD_PHONE, "");
        this.getModel().setValue(TEXTFIELD_CODE, "");
        this.getModel().setValue(TEXTFIELD_CODEGET, "");
        this.getModel().endInit();
        this.getView().updateView(TEXTFIELD_PHONE);
        this.getView().updateView(TEXTFIELD_CODE);
        this.getView().updateView(TEXTFIELD_CODEGET);

        // Each cleared field is reset with TRUE, the same state propertyChanged gives a valid
        // phone.
        SalaryPwdHelper.setControlField(this, TEXTFIELD_PHONE, Boolean.TRUE);
        SalaryPwdHelper.setControlField(this, TEXTFIELD_CODE, Boolean.TRUE);
        SalaryPwdHelper.setControlField(this, TEXTFIELD_CODEGET, Boolean.TRUE);
    }

    /**
     * 发送验证码
     */
    private void sendMessage() {
        // Relies on beforeBindData having cached "personid". The request map carries just
        // "personId" and "phone".
        String personId = this.getPageCache().get("personid");
        String phone = (String) this.getModel().getValue(TEXTFIELD_PHONE);
        Map<String, Object> paramMap = new HashMap<>(2);
        paramMap.put("personId", Long.parseLong(personId));
        paramMap.put("phone", phone);

        ApiResult apiResult = SalaryPwdHelper.sendCodeMessage(paramMap);
        // On success the response data is read as a fastjson JSONObject, its "msg" text is shown,
        // the label is swapped for the re-get text and a countdown starts. On failure the phone
        // field is marked with FALSE, the API message is shown and the send label stays, so the
        // user can retry.
        if (apiResult.getSuccess()) {
            JSONObject jsonObject = (JSONObject) apiResult.getData();
            String msg = jsonObject.getString("msg");
            SalaryPwdHelper.setMessageValue(this, msg);
            setCodeFlexVisible(Boolean.FALSE,Boolean.TRUE);
            startCountDown();
        } else {
            SalaryPwdHelper.setControlField(this, TEXTFIELD_PHONE, Boolean.FALSE);
            SalaryPwdHelper.setMessageValue(this, apiResult.getMessage());
        }
    }

    /**
     * The first argument sets the send-code label and the second sets the re-get text. Every
     * caller here passes opposite values, so only one of the two is visible at a time.
     */
    private void setCodeFlexVisible(Boolean flexGet, Boolean flexInput) {
        getView().setVisible(flexGet, LABELAP_SENDMSG);
        getView().setVisible(flexInput, CODE_REGET);
    }

    private void startCountDown() {
        CountDown countDown = this.getControl(COUNTDOWNAP);
        // The duration is set again on each send, and updateView pushes the new length, so a
        // repeated send restarts from 59 rather than from where the last countdown stopped.
        countDown.setDuration(59);
        /* 重置长度 */
        this.getView().updateView(COUNTDOWNAP);
    }

    private void addCountDownListener() {
        CountDown phoneNewCountDown = this.getControl(COUNTDOWNAP);
        phoneNewCountDown.addCountDownListener(new CountDownListener() {
            @Override
            public void onCountDownEnd(CountDownEvent evt) {
                // The outer-class reference is needed because inside the anonymous listener "this"
                // is the listener. Clearing the code and showing the send label lets a new code be
                // requested.
                SalaryPwdForgetPlugin.this.getView().getModel().setValue(TEXTFIELD_CODE, null);
                setCodeFlexVisible(Boolean.TRUE,Boolean.FALSE);
            }
        });
    }


    /**
     * 验证手机验证码
     */
    private void validPhoneCode(BeforeDoOperationEventArgs operationEventArgs) {
        // The code the user typed is read from "textfield_codeget". TEXTFIELD_CODE is not read
        // here; it is only marked on failure.
        String codeGet = this.getModel().getDataEntity().getString(TEXTFIELD_CODEGET);
        String personId = this.getPageCache().get("personid");
        Map<String, Object> paramMap = new HashMap<>(2);
        paramMap.put("personId", Long.parseLong(personId));
        paramMap.put("code", codeGet);

        ApiResult apiResult = SalaryPwdHelper.validPhoneCode(paramMap);
        // Only a failed check cancels the confirm, shows the API message and marks both code
        // fields with FALSE. A passed check lets the operation go on.
        if (!apiResult.getSuccess()) {
            operationEventArgs.setCancel(true);
            SalaryPwdHelper.setMessageValue(this, apiResult.getMessage());
            SalaryPwdHelper.setControlField(this, TEXTFIELD_CODEGET, Boolean.FALSE);
            SalaryPwdHelper.setControlField(this, TEXTFIELD_CODE, Boolean.FALSE);
        }
    }

    /**
     * 是否有效的人员手机
     *
     * @return 是否有效的人员手机
     */
    private boolean isValidPersonPhone() {
        // The typed phone is checked against the current request user id, not the cached person
        // id. The boolean returned here is what both propertyChanged and beforeDoOperation branch
        // on.
        String phone = (String) this.getModel().getValue(TEXTFIELD_PHONE);
        ApiResult apiResult = SalaryPwdHelper.isValidPersonPhone(phone, RequestContext.get().getCurrUserId());
        boolean success = apiResult.getSuccess();
        if (!success) {
            SalaryPwdHelper.setControlField(this, TEXTFIELD_PHONE, Boolean.FALSE);
            SalaryPwdHelper.setMessageValue(this, apiResult.getMessage());
        }
        return success;
    }

}
