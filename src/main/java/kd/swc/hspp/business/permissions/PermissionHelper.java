/*
 * Checks whether the current user holds a function permission in the hspp app for a salary slip
 * form, and reacts when that permission is missing. A page can hide its content area and show an
 * error notification, or open a floating mobile error page. The isSum flag chooses the form: "1"
 * selects the summary form, and any other value selects the mobile calendar or the PC detail form.
 * salarySlipIsHavePermission reads isSum from the view's custom parameters, runs the check, and on
 * failure builds the matching tip and opens the error page. No state is kept, so each call asks
 * the permission service again.
 */
package kd.swc.hspp.business.permissions;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 工资条权限
 */
public class PermissionHelper {

    /**
     * The app id passed to the permission service, so every check in this class applies to forms
     * of this app only.
     */
    private static final String APP_ID = "hspp";

    /**
     * 无权限的图片
     */
    private static final String IMAGE_NO_PERM = "/images/mobile/emotion/wqx_280_160.png";

    /**
     * 是否有工资条（isSum 为 "1" 时为薪资汇总）的权限
     *
     * @param isSum 是否薪资汇总
     * @param isPerm 打开页面时传入的权限参数
     * @param permItemId 权限项
     */
    public static boolean isHaveSalarySlipPermission(String isSum, String isPerm, String permItemId) {
        // Any isSum other than exactly "1", null included, selects the mobile salary calendar
        // form; calling equals on the literal keeps a null isSum from throwing.
        return isHavePermission("1".equals(isSum) ? "hspp_salaryslipdetailsum" : "hspp_mobilesalarycalendar",
            permItemId);
    }

    /**
     * 是否有PC端工资条（isSum 为 "1" 时为薪资汇总）的权限
     *
     * @param isSum 是否薪资汇总
     * @param isPerm 打开页面时传入的权限参数
     * @param permItemId 权限项
     */
    public static boolean isHavePcSalarySlipPermission(String isSum, String isPerm, String permItemId) {
        // Makes the same summary or detail choice as the mobile check, but the detail case maps to
        // the PC detail form.
        return isHavePermission("1".equals(isSum) ? "hspp_salaryslipdetailsum" : "hspp_pcsalaryslipdetail",
            permItemId);
    }

    /**
     * 是否有页面的权限项
     */
    public static boolean isHavePermission(String formId, String permItemId) {
        // The user comes from the current request context, so the result depends on the request
        // bound to the calling thread.
        return PermissionServiceHelper.checkFunctionPermission(RequestContext.get().getCurrUserId(), APP_ID, formId,
            permItemId);
    }

    /**
     * 无权限时提示并隐藏页面的内容区
     */
    public static void setPagePermStatus(IFormView view, boolean havePermission, String formName,
        String permItemName) {
        // Visibility is set on both outcomes, so a page that has the permission gets its content
        // shown again after an earlier hide.
        setPageVisible(view, havePermission);
        if (!havePermission) {
            showNoPermTips(view, formName, permItemName);
        }
    }

    /**
     * 无权限的提示
     */
    public static void showNoPermTips(IFormView view, String formName, String permItemName) {
        // %1$s takes the form name and %2$s the permission item name, in that order, after the
        // localized template is loaded.
        view.showErrorNotification(String.format(ResManager.loadKDString("您没有“%1$s”的“%2$s”权限，请联系管理员。",
            "PermissionHelper_2", "swc-hspp-business"), formName, permItemName));
    }

    /**
     * 无工资条（isSum 为 "1" 时为薪资汇总）权限的提示
     */
    public static String getSalarySlipNoPermTips(String isSum) {
        // Chooses the tip with the same "1" test as isHaveSalarySlipPermission, so the message
        // names the form that was actually checked.
        if ("1".equals(isSum)) {
            return ResManager.loadKDString("您没有“我的薪资汇总”的“查询”权限，请联系管理员。", "PermissionHelper_0",
                "swc-hspp-business");
        }
        return ResManager.loadKDString("您没有“我的工资条”的“查询”权限，请联系管理员。", "PermissionHelper_1",
            "swc-hspp-business");
    }

    /**
     * 页面的工资条权限，无权限时展示错误页面
     *
     * @param view 页面，其参数 isSum 为 "1" 时为薪资汇总
     * @param permItemId 权限项
     */
    public static boolean salarySlipIsHavePermission(IFormView view, String permItemId) {
        // A missing isSum parameter gives null, which selects the detail form for both the check
        // and the tip.
        String isSum = view.getFormShowParameter().getCustomParam("isSum");
        if (isHaveSalarySlipPermission(isSum, null, permItemId)) {
            return true;
        }
        // Boolean.TRUE goes into the error page's css parameter alongside the no-permission image.
        setErrorPageInfo(view, getSalarySlipNoPermTips(isSum), IMAGE_NO_PERM, Boolean.TRUE);
        return false;
    }

    /**
     * 页面的工资条权限，无权限时展示错误页面
     *
     * @param view 页面，其参数 isSum 为 "1" 时为薪资汇总
     * @param permItemId 权限项
     * @param isPerm 打开页面时传入的权限参数
     */
    public static boolean salarySlipIsHavePermission(IFormView view, String permItemId, String isPerm) {
        return salarySlipIsHavePermission(view, permItemId);
    }

    /**
     * 显示或隐藏页面的内容区
     */
    public static void setPageVisible(IFormView view, Boolean visible) {
        // The container key "contentflex" must match the content panel's key on every page that
        // calls this.
        view.setVisible(visible, "contentflex");
    }

    /**
     * 展示移动端错误页面
     *
     * @param view 页面
     * @param msg 错误信息
     * @param image 图片
     * @param isCss 图片样式
     */
    public static void setErrorPageInfo(IFormView view, String msg, String image, Boolean isCss) {
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId("hspp_mobileerrorpage");
        // The error page reads these four custom parameters; flag is always TRUE, and msg, image
        // and css come from the caller.
        parameter.setCustomParam("flag", Boolean.TRUE);
        parameter.setCustomParam("msg", msg);
        parameter.setCustomParam("image", image);
        parameter.setCustomParam("css", isCss);
        // Floating opens the error page over the current page rather than replacing it.
        parameter.getOpenStyle().setShowType(ShowType.Floating);
        view.showForm(parameter);
    }
}
