/*
 * Sets up the mobile page where a person creates a salary-slip password, or sees the login panel
 * instead. preOpenForm refuses to open the form without salary-slip permission, based on the
 * "isPerm" and "isSum" show parameters. beforeBindData then resolves the person, looks up their HR
 * record and runs a certificate check. Only when all of these pass does it enable the page button
 * flag, store the person id and choose a panel. On confirm, the inherited saveOrUpdatePassWord
 * decides whether the inputs are cleared and the set panel is swapped for the login panel.
 */
package kd.swc.hspp.formplugin.web.login;

import java.util.Collections;
import java.util.EventObject;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCCertCommonHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hspp.business.login.SalaryPwdHelper;
import kd.swc.hspp.business.mservice.person.IPersonService;
import kd.swc.hspp.business.permissions.PermissionHelper;

/**
 * 移动薪资条初始化插件
 */
public class SalaryPwdInitPlugin extends SalaryPwdVerifyPlugin {
    /**
     * 文本框 新密码
     */
    private static final String TEXTFIELD_NEWPAWD = "textfield_newpwd";
    /**
     * 文本框 确认密码
     */
    private static final String TEXTFIELD_VERIFYPAWD = "textfield_verifypwd";
    /**
     * 按钮确认保存密码
     */
    private static final String DONOTHING_CONFIRM = "donothing_confirm";
	
	/**
	 * 没有使用许可的图片
	 */
	private static final String IMAGE_NOT_CERT = "/images/mobile/emotion/zwkf_280_160.png";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);

        // Cancelling here stops the form from opening and shows the no-permission tip chosen by
        // isSum.
        String isPerm = e.getFormShowParameter().getCustomParam("isPerm");
        String isSum = e.getFormShowParameter().getCustomParam("isSum");
        boolean isHavePermission = PermissionHelper.isHaveSalarySlipPermission(isSum, isPerm, "47150e89000000ac");
        if (!isHavePermission) {
            e.setCancel(true);
            e.setCancelMessage(PermissionHelper.getSalarySlipNoPermTips(isSum));
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        // Each failed check below returns early. The button flag, the "personid" parameter and the
        // panel visibility are set only when permission, the HR record and the certificate result
        // all pass.
        boolean isHavePermission = PermissionHelper.salarySlipIsHavePermission(getView(), "47150e89000000ac");
        if (!isHavePermission) {
            return;
        }
        Long personId = 0L;
        Tuple<Boolean, Map<String, Object>> tuple = IPersonService.getInstance().getPersonInfo();
        if (tuple.item1) {
            personId = (Long) tuple.item2.getOrDefault("person", 0L);
        }

        // The HR record is looked up by the resolved id, and its personindexid is what the
        // certificate check receives. No record leads to the error page.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_personhr");
        QFilter com = new QFilter("id", "=", personId);
        DynamicObject personHr = helper.queryOne("id,personindexid", new QFilter[]{com});
        if (personHr == null) {
            String msg = ResManager.loadKDString("您没有使用许可，无法访问，请联系管理员。", "SalaryPwdInitPlugin_0", "swc-hspp-formplugin", new Object[0]);
            PermissionHelper.setErrorPageInfo(getView(), msg, IMAGE_NOT_CERT, true);
            return;
        }
        Map<String, Object> verifyCert = SWCCertCommonHelper.verifyCert("/US+X3ECAB+C", "hspp_mobpwdinit", Collections.singletonList(personHr.getLong("personindexid")));
        // A null map, a missing "result" key or a null value all fall back to FALSE, which shows
        // the same error page as a missing HR record.
        Boolean result = (Boolean) Optional.ofNullable(verifyCert).map(cert -> cert.get("result")).orElse(Boolean.FALSE);
        if (!result) {
            String msg = ResManager.loadKDString("您没有使用许可，无法访问，请联系管理员。", "SalaryPwdInitPlugin_0", "swc-hspp-formplugin", new Object[0]);
            PermissionHelper.setErrorPageInfo(getView(), msg, IMAGE_NOT_CERT, true);
            return;
        }

        SalaryPwdHelper.setPageBtnEnableCache(this.getView().getPageId(), Boolean.TRUE);

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The id is kept both as a text show parameter and in the hidden field, where other code
        // working on this view can read it.
        formShowParameter.setCustomParam("personid", String.valueOf(personId));
        this.getModel().setValue("hidden_personid", personId);
        Boolean isExist = SalaryPwdHelper.isPersonExist(personId);
        // isExist true shows "flexlogin" and hides "flexset"; false does the reverse.
        this.getView().setVisible(!isExist, "flexset");
        this.getView().setVisible(isExist, "flexlogin");

        // These five panels are made visible whatever isExist is.
        this.getView().setVisible(Boolean.TRUE,
                "flexpanelap_init",
                "flexpanelap_tip",
                "flexpanelap_inpwd",
                "flexpanelap_newpwd",
                "flexpanelap_but");
    }

    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String formOp = ((FormOperate) afterDoOperationEventArgs.getSource()).getOperateKey();
        switch (formOp) {
            case DONOTHING_CONFIRM:
                // A failed save returns at once, keeping the typed passwords and the set panel so
                // the user can correct them.
                boolean isSuccess = saveOrUpdatePassWord();
                if (!isSuccess) {
                    return;
                }
                clearInput();
                this.getView().setVisible(Boolean.FALSE, "flexset");
                this.getView().setVisible(Boolean.TRUE, "flexlogin");
            default:
                break;
        }
    }

    /**
     * Blanks both password fields without firing change events (beginInit/endInit), refreshes them
     * on the client and resets their marks with TRUE.
     */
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
