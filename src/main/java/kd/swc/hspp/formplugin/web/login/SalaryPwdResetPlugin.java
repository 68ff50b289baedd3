/*
 * Runs the mobile password reset page. beforeBindData puts the person id into the hidden field as
 * text. On confirm, the inherited saveOrUpdatePassWord must succeed. Only then does the page turn
 * off the button flag, disable the confirm button, redirect to "hspp_mobpwdinit", clear the inputs
 * and ask the "hcdm" service to clear its adjustment-confirmation cache for that person.
 */
package kd.swc.hspp.formplugin.web.login;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.swc.hspp.business.login.SalaryPwdHelper;
import kd.swc.hspp.business.mservice.person.IPersonService;
import kd.swc.hspp.business.permissions.PermissionHelper;

/**
 * 重置密码插件
 */
public class SalaryPwdResetPlugin extends SalaryPwdVerifyPlugin {

    /** 文本框 新密码 */
    private static final String TEXTFIELD_NEWPAWD = "textfield_newpwd";
    /** 文本框 确认密码 */
    private static final String TEXTFIELD_VERIFYPAWD = "textfield_verifypwd";
    /** 按钮确认重置密码 */
    private static final String DONOTHING_CONFIRM = "donothing_confirm";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        boolean isHavePermission = PermissionHelper.salarySlipIsHavePermission(getView(), "47150e89000000ac");
        if (!isHavePermission) {
            return;
        }
        // Stays 0 when the person lookup fails or has no "person" entry, so the hidden field then
        // holds "0".
        Long personId = 0L;
        Tuple<Boolean, Map<String, Object>> tuple = IPersonService.getInstance().getPersonInfo();
        if (tuple.item1) {
            personId = (Long) tuple.item2.getOrDefault("person", 0L);
        }
        this.getModel().setValue("hidden_personid", String.valueOf(personId));
    }

    @Override
    public void afterBindData(EventObject e) {
        SalaryPwdHelper.setPageBtnEnableCache(this.getView().getPageId(), Boolean.TRUE);
    }

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String formOp = ((FormOperate) afterDoOperationEventArgs.getSource()).getOperateKey();
        switch (formOp) {
            case DONOTHING_CONFIRM:
                boolean isSuccess = saveOrUpdatePassWord();
                // A failed save returns before anything is disabled or cleared, so the user can
                // correct the passwords.
                if (!isSuccess) {
                    return;
                }
                // Only a successful save reaches here: the flag is turned off and the confirm
                // button disabled before leaving the page.
                SalaryPwdHelper.setPageBtnEnableCache(this.getView().getPageId(), Boolean.FALSE);
                this.getView().setEnable(Boolean.FALSE, "btnconfirm");
                SalaryPwdHelper.redirectPageByFormId(this, "hspp_mobpwdinit");
                clearInput();

				// The cache clear runs after the redirect and clearInput, using the id still held
				// in the hidden field, which clearInput does not touch.
				Map<String, Object> parameterMap = new HashMap<>(16);
				parameterMap.put("hrPersonId", getModel().getValue("hidden_personid"));
				DispatchServiceHelper.invokeBizService("swc", "hcdm", "IAdjConfirmBillService",
						"salarySplitResetPWDClearAdjConfirmCache", new Object[] {parameterMap});
				break;
			default:
				break;
        }
	}

    private void clearInput() {
        this.getModel().beginInit();
        this.getModel().setValue(TEXTFIELD_NEWPAWD, "");
        this.getModel().setValue(TEXTFIELD_VERIFYPAWD, "");
        this.getModel().endInit();
        this.getView().updateView(TEXTFIELD_NEWPAWD);
        this.getView().updateView(TEXTFIELD_VERIFYPAWD);
        SalaryPwdHelper.setControlField(this, TEXTFIELD_NEWPAWD, Boolean.TRUE);
        SalaryPwdHelper.setControlField(this, TEXTFIELD_VERIFYPAWD, Boolean.TRUE);
    }
    
}
