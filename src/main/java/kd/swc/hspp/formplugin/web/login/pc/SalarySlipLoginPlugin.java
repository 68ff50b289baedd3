/*
 * PC login page for the salary-slip password. Before binding it greets the current user by name in
 * the label. The login operation needs slip permission and a password accepted by
 * SalaryPwdHelper.authenticatePassword for the person from getPersonId, and then asks the parent
 * to show the slip detail. The forget operation asks the parent to show the reset page.
 */
package kd.swc.hspp.formplugin.web.login.pc;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.swc.hspp.business.login.SalaryPwdHelper;
import kd.swc.hspp.common.constants.LoginStatusEnum;

public class SalarySlipLoginPlugin extends AbstractSalarySlipPlugin {

    private static final String LOGIN = "login";

    private static final String FORGET = "forget";

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        String userName = RequestContext.get().getUserName();
        // Locale.ROOT keeps the formatting independent of the server locale; the %s in the
        // resource text takes the user name.
        SalaryPwdHelper.setLabelValue(this, "labelap",
                String.format(Locale.ROOT, ResManager.loadKDString("Hi，%s，请输入工资条查询密码。", "SalarySlipLoginPlugin_0", "swc-hspp-formplugin", new Object[0]), userName));
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String formOp = ((FormOperate) args.getSource()).getOperateKey();
        switch (formOp) {
            case LOGIN:
                // Permission is checked first, so without it the password is never sent; either
                // failure cancels login.
                if (isPerm("0")&&validPerson()) {
                    jumpPage(LoginStatusEnum.LOGINED_DETAIL);
                } else {
                    args.setCancel(true);
                }
                break;
            case FORGET:
                // forget never cancels its operation.
                jumpPage(LoginStatusEnum.RESET);
                break;
        }

    }

    private boolean validPerson() {
        IDataModel model = this.getModel();
        DynamicObject dataEntity = model.getDataEntity();
        String loginCode = dataEntity.getString("newpwd");
        Map<String, Object> map = new HashMap<>(16);
        map.put("newPwd", loginCode);
        map.put("personId", getPersonId());
        ApiResult apiResult = SalaryPwdHelper.authenticatePassword(map);
        boolean success = apiResult.getSuccess();
        // The password field is marked successful whatever the result, so a failure shows only as
        // the notification.
        this.getView().showFieldTip(showValidateTip(true, "newpwd"));
        if (!success) {
            this.getView().showErrorNotification(apiResult.getMessage());
        }
        return success;
    }



}
