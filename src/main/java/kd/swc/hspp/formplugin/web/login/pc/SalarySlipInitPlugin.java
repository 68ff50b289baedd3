/*
 * PC page for setting or resetting the salary-slip password. Before binding it reads loginStatus:
 * for a reset it blanks the label, and otherwise a person for whom SalaryPwdHelper.isPersonExist
 * is true is sent on to the login page. Each edit of the new or confirmation field is checked
 * through SalaryPwdHelper.verify. On login it checks permission, checks both values and saves
 * them, and only then asks the parent to show the login page with a success message. A successful
 * save also calls the hcdm IAdjConfirmBillService to clear its adjustment confirmation cache for
 * the person.
 */
package kd.swc.hspp.formplugin.web.login.pc;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hspp.business.login.SalaryPwdHelper;
import kd.swc.hspp.common.constants.LoginStatusEnum;

public class SalarySlipInitPlugin extends AbstractSalarySlipPlugin {
    private static final String TEXTFIELD_NEWPAWD = "newpwd";

    private static final String TEXTFIELD_VERIFYPAWD = "verifypwd";

    private static final String LOGIN = "login";

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        Long personId = getPersonId();
        // loginStatus arrives as an Integer code and is mapped back to the enum.
        Integer statusCode = this.getView().getFormShowParameter().getCustomParam("loginStatus");
        LoginStatusEnum statusEnum = LoginStatusEnum.getLoginStatusByCode(statusCode);
        // A reset always stays on this page, even for an existing person, and the label is set to
        // a single space.
        if (LoginStatusEnum.RESET == statusEnum) {
            SalaryPwdHelper.setLabelValue(this, "labelap", " ");
        } else if (SalaryPwdHelper.isPersonExist(personId)) {
            // jumpPage does nothing outside the slip-show parent, so in that case the page simply
            // stays.
            jumpPage(LoginStatusEnum.LOGINING);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String fieldKey = args.getProperty().getName();
        switch (fieldKey) {
            case TEXTFIELD_NEWPAWD:
                // Only the edited field is marked, but the helper always receives both values.
                verifyPassword("1");
                break;
            case TEXTFIELD_VERIFYPAWD:
                verifyPassword("2");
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
            case LOGIN:
                // Each step runs only if the one before returned true, so nothing is saved without
                // permission and a passing check. Any false cancels login and leaves the user on
                // this page.
                if (isPerm("0")&&verifyPassword("3") && saveOrUpdatePassWord()) {
                    jumpPage(LoginStatusEnum.LOGINING, ResManager.loadKDString("设置密码成功", "SalarySlipInitPlugin_0", "swc-hspp-formplugin", new Object[0]));
                } else {
                    args.setCancel(true);
                }
                break;
        }
    }

    /**
     * Marks fields with field tips and reports failures as error notifications. Type "3" marks
     * only the fields that are empty.
     */
    private boolean verifyPassword(String verifyType) {
        IDataModel model = this.getModel();
        DynamicObject dataEntity = model.getDataEntity();
        String newLoginCode = dataEntity.getString(TEXTFIELD_NEWPAWD);
        String verifyLoginCode = dataEntity.getString(TEXTFIELD_VERIFYPAWD);
        Map<String, String> map = new HashMap<>(16);
        map.put("newPwd", newLoginCode);
        map.put("verifyPwd", verifyLoginCode);
        map.put("verifyType", verifyType);
        ApiResult verify = SalaryPwdHelper.verify(map);
        boolean success = verify.getSuccess();
        if ("1".equals(verifyType)) {
            this.getView().showFieldTip(showValidateTip(success, TEXTFIELD_NEWPAWD));
        } else if ("2".equals(verifyType)) {
            this.getView().showFieldTip(showValidateTip(success, TEXTFIELD_VERIFYPAWD));
        } else {
            if (SWCStringUtils.isEmpty(newLoginCode)) {
                this.getView().showFieldTip(showValidateTip(success, TEXTFIELD_NEWPAWD));
            }
            if (SWCStringUtils.isEmpty(verifyLoginCode)) {
                this.getView().showFieldTip(showValidateTip(success, TEXTFIELD_VERIFYPAWD));
            }
        }
        if (!success) {
            this.getView().showErrorNotification(verify.getMessage());
        }
        return success;
    }

    private boolean saveOrUpdatePassWord() {
        IDataModel model = this.getModel();
        DynamicObject dataEntity = model.getDataEntity();
        String newLoginCode = dataEntity.getString(TEXTFIELD_NEWPAWD);
        String verifyLoginCode = dataEntity.getString(TEXTFIELD_VERIFYPAWD);
        Map<String, Object> map = new HashMap<>(16);
        map.put("newPwd", newLoginCode);
        map.put("verifyPwd", verifyLoginCode);
        // getPersonId can yield null or 0 when no person is found; the value is passed to the
        // helper as it is.
        map.put("personId", getPersonId());
        ApiResult apiResult = SalaryPwdHelper.saveOrUpdatePersonPwd(map);
        boolean success = apiResult.getSuccess();
        if (!success) {
            this.getView().showErrorNotification(apiResult.getMessage());
        }else{
            //设置密码成功，清除调整确认单缓存
            Map<String, Object> parameterMap = new HashMap<>(16);
            // The id is sent as a string under hrPersonId, so 12345L becomes "12345" and a null id
            // becomes "null".
            parameterMap.put("hrPersonId", String.valueOf(getPersonId()));
            // Runs only after a successful save. The service's return value is ignored, and
            // nothing here catches an exception it throws.
            DispatchServiceHelper.invokeBizService("swc", "hcdm","IAdjConfirmBillService", "salarySplitResetPWDClearAdjConfirmCache", new Object[]{parameterMap});
        }
        return success;
    }

}
