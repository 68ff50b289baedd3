/*
 * Copies the privacy text passed in the page parameter privacydetail into the page's htmlap
 * control.
 */
package kd.swc.hspp.business.mservice.privary;

import kd.bos.form.IFormView;
import kd.bos.form.control.Html;

/**
 * 隐私声明页面辅助
 */
public class PrivacyServiceHelper {

    /**
     * 页面参数 privacydetail 的隐私声明正文写入 htmlap
     */
    public void setContent(IFormView view) {
        Html html = view.getControl("htmlap");
        html.setConent(view.getFormShowParameter().getCustomParam("privacydetail"));
    }
}
