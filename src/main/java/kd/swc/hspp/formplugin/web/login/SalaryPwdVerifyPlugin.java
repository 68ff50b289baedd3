/*
 * Mobile form plugin that checks a new salary-slip password and its confirmation as the user
 * types, and again when the confirm button is pressed. Each field change calls verifyPassword with
 * type "1" or "2", so only the edited field gets marked. The confirm operation needs three things
 * in turn: the helper must report the button enabled for this page, slip permission must be
 * granted, and a full check with type "3" must pass; any failure cancels the operation. Every
 * check reads both values from the form's data entity and sends them to SalaryPwdHelper.verify,
 * and failures are written into the form's message area through setMessageValue.
 */
package kd.swc.hspp.formplugin.web.login;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hspp.business.login.SalaryPwdHelper;
import kd.swc.hspp.business.permissions.PermissionHelper;

public class SalaryPwdVerifyPlugin extends AbstractMobFormPlugin {

    /**
     * Field keys used both to read values from the data entity and to mark the matching controls
     * through SalaryPwdHelper.setControlField.
     */
    private static final String TEXTFIELD_NEWPAWD = "textfield_newpwd";

    private static final String TEXTFIELD_VERIFYPAWD = "textfield_verifypwd";

    private static final String DONOTHING_CONFIRM = "donothing_confirm";


    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String fieldKey = args.getProperty().getName();
        switch (fieldKey) {
            case TEXTFIELD_NEWPAWD:
                // verifyPassword has already marked this field from its result, so this only marks
                // it again after a success; a failure keeps the failing mark.
                if(verifyPassword("1")){
                    SalaryPwdHelper.setControlField(this,TEXTFIELD_NEWPAWD,true);
                }
                break;
            case TEXTFIELD_VERIFYPAWD:
                if(verifyPassword("2")){
                    SalaryPwdHelper.setControlField(this,TEXTFIELD_VERIFYPAWD,true);
                }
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
            case DONOTHING_CONFIRM:
                // The button state is looked up by page id; when the helper reports it disabled,
                // the operation is cancelled before any permission or password check runs.
                boolean flag = SalaryPwdHelper.isBtnEnable(this.getView().getPageId());
                if (flag) {

                    String isSum = this.getView().getFormShowParameter().getCustomParam("isSum");
                    // Short-circuit order matters: without permission the password check never
                    // runs, so none of its marks or messages appear. The operation goes ahead only
                    // when both return true.
                    if (isPerm(isSum)&&verifyPassword("3")) {
                    } else {
                        args.setCancel(true);
                    }
                } else {
                    args.setCancel(true);
                }
                break;
        }

    }


    /**
     * Type "1" marks only the new-password field and "2" only the confirmation field. Any other
     * type, here "3", marks a field only when it is empty and leaves filled fields untouched. Both
     * values and the type are always sent together, so the helper can compare them whichever field
     * changed.
     */
    private Boolean verifyPassword(String verifyType) {
        IDataModel model = this.getModel();
        DynamicObject dataEntity = model.getDataEntity();
        String newPassword = dataEntity.getString(TEXTFIELD_NEWPAWD);
        String verifyPassword = dataEntity.getString(TEXTFIELD_VERIFYPAWD);
        Map<String, String> map = new HashMap<>(16);
        map.put("newPwd", newPassword);
        map.put("verifyPwd", verifyPassword);
        map.put("verifyType", verifyType);
        ApiResult verify = SalaryPwdHelper.verify(map);
        Boolean success = verify.getSuccess();
        if ("1".equals(verifyType)) {
            SalaryPwdHelper.setControlField(this,TEXTFIELD_NEWPAWD,success);
        } else if ("2".equals(verifyType)) {
            SalaryPwdHelper.setControlField(this,TEXTFIELD_VERIFYPAWD,success);
        } else {
            if(SWCStringUtils.isEmpty(newPassword)){
                SalaryPwdHelper.setControlField(this,TEXTFIELD_NEWPAWD,success);
            }
            if(SWCStringUtils.isEmpty(verifyPassword)){
                SalaryPwdHelper.setControlField(this,TEXTFIELD_VERIFYPAWD,success);
            }
        }
        if (!success) {
            SalaryPwdHelper.setMessageValue(this, verify.getMessage());
        }
        return success;
    }

    /**
     * Saves the two entered values for the person whose id sits in the hidden_personid field. That
     * field must hold a decimal number, or Long.parseLong throws NumberFormatException. A failure
     * goes to the message area and a success to a popup message.
     */
    boolean saveOrUpdatePassWord() {
        IDataModel model = this.getModel();
        DynamicObject dataEntity = model.getDataEntity();
        String newLoginCode = dataEntity.getString(TEXTFIELD_NEWPAWD);
        String verifyLoginCode = dataEntity.getString(TEXTFIELD_VERIFYPAWD);
        Map<String, Object> map = new HashMap<>(16);
        map.put("newPwd", newLoginCode);
        map.put("verifyPwd", verifyLoginCode);
        String personId = dataEntity.getString("hidden_personid");
        map.put("personId", Long.parseLong(personId));
        ApiResult apiResult = SalaryPwdHelper.saveOrUpdatePersonPwd(map);
        boolean success = apiResult.getSuccess();
        if (!success) {
            SalaryPwdHelper.setMessageValue(this, apiResult.getMessage());
        } else {
            this.getView().showMessage(ResManager.loadKDString("设置密码成功", "SalaryPwdVerifyPlugin_5", "swc-hspp-formplugin", new Object[0]));
        }
        return success;
    }

    /**
     * Checks salary-slip permission for the given isSum flag against a fixed permission item id.
     * On refusal it shows the helper's tip as an error notification, so callers only have to
     * cancel.
     */
    boolean isPerm(String isSum){
        if(PermissionHelper.isHaveSalarySlipPermission(isSum,null,"47150e89000000ac")){
            return  true;
        }
        this.getView().showErrorNotification(PermissionHelper.getSalarySlipNoPermTips(isSum));
        return  false;
    }
}
