/*
 * Shows one bank card change bill on mobile, loaded by the "id" custom parameter. Rendering stops
 * after the page permission status is set if the user lacks query permission on the bank card
 * board. Otherwise it fills the header fields, binds the approval record and leaves visible only
 * the status label that matches the bill. It then lays out the body by edit type from the first
 * entry row, shows any failure message, refreshes the content container and binds attachments. For
 * edit type "1", each field becomes a before/after pair of labels built at runtime, and the
 * "after" label's colour marks whether the value changed.
 */
package kd.swc.hspp.formplugin.web.perbankcard.editbill;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.ObjectConverter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.workflow.component.IApprovalRecord;
import kd.swc.hsbp.common.control.SWCLabelAp;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hspp.business.bankcard.EditBillConstants;
import kd.swc.hspp.business.bankcard.PerBankCardHelper;
import kd.swc.hspp.business.mservice.salary.ISalaryPayService;
import kd.swc.hspp.business.permissions.PermissionHelper;

/**
 * @Description:移动端银行卡变更单详情
 */
public class EditBillDetailPlugin extends AbstractMobFormPlugin implements EditBillConstants {

    @Override
    public void afterBindData(EventObject event) {
        boolean havePermission = PermissionHelper.isHavePermission("hspp_bankcardperview","47150e89000000ac");
        PermissionHelper.setPagePermStatus(this.getView(), havePermission, ResManager.loadKDString("我的银行卡", "PerBankCardDetailPlugin_9",
                        "swc-hspp-formplugin", new Object[0]),
                ResManager.loadKDString("查询", "PerBankCardDetailPlugin_11",
                        "swc-hspp-formplugin", new Object[0]));
        if (!havePermission) {
            return;
        }
        //获取到变更单id
        Long billId = (Long) ObjectConverter.convert(getView().getFormShowParameter().getCustomParam("id"), Long.class, true);
        setInitField(billId);
    }

    /**
     * 页面数据初始化
     */
    private void setInitField(Long billId){
        DynamicObject billData = ISalaryPayService.getInstance().getPerBankCardEditBillDetailById(billId);
        // 未查到变更单时不处理
        if (billData == null) {
            return;
        }
        String editType = billData.getString("edittype");
        // 变更单编号
        getModel().setValue("billno",billData.getString("billno"));
        // 申请日期
        getModel().setValue("createtime", billData.getDate("createtime"));
        // 变更类型
        getModel().setValue("edittype",editType);
        // 审批记录
        setWfsRecord(String.valueOf(billId));
        // 单据状态标签
        List<String> statusList = new ArrayList<>(STATUSLIST);
        statusList.remove(billData.getString("billstatus"));
        getView().setVisible(false, statusList.stream().map(String::toLowerCase).toArray(String[]::new));
        // 判断页面布局
        DynamicObjectCollection entryEntity = billData.getDynamicObjectCollection("entryentity");
        // Only the first entry row drives the body; a bill with no entry rows leaves the body
        // fields unset and both layouts visible.
        if (CollectionUtils.isNotEmpty(entryEntity)) {
            buildViewByEditType(editType,entryEntity.get(0));
        }
        String msg = billData.getString("failmsg");
        if (SWCStringUtils.isNotEmpty(msg)){
            this.getView().showErrorNotification(msg);
        }
        // Refreshes the container so the values and replaced label metadata set above are sent to
        // the client together.
        getView().updateView("contentflex");
        // 设置附件
        setAttachment(billId);
    }

    /**
     * 设置附件
     */
    private void setAttachment(Long billId) {
        // Attachments are read from the change bill entity's "attachmentpanel" and bound to this
        // page's own "attachment" control.
        List<Map<String, Object>> attachmentData = AttachmentServiceHelper.getAttachments("hsas_perbceditbill", billId,
                "attachmentpanel");
        AttachmentPanel attachment = this.getView().getControl("attachment");
        attachment.bindData(attachmentData);
    }

    /**
     * 设置审批记录
     */
    private void setWfsRecord(String billId) {
        IApprovalRecord approvalRecord = getControl("approvalrecord");
        if (null != approvalRecord) {
            Map<String, Object> shareParams = new HashMap<>(16);
            // The flag is passed as the string "false", not a Boolean, to select the non-PC
            // display of the approval record.
            shareParams.put("isPC","false");
            approvalRecord.setParameters(shareParams);
            approvalRecord.setBusinessKey(billId);
        }
    }

    /**
     * 变更类型不同，界面不同
     */
    private void buildViewByEditType(String editType, DynamicObject billDataEntry){
        // Dispatches by edit type: "0" is a new card and "1" is an edit of an existing card. Any
        // other value changes no layout, so both "newflex" and "editflex" stay visible.
        Map<String,Consumer<DynamicObject>> editTypeMap = new HashMap<>(16);
        // 绑定变更类型与函数
        editTypeMap.put("0", this::buildViewEditTypeNew);
        editTypeMap.put("1", this::buildViewEditTypeEdit);
        Consumer<DynamicObject> function = editTypeMap.get(editType);
        if (function != null){
            function.accept(billDataEntry);
        }
    }

