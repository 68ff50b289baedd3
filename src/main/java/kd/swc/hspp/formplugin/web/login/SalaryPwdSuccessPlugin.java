/*
 * Backs the page shown after a successful check, whose login button sends the user to the password
 * init form. Before the operation, the person is resolved through the person service, and the
 * login is cancelled when SalaryPwdHelper.isPersonExist returns false for that id. After the
 * operation, afterDoOperation redirects to "hspp_mobpwdinit".
 */
package kd.swc.hspp.formplugin.web.login;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.swc.hspp.business.login.SalaryPwdHelper;
import kd.swc.hspp.business.mservice.person.IPersonService;
import kd.swc.hspp.business.permissions.PermissionHelper;

/**
 * 校验成功页面
 */
public class SalaryPwdSuccessPlugin extends AbstractMobFormPlugin {

    /**
     * 按钮 直接登录
     */
    private static final String DONOTHING_LOGIN = "donothing_login";

    @Override
    public void afterBindData(EventObject e) {
        super.beforeBindData(e);

        PermissionHelper.salarySlipIsHavePermission(getView(), "47150e89000000ac");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String formOp = ((FormOperate) args.getSource()).getOperateKey();
        switch (formOp) {
            case DONOTHING_LOGIN:
                // Only the login operation is checked; any other operation passes through
                // untouched.
                validPerson(args);
                break;
            default:
                break;
        }
    }


    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String formOp = ((FormOperate) afterDoOperationEventArgs.getSource()).getOperateKey();
        switch (formOp) {
            case DONOTHING_LOGIN:
                SalaryPwdHelper.redirectPageByFormId(this, "hspp_mobpwdinit");
                break;
            default:
                break;
        }
    }

    private void validPerson(BeforeDoOperationEventArgs args) {
        // personId falls back to 0 when the lookup fails or has no "person" entry, and that 0 is
        // still passed to isPersonExist.
        Long personId = 0L;
        Tuple<Boolean, Map<String, Object>> tuple = IPersonService.getInstance().getPersonInfo();
        if (tuple.item1) {
            personId = (Long) tuple.item2.getOrDefault("person", 0L);
        }
        Boolean isExist = SalaryPwdHelper.isPersonExist(personId);
        if (!isExist) {
            args.setCancel(true);
        }
    }


}
