/*
 * Shared base for the PC salary-slip pages that handle login, initial password and forgotten
 * password. Before a page opens it checks PC slip permission and, unless the opener passed
 * verifyCert as true, runs a certificate check through SWCCertCommonHelper.verifyCert for the
 * current person; a failure cancels opening with a message. Subclasses then use getPersonId to
 * find the person, showValidateTip to mark fields and isPerm before submitting. They call jumpPage
 * to have the parent slip-show form run its jumppage operation.
 */
package kd.swc.hspp.formplugin.web.login.pc;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.swc.hsbp.business.servicehelper.SWCCertCommonHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hspp.business.mservice.person.IPersonService;
import kd.swc.hspp.business.permissions.PermissionHelper;
import kd.swc.hspp.common.constants.LoginStatusEnum;

public class AbstractSalarySlipPlugin extends AbstractFormPlugin {

    /**
     * Operation key run on the parent view, and the names of the option variables that this
     * operation is given.
     */
    static final String JUMP_PAGE = "jumppage";
    static final String PAGE_ID = "pageId";
    static final String MSG = "msg";

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);

        FormShowParameter formShowParameter = args.getFormShowParameter();
        String isPerm = formShowParameter.getCustomParam("isPerm");
        // The first argument is fixed to "0" and the opener's isPerm parameter is passed along. A
        // refusal cancels opening, and the method still goes on to the certificate step below.
        boolean isHavePermission =PermissionHelper.isHavePcSalarySlipPermission("0",isPerm,"47150e89000000ac");
        if (!isHavePermission) {
            args.setCancel(true);
            args.setCancelMessage(PermissionHelper.getSalarySlipNoPermTips("0"));
        }

        // Passing verifyCert as true skips the certificate check; a missing or false value runs
        // it.
        Boolean isCert = formShowParameter.getCustomParam("verifyCert");
        if (isCert != null && isCert) {
            return;
        }

        Long personId = getCurPersonId(formShowParameter);
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_personhr");
        // The person record in hsas_personhr supplies personindexid, which the certificate check
        // takes. When no record is found, result stays false and opening is cancelled.
        DynamicObject personHr = helper.queryOne("id,personindexid", new QFilter[]{new QFilter("id", "=", personId)});
        Boolean result = false;
        if (personHr != null) {
            Map<String, Object> verifyCert = SWCCertCommonHelper.verifyCert("/US+X3ECAB+C", "hspp_pcsalaryslipdetail", Collections.singletonList(personHr.getLong("personindexid")));
            // A null map and a missing result key both count as false.
            result = (Boolean) Optional.ofNullable(verifyCert).map(map -> map.get("result")).orElse(false);
        }
        if (!result) {
            String msg = ResManager.loadKDString("您没有使用许可，无法访问，请联系管理员。", "SalaryPwdInitPlugin_0", "swc-hspp-formplugin", new Object[0]);
            args.setCancel(true);
            args.setCancelMessage(msg);
        }
    }

    /**
     * Works from a given show parameter so preOpenForm can use it. An explicit personid wins.
     * Otherwise the person service is asked: on failure null is returned, and on success without a
     * person entry 0 is returned.
     */
    private Long getCurPersonId(FormShowParameter formShowParameter) {
        Long personId = HRJSONUtils.getLongValOfCustomParam(formShowParameter.getCustomParam("personid"));
        if (personId != null) {
            return personId;
        }
        Tuple<Boolean, Map<String, Object>> tuple = IPersonService.getInstance().getPersonInfo();
        if (tuple.item1) {
            personId = (Long) tuple.item2.getOrDefault("person", 0L);
        }
        return personId;
    }


    /**
     * Used by subclasses once the view exists, with the same precedence and the same null and 0
     * results as getCurPersonId.
     */
    protected Long getPersonId(){
        Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("personid"));
        if (personId != null) {
            return personId;
        }
        Tuple<Boolean, Map<String, Object>> tuple = IPersonService.getInstance().getPersonInfo();
        if (tuple.item1) {
            personId = (Long) tuple.item2.getOrDefault("person", 0L);
        }
        return personId;
    }

    void jumpPage(LoginStatusEnum statusEnum) {
        // Same as the two-argument form with an empty message.
        jumpPage(statusEnum, "");
    }

    /**
     * Does nothing unless this page sits inside a parent whose entity is hspp_pcsalaryslipshow.
     * Otherwise it runs the parent's jumppage operation with this page's entity id, the message
     * and the status code as a string, then sends the parent's form actions from this view.
     */
    void jumpPage(LoginStatusEnum statusEnum, String msg) {
        IFormView preBankCardView = this.getView().getParentView();
        if (preBankCardView == null) {
            return;
        }
        if (!"hspp_pcsalaryslipshow".equals(preBankCardView.getEntityId())) {
            return;
        }
        OperateOption option = OperateOption.create();
        option.setVariableValue(PAGE_ID, this.getView().getEntityId());
        option.setVariableValue(MSG, msg);
        option.setVariableValue("loginStatus", String.valueOf(statusEnum.getCode()));
        preBankCardView.invokeOperation(JUMP_PAGE, option);
        this.getView().sendFormAction(preBankCardView);
    }


    /**
     * Builds a field tip carrying the success flag for the given field; callers hand it to
     * showFieldTip.
     */
    FieldTip showValidateTip(boolean isSuccess, String field) {
        FieldTip fieldTip = new FieldTip();
        fieldTip.setSuccess(isSuccess);
        fieldTip.setFieldKey(field);
        return fieldTip;
    }

    /**
     * Uses the caller's isSum flag and no opener isPerm. A refusal shows the helper's tip as an
     * error notification and returns false.
     */
    boolean isPerm(String isSum){
        if(PermissionHelper.isHavePcSalarySlipPermission(isSum,null,"47150e89000000ac")){
            return  true;
        }
        this.getView().showErrorNotification(PermissionHelper.getSalarySlipNoPermTips(isSum));
        return  false;
    }
}