    /**
     * 根据变更类型布局，申请类型为新建银行卡，只带入变更内容
     */
    private void buildViewEditTypeNew(DynamicObject billDataEntry){
        // 只读内容，隐藏变更标签
        getView().setVisible(false, "editflex");
        // 前端单据加载数据
        getModel().setValue("bankcardnum", billDataEntry.getString("modifybankaccount"));
        // Base data fields are set as whole objects so the model keeps their ids; text fields are
        // set as strings.
        getModel().setValue("bankdeposit", billDataEntry.get("modifybank"));
        getModel().setValue("username", billDataEntry.getString("modifyreceivername"));
        getModel().setValue("accountrelation", billDataEntry.get("modifyreltype"));
        getModel().setValue("cardpurpose", billDataEntry.get("modifycardpurposemul"));
        getModel().setValue("description", billDataEntry.getString("description"));
    }

    /**
     * 根据变更类型布局，申请类型为编辑银行卡，带入变更前变更内容
     */
    private void buildViewEditTypeEdit(DynamicObject billDataEntry){
        // 隐藏新建银行卡内容
        getView().setVisible(false, "newflex");
        //获取到银行卡
        DynamicObject bankCard = billDataEntry.getDynamicObject("perbankcard");
        // Without a linked bank card there is nothing to compare against, so every before/after
        // label keeps its design-time content.
        if (bankCard != null){
            //银行卡账号变更前 变更后
            String modifyBankAccount = billDataEntry.getString("modifybankaccount");
            String bankCardNum = bankCard.getString("bankcardnum");
            // The flag passed to setLabel is "value unchanged": an equal value is drawn in #212121
            // and a changed one in #276FF5. "Before" labels always pass true. Card numbers are
            // passed through PerBankCardHelper.formattingBankCardNum before display.
            setLabel("bankcardnumafter",bankCardNum.equals(modifyBankAccount),PerBankCardHelper.formattingBankCardNum(modifyBankAccount));
            setLabel("bankcardnumbefore",true,PerBankCardHelper.formattingBankCardNum(bankCardNum));
            
            //开户行变更前 变更后
            Long modifyBankId = billDataEntry.getLong("modifybank.id");
            Long bankId = bankCard.getLong("bankdeposit.id");
            setLabel("bankdepositafter",bankId.equals(modifyBankId),billDataEntry.getString("modifybank.name"));
            setLabel("bankdepositbefore",true,bankCard.getString("bankdeposit.name"));
            
            //持卡人变更前 变更后
            String modifyReceiverName = billDataEntry.getString("modifyreceivername");
            String userName = bankCard.getString("username");
            setLabel("usernameafter",userName.equals(modifyReceiverName),modifyReceiverName);
            setLabel("usernamebefore",true,userName);
            
            //账户关系变更前 变更后
            Long modifyRelTypeId = billDataEntry.getLong("modifyreltype.id");
            Long relationId = bankCard.getLong("accountrelation.id");
            setLabel("accountrelationafter",relationId.equals(modifyRelTypeId),billDataEntry.getString("modifyreltype.name"));
            setLabel("accountrelationbefore",true,bankCard.getString("accountrelation.name"));
            
            //卡用途变更前 变更后
            DynamicObjectCollection modifyCardpurposeCol = billDataEntry.getDynamicObjectCollection("modifycardpurposemul");
            DynamicObjectCollection cardpurposeCol = bankCard.getDynamicObjectCollection("cardpurpose");
            // Card purposes are compared as sets of base-data ids, so order and repeats are
            // ignored: ids 1,2 against 2,1 count as unchanged. Names are joined with " ; " in row
            // order for display.
            Set<Long> modifyCardIdSet = modifyCardpurposeCol.stream().map(data -> data.getLong("fbasedataid_id")).collect(Collectors.toSet());
            List<String> modifyCardNameList = modifyCardpurposeCol.stream().map(data -> data.getString("fbasedataid.name")).collect(Collectors.toList());
            Set<Long> cardIdSet = cardpurposeCol.stream().map(data -> data.getLong("fbasedataid_id")).collect(Collectors.toSet());
            List<String> cardNameList = cardpurposeCol.stream().map(data -> data.getString("fbasedataid.name")).collect(Collectors.toList());
            setLabel("cardpurposeafter", cardIdSet.equals(modifyCardIdSet), String.join(" ; ", modifyCardNameList));
            setLabel("cardpurposebefore", true, String.join(" ; ", cardNameList));
            
            //描述变更前 变更后
            String modifyDescription = billDataEntry.getString("description");
            String description = bankCard.getString("description");
            // The description is compared with SWCStringUtils.equals rather than String.equals on
            // one side as in the fields above.
            setLabel("descriptionafter",SWCStringUtils.equals(description,modifyDescription),modifyDescription);
            setLabel("descriptionbefore",true,description);
        }


    }

    /**
     * Builds fresh label metadata with the same key and replaces the live control's metadata, so
     * each call overwrites the label's text and colour. Empty content is shown as "-".
     */
    private void setLabel(String key,boolean isEdit, String content){
        LabelAp label = new SWCLabelAp.Builder(key)
                .setFontSize(14)
                .build();
        label.setForeColor(isEdit ? "#212121" : "#276FF5");
        label.setName(SWCStringUtils.isNotEmpty(content)? new LocaleString(content):new LocaleString("-"));
        getView().updateControlMetadata(label.getKey(),label.createControl());

    }
}
