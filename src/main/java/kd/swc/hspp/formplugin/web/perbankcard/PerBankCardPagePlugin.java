/*
 * Renders one bank card inside the card list page from a "bankCardInfo" map passed by the opener.
 * The map fills the bank name, holder, number and purpose labels, and the background image is
 * picked by bank name. Opening the card shows the detail form read-only for the card's
 * "bankcardid". A refresh reloads the record from "hrpi_perbankcard", redraws the card, and, when
 * the audit status is on, asks the parent list page to refresh and show its approval notice.
 */
package kd.swc.hspp.formplugin.web.perbankcard;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.perbankcard.PerBankcardServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hspp.business.bankcard.PerBankCardConstants;
import kd.swc.hspp.business.bankcard.PerBankCardHelper;
import kd.swc.hspp.common.constants.BankCardStyleEnum;

public class PerBankCardPagePlugin extends AbstractMobFormPlugin implements PerBankCardConstants {
    /**
     * Operation key that opens the read-only detail form for this card.
     */
    private static final String OPENBANKCARD = "donothing_openbankcard";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The opener puts this map in the custom params. When it is absent, setBankCardInfoToPage
        // leaves every label untouched.
        Map<String, Object> perBankCardParam = this.getView().getFormShowParameter().getCustomParam("bankCardInfo");
        setBankCardInfoToPage(perBankCardParam);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            case OPENBANKCARD:
                // bankCardInfo中带有bankcardid
                Map<String, Object> perBankCardParam = this.getView().getFormShowParameter().getCustomParam("bankCardInfo");
                // A map without "bankcardid" opens the detail form with id 0L.
                embedViewDetailPage((Long) perBankCardParam.getOrDefault("bankcardid", 0L));
                break;
            case "donothing_refresh":
                refreshPage();
                break;
            default:
                break;
        }
    }

    /**
     * 刷新页面
     */
    private void refreshPage() {
        Map<String, Object> perBankCardParam = this.getView().getFormShowParameter().getCustomParam("bankCardInfo");
        // The card is reloaded by the id carried in the original custom param, so the page shows
        // data saved after it was first opened.
        Long perBankCardId = (Long) perBankCardParam.getOrDefault("bankcardid", 0L);
        SWCDataServiceHelper perBankCardHelper = new SWCDataServiceHelper("hrpi_perbankcard");
        QFilter idFilter = new QFilter("id", "=", perBankCardId);
        DynamicObject perBankCardObj = perBankCardHelper.queryOne("employee,person,bankcardnum,bankdeposit,username,accountrelation,cardpurpose,description", new QFilter[]{idFilter});
        // The new map has the same shape as the one the opener builds, so the same rendering path
        // can be reused.
        perBankCardParam = PerBankCardHelper.getBankCardMap(perBankCardObj);
        setBankCardInfoToPage(perBankCardParam);
        // 审批状态为真时刷新父页面并显示提交审批提示
        Boolean auditStatus = PerBankcardServiceHelper.getAuditStatus();
        if (auditStatus) {
            IFormView preBankCardView = getView().getParentView();
            OperateOption option = OperateOption.create();
            // The flag goes over as the string "true". The parent's "donothing_refresh" handler
            // reads it as isNewShow to decide whether to show the submitted-for-approval
            // notification.
            option.setVariableValue("isNewShow", String.valueOf(auditStatus));
            preBankCardView.invokeOperation("donothing_refresh", option);
            // invokeOperation only runs the parent's operation on the server. sendFormAction
            // pushes the parent's resulting changes to the client.
            this.getView().sendFormAction(preBankCardView);
        }
    }

    /**
     * 打开银行卡详情
     */
    private void embedViewDetailPage(Long perBankCardId) {
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId("hspp_perbankdetail");
        parameter.setCustomParam("bankcardid", perBankCardId);
        parameter.getOpenStyle().setShowType(ShowType.Floating);
        parameter.setStatus(OperationStatus.VIEW);
        this.getView().showForm(parameter);
    }

    /**
     * 将银行卡信息填入卡片
     *
     * @param perBankCardParam 银行卡的值
     */
    private void setBankCardInfoToPage(Map<String, Object> perBankCardParam) {
        if (perBankCardParam == null) {
            return;
        }
        setBankCardInfo(perBankCardParam);
    }

    /**
     * 设置银行卡信息
     *
     * @param perBankCardParam 银行卡的值
     */
    private void setBankCardInfo(Map<String, Object> perBankCardParam) {
        String bankName = (String) perBankCardParam.getOrDefault("bankname", "");
        setLabelValue("bankname", bankName);
        setLabelValue("username", (String) perBankCardParam.getOrDefault("username", ""));
        setLabelValue("bankcardnum", (String) perBankCardParam.getOrDefault("bankcardnum", ""));
        // Without a purpose list the method returns early, so neither the purpose tags nor the
        // bank background image are set for that card.
        List<String> cardPurposeList = (List<String>) perBankCardParam.get("cardpurpose");
        if (cardPurposeList == null) {
            return;
        }
        setCardPurpose(cardPurposeList);
        setLogoAndBackgroundImg(bankName);
    }

    /**
     * 设置用途
     *
     * @param cardPurposeList 用途集合
     */
    private void setCardPurpose(List<String> cardPurposeList) {
        // All four purpose slots are hidden first because this runs again on refresh, and a
        // shorter list must not leave stale slots from an earlier longer one visible. Example: 2
        // purposes show slots 0 and 1, keep 2 and 3 hidden, and hide "more".
        this.getView().setVisible(Boolean.FALSE, "cardpurpose" + 0);
        this.getView().setVisible(Boolean.FALSE, "cardpurpose" + 1);
        this.getView().setVisible(Boolean.FALSE, "cardpurpose" + 2);
        this.getView().setVisible(Boolean.FALSE, "cardpurpose" + 3);
        for (int index = 0; index < cardPurposeList.size(); index++) {
            setLabelValue("cardpurpose" + index, cardPurposeList.get(index));
            this.getView().setVisible(Boolean.TRUE, "cardpurpose" + index);
        }
        // The "cardpurposemore" marker is shown only when there are more than four purposes, the
        // number of fixed slots.
        this.getView().setVisible(cardPurposeList.size() > 4, "cardpurpose" + "more");
    }

    /**
     * 设置卡片控件值
     *
     * @param labKey 卡片控件id
     * @param value  卡片控件显示文本
     */
    private void setLabelValue(String labKey, String value) {
        // A label missing from the form is skipped silently, so keys with no matching control
        // cause no error.
        Label label = this.getView().getControl(labKey);
        if (label != null) {
            label.setText(value);
        }
    }

    /**
     * 设置背景图片
     *
     * @param bankName 银行名字
     */
    private void setLogoAndBackgroundImg(String bankName) {
        // The image is looked up from the bank name through BankCardStyleEnum. The "contentflex"
        // container that fills the card takes it as its background.
        String imgUrl = BankCardStyleEnum.getBankCardImgByBankName(bankName);
        // 背景图形
        Container mainFlexPanelAp = this.getView().getControl("contentflex");
        mainFlexPanelAp.setBackgroundImg(imgUrl);
    }
}
