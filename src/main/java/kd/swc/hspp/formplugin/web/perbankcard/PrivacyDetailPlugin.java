/*
 * Shows a privacy policy on mobile and lets the user sign or reject it. After binding,
 * PrivacyServiceHelper fills the page content, and the "issigned" custom parameter decides which
 * buttons appear. The agree operation signs the policy whose id is passed in "privacyid", then
 * replaces the home page with the bank card board. The reject operation runs the board's own
 * reject operation on an ancestor view, pushes that view's actions to the client and closes this
 * page.
 */
package kd.swc.hspp.formplugin.web.perbankcard;

import java.util.EventObject;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.swc.hspp.business.bankcard.PerBankCardConstants;
import kd.swc.hspp.business.mservice.privary.IPrivacyService;
import kd.swc.hspp.business.mservice.privary.PrivacyServiceHelper;

/**
 * @Description:移动端帐户隐私-信息查看页面
 */
public class PrivacyDetailPlugin extends AbstractMobFormPlugin implements PerBankCardConstants {

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        PrivacyServiceHelper service = new PrivacyServiceHelper();
        service.setContent(this.getView());
        Boolean isSigned = getView().getFormShowParameter().getCustomParam("issigned");
        btnControl(isSigned);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args){
        super.beforeDoOperation(args);
        String operateKey = ((FormOperate)args.getSource()).getOperateKey();
        switch (operateKey){
            case "donothing_agree":
                // 同意隐私策略
                agreePrivacy();
                break;
            case "donothing_disagree":
                // 拒绝隐私策略
                disagreePrivacy();
                break;
            default:
                break;
        }
    }

    /**
     * @description 同意策略。签署
     */
    private void agreePrivacy() {
        Object privacyId = this.getView().getFormShowParameter().getCustomParam("privacyid");
        // Signing and navigation happen only when "privacyid" arrives as a Long; any other type,
        // or no value, makes the agree button do nothing.
        if (privacyId instanceof Long) {
            Tuple<Boolean, Object> result = IPrivacyService.getInstance().signPrivacy((Long) privacyId);
            // On failure the service's message is shown, or a localized fallback when the service
            // gave no message; the board is opened whether signing succeeded or not.
            if (!result.item1) {
                String errMsg = result.item2 == null ? ResManager.loadKDString("签署失败，请稍后再试。", "PrivacyDetailPlugin_0", "swc-hspp-formplugin", new Object[0]) : String.valueOf(result.item2);
                this.getView().showErrorNotification(errMsg);
            }
            openPerBankCardView();
        }
    }

    /**
     * 获取从银行卡看板打开隐私策略确定页的页面
     */
    private IFormView getPreBankCardView(){
        String entityId = this.getView().getParentView().getEntityId();
        // 该隐私详情从银行卡看板打开
        if("hspp_bankcardperview".equals(entityId)){
            return this.getView().getParentView();
        }
        // 该隐私详情是从银行卡详情打开，因此向上一层获取银行卡看板
        return  this.getView().getParentView().getParentView();
    }

    /**
     * @description 拒绝策略
     */
    private void disagreePrivacy() {
        // The ancestor is chosen by the parent's entity id, so this page must be opened either
        // directly from the board or from a page the board opened.
        IFormView preBankCardView = getPreBankCardView();
        // 还原银行卡看板
        preBankCardView.invokeOperation("donothing_disagree");
        // 将银行卡看板的操作发送到前端
        getView().sendFormAction(preBankCardView);
        this.getView().close();
    }

    /**
     * @description 拉起查询页
     */
    private void openPerBankCardView() {
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId("hspp_bankcardperview");
        // ReplaceHomePage swaps the home page for the board rather than stacking it on this page,
        // and the client parameter asks the client to request before closing.
        showParameter.getOpenStyle().setShowType(ShowType.ReplaceHomePage);
        showParameter.setClientParam("requestBeforeClose",Boolean.TRUE);
        getView().showForm(showParameter);
    }

    /**
     * 只读态显示返回按钮，否则显示同意拒绝
     */
    private void btnControl(Boolean isSigned){
        // When signed, only the back button shows, as a read-only view; when unsigned, only agree
        // ("btnok") and reject ("btnno") show.
        getView().setVisible(!isSigned,"btnok", "btnno");
        getView().setVisible(isSigned,"btnback");
    }
}
