/*
 * Runs the privacy consent popup that PerBankCardPreViewPlugin embeds in its "perchflex"
 * container. The popup receives "privacydetail", "privacyname" and "privacyid" as custom params.
 * On bind it builds an HTML prompt naming the statement. Agree signs the statement by id and then
 * has the parent run "donothing_refresh". Disagree forwards "donothing_disagree" to the parent,
 * which closes or shows an error page. Each parent call is followed by sendFormAction so the
 * parent's updates reach the client.
 */
package kd.swc.hspp.formplugin.web.perbankcard;

import java.text.MessageFormat;
import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Html;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.swc.hspp.business.bankcard.PerBankCardConstants;
import kd.swc.hspp.business.mservice.privary.IPrivacyService;

/**
 * 隐私声明弹出的页面
 *
 */
public class PrivacyBouncedPlugin extends AbstractMobFormPlugin implements PerBankCardConstants {
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 设置确认信息
        setPrivacyConfirm();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            case "openprivacydetail":
                // 显示隐私声明详情
                privacyViewDetailPage();
                break;
            case "donothing_agree":
                agreePrivacy();
                break;
            case "donothing_disagree":
                this.getView()
                        .getParentView()
                        .invokeOperation("donothing_disagree");
                // Needed so the parent's close or error page, produced by its own operation, is
                // pushed to the client.
                this.getView().sendFormAction(this.getView().getParentView());
                break;
            default:
                break;
        }
    }

    private void agreePrivacy() {
        Object privacyId = this.getView().getFormShowParameter().getCustomParam("privacyid");
        // Signing happens only when the id arrived as a Long. Any other type makes agree do
        // nothing, including not refreshing the parent.
        if (privacyId instanceof Long) {
            Tuple<Boolean, Object> result = IPrivacyService.getInstance().signPrivacy((Long) privacyId);
            if (!result.item1) {
                // A failure shows the service's message, or a default text when item2 is null. The
                // parent refresh below still runs, and its privacy check decides again whether to
                // show this popup.
                String errMsg = result.item2 == null
                        ? ResManager.loadKDString("签署失败，请稍后再试。", "PrivacyBouncedPlugin_0",
                        "swc-hspp-formplugin", new Object[0]) : String.valueOf(result.item2);
                this.getView().showErrorNotification(errMsg);
            }
            this.getView()
                    .getParentView()
                    .invokeOperation("donothing_refresh");
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    /**
     * 设置隐私声明确认页面
     */
    private void setPrivacyConfirm() {
        Html html = this.getView().getControl("htmlap");

        String privacy = (String) this.getView().getFormShowParameter().getCustomParams().get("privacyname");
        // Names longer than 15 characters are cut to 15 plus "...". For example, a 20-character
        // name shows its first 15 characters followed by "...". Shorter names pass through
        // unchanged.
        privacy = privacy.length() > 15 ? privacy.substring(0, 15) + "..." : privacy;
        // Arguments {0} and {2} open and close a wrapping div, and {1} is the highlighted,
        // truncated statement name inside the localized sentence.
        String msg = MessageFormat.format(
                ResManager.loadKDString(
                        "{0}您维护的银行卡将用于薪资发放。请仔细阅读{1}。如您同意，点击“同意”可进行银行卡信息维护。{2}",
                        "PrivacyBouncedPlugin_1", "swc-hspp-formplugin", new Object[0]),
                "<div style='overflow:auto;word-wrap:break-word;word-break:break-all;width:100%;color:#404040'>",
                "<span style='font-size:14px;color:#276FF5;margin-left: 5px;margin-right: 5px'>" + privacy + "</span>",
                "</div>");

        html.setConent(msg);
    }

    /**
     * 展示隐私声明详情
     */
    private void privacyViewDetailPage() {
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId("hspp_privacystatement");
        parameter.getOpenStyle().setShowType(ShowType.Floating);
        parameter.setStatus(OperationStatus.VIEW);
        // FALSE marks the statement as not yet signed. The id is passed along as well, unlike the
        // parent page's read-only view.
        parameter.setCustomParam("issigned", Boolean.FALSE);
        parameter.setCustomParam("privacydetail",
                this.getView().getFormShowParameter().getCustomParams().get("privacydetail"));
        parameter.setCustomParam("privacyid",
                this.getView().getFormShowParameter().getCustomParams().get("privacyid"));
        this.getView().showForm(parameter);
    }
}
