/*
 * Drives the PC salary-slip login page. Before data binding, it caches the current person id and
 * routes the view to the "hspp_pcpwdset" form with a NEW login status. Later, a "jumppage"
 * operation can show a message and reroute the view. It reads the message, the target page id and
 * a numeric status code from the operation's option variables, and passes them to
 * LoginStateService.
 */
package kd.swc.hspp.formplugin.web.login.pc;

import java.util.EventObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hspp.business.login.LoginStateService;
import kd.swc.hspp.common.constants.LoginStatusEnum;

public class SalarySlipShowPlugin extends AbstractSalarySlipPlugin {

    @Override
    public void beforeBindData(EventObject e){
        super.beforeBindData(e);
        Long personId = this.getPersonId();
        // A null person id is stored as null rather than as the text "null", so later readers of
        // "personid" can test whether it is present.
        this.getView().getPageCache().put("personid",personId==null?null:String.valueOf(personId));
        LoginStateService.loginPageJump(this.getView(), "hspp_pcpwdset", LoginStatusEnum.NEW);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String formOp = source.getOperateKey();
        switch (formOp) {
            case "jumppage":
                // 跳转到页面
                OperateOption option = source.getOption();
                String msg = option.getVariableValue("msg", "");
                if(SWCStringUtils.isNotEmpty(msg)){
                    this.getView().showSuccessNotification(msg);
                }
                // The status code defaults to "0" when absent. A non-numeric value makes
                // Integer.parseInt throw NumberFormatException before any page jump happens.
                String loginStatus = option.getVariableValue("loginStatus", "0");
                LoginStatusEnum statusEnum = LoginStatusEnum.getLoginStatusByCode(Integer.parseInt(loginStatus));
                LoginStateService.loginPageJump(getView(), option.getVariableValue("pageId", ""), statusEnum);
                break;
            default:
                break;
        }
    }
}
