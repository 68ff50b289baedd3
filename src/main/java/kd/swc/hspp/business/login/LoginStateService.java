/*
 * Chooses which PC payslip page to show from the login status and the page that asked for it. It
 * then opens that page inside the shell page's content panel, passing the person id from the
 * shell's page cache.
 */
package kd.swc.hspp.business.login;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.swc.hspp.common.constants.LoginStatusEnum;

/**
 * PC端工资条：按发起页面和登录状态，在外壳页面的容器里展示对应的页面
 */
public class LoginStateService {

    /**
     * 外壳页面展示子页面的容器
     */
    private static final String CONTAINER = "flexpanelap_content";

    /**
     * @param view 外壳页面
     * @param pageId 发起跳转的页面
     * @param status 登录状态
     */
    public static void loginPageJump(IFormView view, String pageId, LoginStatusEnum status) {
        String formId;
        switch (status) {
            case NEW:
                formId = "hspp_pcpwdset";
                break;
            case LOGINING:
                formId = "hspp_pcpwdlogin";
                break;
            case RESET:
                // RESET alternates between pages: from the forget-password page it goes to
                // password setting, and from any other page it goes to the forget-password page.
                formId = "hspp_pcpwdforget".equals(pageId) ? "hspp_pcpwdset" : "hspp_pcpwdforget";
                break;
            // Any other status opens the payslip detail page.
            default:
                formId = "hspp_pcsalaryslipdetail";
                break;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCustomParam("verifyCert", Boolean.TRUE);
        // personid is read from the shell page's cache, so it has to be cached there before this
        // method runs.
        parameter.setCustomParam("personid", view.getPageCache().get("personid"));
        parameter.setCustomParam("loginStatus", status.getCode());
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(CONTAINER);
        view.showForm(parameter);
    }
}
