/*
 * Handles the mobile salary-slip login page. It shows the current user's name in a label. Before a
 * re-login or clean operation it checks the per-page button flag, salary-slip permission and the
 * typed password. Afterwards, re-login redirects by the isSum setting, forget-password goes to
 * "hspp_pwdforget", and clean deletes the salary password and goes to "hspp_mobpwdinit". The
 * person id comes from the "personid" show parameter when present, otherwise from the person
 * service.
 */
package kd.swc.hspp.formplugin.web.login;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hspp.business.login.SalaryPwdHelper;
import kd.swc.hspp.business.mservice.person.IPersonService;
import kd.swc.hspp.business.permissions.PermissionHelper;

public class SalaryPwdLoginPlugin extends AbstractMobFormPlugin {

    /**
     * 重新登录
     */
    private static final String DONOTHING_RELOGIN = "donothing_relogin";

    /**
     * 忘记薪资密码
     */
    private static final String DONOTHING_FORGETPAWD = "donothing_forgetpwd";

    /**
     * 用户信息
     */
    private static final String LABELAP_NAME = "labelap_namelogin";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The name is read from the user record of the current request user and written into the
        // user info label.
        SWCDataServiceHelper nameHelper = new SWCDataServiceHelper("bos_user");
        QFilter idFilter = new QFilter("id", "=", RequestContext.get().getCurrUserId());
        DynamicObject nameObject = nameHelper.queryOne("name", new QFilter[]{idFilter});
        String name = nameObject.getString("name");
        SalaryPwdHelper.setLabelValue(this, LABELAP_NAME, name);
    }

    @Override
    public void afterBindData(EventObject e) {
        // Sets the per-page flag that beforeDoOperation requires for re-login and clean.
        SalaryPwdHelper.setPageBtnEnableCache(this.getView().getPageId(), Boolean.TRUE);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        super.beforeDoOperation(beforeDoOperationEventArgs);
        String formOp = ((FormOperate) beforeDoOperationEventArgs.getSource()).getOperateKey();
        switch (formOp) {
            // Re-login and clean share one gate: page flag, then permission, then password;
            // forget-password skips it. Because of the short-circuit, a person without permission
            // gets the permission tip and no password check.
            case DONOTHING_RELOGIN:
            case "donothing_clean":
                boolean flag = SalaryPwdHelper.isBtnEnable(this.getView().getPageId());
                if (!flag) {
                    beforeDoOperationEventArgs.setCancel(true);
                    return;
                }
                String isSum = this.getView().getFormShowParameter().getCustomParam("isSum");
                if (!isPerm(isSum) || !this.validPerson()) {
                    beforeDoOperationEventArgs.setCancel(true);
                }
            default:
                break;
        }
    }

    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String formOp = ((FormOperate) afterDoOperationEventArgs.getSource()).getOperateKey();
        switch (formOp) {
            case DONOTHING_RELOGIN:
                // The redirect happens before the password field is cleared.
                SalaryPwdHelper.redirectPageByIsSum(this);
                clearInput();
                break;
            case DONOTHING_FORGETPAWD:
                clearInput();
                SalaryPwdHelper.redirectPageByFormId(this, "hspp_pwdforget");
                break;
            case "donothing_clean":
                SalaryPwdHelper.deleteSalaryPwd(this);
                /* 清空薪资条密码，跳转设置密码页面 */
                SalaryPwdHelper.redirectPageByFormId(this, "hspp_mobpwdinit");
                break;
            default:
                break;
        }
    }

    private void clearInput() {
        // Unlike the other pages' clearInput, this writes the value directly, without
        // beginInit/endInit or updateView, and resets only the password field.
        this.getModel().setValue("textfield_pwd", "");
        SalaryPwdHelper.setControlField(this, "textfield_pwd", Boolean.TRUE);
    }


    private boolean validPerson() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String loginCode = dataEntity.getString("textfield_pwd");

        Map<String, Object> map = new HashMap<>(16);
        // The typed password is sent under the key "newPwd" together with the person id.
        map.put("newPwd", loginCode);
        map.put("personId", getPersonId());
        ApiResult apiResult = SalaryPwdHelper.authenticatePassword(map);
        boolean success = apiResult.getSuccess();

        // The field is marked with FALSE whether or not the check passes; only a failure shows the
        // API message.
        SalaryPwdHelper.setControlField(this, "textfield_pwd", Boolean.FALSE);
        if (!success) {
            SalaryPwdHelper.setMessageValue(this, apiResult.getMessage());
        }
        return success;
    }

    private Long getPersonId() {
        Long personId;
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // A "personid" show parameter is returned as it is. Without one, the id comes from the
        // person service and stays null if that lookup reports failure.
        personId = formShowParameter.getCustomParam("personid");
        if (personId != null) {
            return personId;
        }

        Tuple<Boolean, Map<String, Object>> tuple = IPersonService.getInstance().getPersonInfo();
        if (tuple.item1) {
            personId = (Long) tuple.item2.getOrDefault("person", 0L);
        }
        return personId;
    }

    private boolean isPerm(String isSum) {
        // Passes null as the isPerm argument. On failure it shows the isSum-specific tip as an
        // error notification and returns false.
        boolean flag = PermissionHelper.isHaveSalarySlipPermission(isSum, null, "47150e89000000ac");
        if (flag) {
            return true;
        } else {
            this.getView().showErrorNotification(PermissionHelper.getSalarySlipNoPermTips(isSum));
            return false;
        }

    }

}
