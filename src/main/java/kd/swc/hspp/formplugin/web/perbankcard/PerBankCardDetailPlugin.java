/*
 * Drives the mobile detail form for one personal bank card: it loads a stored card or prepares a
 * new one, checks and saves edits, deletes cards, fills the card number from a scanned image and
 * opens any pending change bill. On binding, afterBindData checks the view permission and sets the
 * person and employee, then setInitField copies the stored card into paired display and edit
 * fields. Save, change, delete and close are gated in beforeDoOperation and finished in
 * afterDoOperation, or in confirmCallBack once the user answers a prompt. Saving picks a strategy
 * by the audit setting and then refreshes the parent view that embeds this form. The page cache
 * carries the card id from setInitField to viewEditBillDetail.
 */
package kd.swc.hspp.formplugin.web.perbankcard;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ObjectConverter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.swc.hsbp.business.perbankcard.PerBankcardServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCMServiceUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hspp.business.bankcard.PerBankCardConstants;
import kd.swc.hspp.business.bankcard.PerBankCardHelper;
import kd.swc.hspp.business.bankcard.savestrategy.BaseSaveStrategy;
import kd.swc.hspp.business.bankcard.savestrategy.DirectSaveStrategy;
import kd.swc.hspp.business.bankcard.savestrategy.SubmitEditBillStrategy;
import kd.swc.hspp.business.mservice.ocr.IOcrService;
import kd.swc.hspp.business.mservice.ocr.entity.AlgoResultOrcData;
import kd.swc.hspp.business.mservice.ocr.entity.BankCardOrcInfo;
import kd.swc.hspp.business.mservice.person.IPersonService;
import kd.swc.hspp.business.mservice.salary.ISalaryPayService;
import kd.swc.hspp.business.permissions.PermissionHelper;

/*
 * 移动端-我的设置-我的银行卡-我的银行卡详情插件
 * */
public class PerBankCardDetailPlugin extends AbstractMobFormPlugin implements PerBankCardConstants, BeforeF7SelectListener {

    private static final Log LOGGER = LogFactory.getLog(PerBankCardDetailPlugin.class);
    /**
     * Application, service and method names for the remote call that deletePerBankCard makes after
     * abandoning the card's change bill.
     */
    private static final String KEY_HRPI = "hrpi";
    private static final String KEY_PER_BANK_CARD_SERVICE = "IHRPIPerBankCardService";
    private static final String KEY_DELETE_PER_BANK_CARD = "deletePerBankCard";
    /**
     * Matches a whole string made only of digits; because of the star an empty string also
     * matches, so isBankCardNumber lets an empty number through.
     */
    private static final Pattern PATTERN = Pattern.compile("[0-9]*");
    /**
     * Operation keys handled in beforeDoOperation and afterDoOperation; the close and delete keys
     * are also the confirm callback ids read back in confirmCallBack.
     */
    private static final String DONOTHING_SAVE = "donothing_save";
    private static final String DONOTHING_CHANGE = "donothing_change";
    private static final String DONOTHING_DELETE = "donothing_delete";
    private static final String DONOTHING_CLOSE = "donothing_close";
    // 变更审核流转信息
    private static final String VIEWEDIT = "viewedit";
    // 业务id
    private static final String SOURCEVID = "sourcevid";
    /**
     * Used both as an operation key in afterDoOperation and as the custom event name that carries
     * the scanned image into customEvent.
     */
    private static final String ORC = "selectPic";
    /**
     * Key of the bank field: registerListener attaches this plugin to it, and beforeF7Select sets
     * the caption of its picker.
     */
    private static final String BD_BEBANK = "bankdepositedit";
    // 根据是否需要审核，选择操作数据的策略
    private static final Map<Boolean, BaseSaveStrategy> DEALDATAMAP = new ImmutableMap.Builder<Boolean, BaseSaveStrategy>()
            .put(Boolean.TRUE, new SubmitEditBillStrategy())
            .put(Boolean.FALSE, new DirectSaveStrategy())
            .build();

    /**
     * Adds this plugin as the before-F7 listener of the bank field, so beforeF7Select runs when
     * that picker opens.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit beBank = this.getView().getControl(BD_BEBANK);
        beBank.addBeforeF7SelectListener(this);
    }

    /**
     * Without the view permission it stops after setPagePermStatus; otherwise it fills person and
     * employee for the current user, loads the card named by the bankcardid parameter and shows
     * the prompt text.
     */
    @Override
    public void afterBindData(EventObject e) {
        // 我的银行卡列表页权限
        boolean havePermission = PermissionHelper.isHavePermission("hspp_bankcardperview", "47150e89000000ac");
        PermissionHelper.setPagePermStatus(this.getView(), havePermission,
                ResManager.loadKDString("我的银行卡", "PerBankCardDetailPlugin_9", "swc-hspp-formplugin", new Object[0]), ResManager.loadKDString("查询", "PerBankCardDetailPlugin_11", "swc-hspp-formplugin", new Object[0]));

        if (!havePermission) {
            return;
        }

        // Both ids stay 0 when the person lookup reports failure in item1, and the same 0 default
        // applies when the map lacks a key.
        Long personId = 0L;
        Long employeeId = 0L;
        Tuple<Boolean, Map<String, Object>> tuple = IPersonService.getInstance().getPersonInfo();
        if (tuple.item1) {
            personId = (Long) tuple.item2.getOrDefault("person", 0L);
            employeeId = (Long) tuple.item2.getOrDefault("employee", 0L);
        }
        this.getModel().setValue("employee", employeeId);
        this.getModel().setValue("person", personId);
        // A missing or 0 bankcardid makes setInitField prepare a new card instead of loading a
        // stored one.
        Long perBankCardId = this.getView().getFormShowParameter().getCustomParam("bankcardid");
        this.setInitField(perBankCardId);
        this.initTips();
    }

    /**
     * Only the bank field's picker gets the localized caption; other pickers open unchanged.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent args) {
        String propertyName = args.getProperty()
                .getName();
        if (BD_BEBANK.equals(propertyName)) {
            args.getFormShowParameter().setCaption(ResManager.loadKDString("收款银行", "PerBankCardDetailPlugin_8", "swc-hspp-formplugin", new Object[0]));
        }
    }

    /**
     * Each case either cancels the operation or lets it run on to afterDoOperation; delete and
     * close can also raise a confirm box whose answer comes back through confirmCallBack.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            // An empty perbankcard reference means a new card, so the create permission item is
            // checked; otherwise the modify item is.
            case DONOTHING_SAVE:
                // 判断权限
                boolean isCreate = this.getModel().getValue("perbankcard") == null;
                String permItemName = isCreate
                        ? ResManager.loadKDString("新增", "PerBankCardDetailPlugin_10", "swc-hspp-formplugin", new Object[0])
                        : ResManager.loadKDString("修改", "PerBankCardDetailPlugin_12", "swc-hspp-formplugin", new Object[0]);
                String permItemId = isCreate ? "47156aff000000ac"
                        : "4715a0df000000ac";
                boolean havePermission = PermissionHelper.isHavePermission("hspp_bankcardperview", permItemId);
                if (!havePermission) {
                    PermissionHelper.showNoPermTips(this.getView(), ResManager.loadKDString("我的银行卡", "PerBankCardDetailPlugin_9", "swc-hspp-formplugin", new Object[0]), permItemName);
                }
                // The checks run left to right and stop at the first one that fails, so only that
                // check's notification shows; e.g. with permission and a digits-only number but no
                // attachment under audit, validateAttachment cancels and the deleted and duplicate
                // queries never run.
                args.setCancel(!havePermission || isBankCardNumber() || validateAttachment() || validateIsDelete()
                        || validateBankCardNumRepeat());
                break;
            case DONOTHING_CHANGE:
                // Change needs only the modify permission; afterDoOperation then switches the view
                // to edit status.
                havePermission = PermissionHelper.isHavePermission("hspp_bankcardperview", "4715a0df000000ac");
                if (!havePermission) {
                    PermissionHelper.showNoPermTips(this.getView(), ResManager.loadKDString("我的银行卡", "PerBankCardDetailPlugin_9", "swc-hspp-formplugin", new Object[0]),
                            ResManager.loadKDString("修改", "PerBankCardDetailPlugin_12", "swc-hspp-formplugin", new Object[0]));
                }
                args.setCancel(!havePermission);
                break;
            // Unsaved changes cancel the close and raise the confirm prompt; with no changes the
            // close runs on and afterDoOperation calls closeDeal.
            case DONOTHING_CLOSE:
                //关闭时判断有未保存的数据提示
                args.setCancel(this.validateIsChanged());
                break;
            case DONOTHING_DELETE:
                // 判断权限
                havePermission = PermissionHelper.isHavePermission("hspp_bankcardperview", "4715e1f1000000ac");
                if (!havePermission) {
                    PermissionHelper.showNoPermTips(this.getView(), ResManager.loadKDString("我的银行卡", "PerBankCardDetailPlugin_9", "swc-hspp-formplugin", new Object[0]),
                            ResManager.loadKDString("删除", "PerBankCardDetailPlugin_13", "swc-hspp-formplugin", new Object[0]));
                    args.setCancel(true);
                    break;
                }
                // The operation is not cancelled here: the card is deleted only in confirmCallBack
                // when the user confirms, while afterDoOperation rebinds the attachments in the
                // meantime.
                ConfirmCallBackListener callBackListener = new ConfirmCallBackListener(DONOTHING_DELETE);
                this.getView().showConfirm(ResManager.loadKDString("确定删除？", "PerBankCardDetailPlugin_6", "swc-hspp-formplugin", new Object[0]),
                        ResManager.loadKDString("删除后银行卡实际停止使用时间受发薪周期影响，以薪资专员处理为准。", "PerBankCardDetailPlugin_5", "swc-hspp-formplugin", new Object[0]),
                        MessageBoxOptions.OKCancel, ConfirmTypes.Default, callBackListener);
                break;
            // Opens the pending change bill, or reloads the page when there is none.
            case VIEWEDIT:
                this.viewEditBillDetail();
                break;
        }
    }

    /**
     * Runs only for operations that beforeDoOperation did not cancel.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        final String operateKey = afterDoOperationEventArgs.getOperateKey();
        switch (operateKey) {
            case DONOTHING_CHANGE:
                // After the switch to edit status, uploadAttachment copies the stored attachments
                // into the panel.
                this.getView().setStatus(OperationStatus.EDIT);
                uploadAttachment(this.getView().getFormShowParameter().getCustomParam("bankcardid"));
                break;
            case DONOTHING_SAVE:
                dealPerBankCard();
                break;
            case ORC:
                afterDoOperationEventArgs.getOperationResult();
                break;
            case DONOTHING_CLOSE:
                closeDeal();
                break;
            // Delete reaches this branch before its confirm box is answered.
            case DONOTHING_DELETE:
            case VIEWEDIT:
                //返回时剔除之前操作过的附件信息
                bindAttachment(this.getView().getFormShowParameter().getCustomParam("bankcardid"));
                break;
        }
    }

    /**
     * The scanned image arrives as JSON event args whose fileData holds base64 image text.
     */
    @Override
    public void customEvent(CustomEventArgs customEventArgs) {
        final String eventName = customEventArgs.getEventName();
        switch (eventName) {
            case ORC:
                final String eventArgs = customEventArgs.getEventArgs();
                LOGGER.info("ORC RESULT : {}", eventArgs);
                JSONObject picJson = JSON.parseObject(eventArgs);
                // Line breaks are stripped from the base64 text before it goes to the recognition
                // service.
                String imageBase64 = picJson.getString("fileData").replace("\r\n", "");
                //调用ocr服务
                AlgoResultOrcData orcData = IOcrService.getInstance().distinguishOcrImage("hrpi_perbankcard", "OPM-BankCard", imageBase64);
                ocrDataToPerBankCard(orcData);
                break;
        }
    }

    /**
     * Only a Yes result acts: for close it runs closeDeal, for delete it runs deletePerBankCard;
     * any other answer leaves the form as it is.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        final String callBackId = event.getCallBackId();
        switch (callBackId) {
            case DONOTHING_CLOSE:
                if (MessageBoxResult.Yes == event.getResult()) {
                    this.closeDeal();
                }
                break;
            case DONOTHING_DELETE:
                if (MessageBoxResult.Yes == event.getResult()) {
                    this.deletePerBankCard();
                }
                break;
        }
    }

    /**
     * orc回传数据开始回填
     */
    private void ocrDataToPerBankCard(AlgoResultOrcData orcData) {
        // Three cases end with a notification and no field change: no result, a nonzero error code
        // (showing the service's own description), or an empty card number.
        if (orcData == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("未识别到银行账号，请重新扫描。", "PerBankCardDetailPlugin_7", "swc-hspp-formplugin", new Object[0]));
            return;
        }
        if (orcData.getErrorCode() != 0) {
            this.getView().showErrorNotification(orcData.getDescription());
            return;
        }
        // The payload from getData is turned into BankCardOrcInfo by a JSON round trip, serialised
        // and parsed back.
        BankCardOrcInfo bankCardOrcInfo = JSON.parseObject(JSON.toJSONString(orcData.getData()), BankCardOrcInfo.class);
        LOGGER.info("bankCardOrcInfo=={}", bankCardOrcInfo);
        //卡号
        String cardNo = bankCardOrcInfo.getCardNo();
        if (SWCStringUtils.isEmpty(cardNo)) {
            this.getView().showErrorNotification(ResManager.loadKDString("未识别到银行账号，请重新扫描。", "PerBankCardDetailPlugin_7", "swc-hspp-formplugin", new Object[0]));
            return;
        }
        // Spaces are removed, so a recognised "1234 5678" becomes "12345678" and can pass the
        // digits-only check on save.
        this.getModel().setValue("bankcardnumedit", cardNo.replaceAll(" ", ""));

    }

    /**
     * 关闭之前的相关处理
     */
    private void closeDeal() {
        // 变更流程
        Long perBankCardId = this.getModel().getDataEntity().getLong("perbankcard.id");
        // A new card (id 0) simply closes the view; for a stored card the view stays open, a cache
        // flag named attachment is set and the whole view is refreshed.
        if (perBankCardId == 0L) {
            this.getView().close();
            return;
        }
        this.getView().getPageCache().put("attachment", "1");
        this.getView().updateView();
    }

    /**
     * Fills the form for a new card or from the stored card with the given id; each stored value
     * is written twice, to the display field and to its edit counterpart.
     */
    private void setInitField(Long perBankCardId) {
        if (null == perBankCardId || perBankCardId == 0) {
            DynamicObject perBankCard = this.getModel().getDataEntity();
            this.getModel().setValue("usernameedit", perBankCard.getString("person.name"));
            DynamicObject accountRelation = perBankCard.getDynamicObject("accountrelationedit");
            // The account relation carried over for a new card is kept only when enable is "1" and
            // status is "C"; a missing relation or any other value clears it.
            if (accountRelation == null || !"1".equals(accountRelation.getString("enable")) || !"C".equals(accountRelation.getString("status"))) {
                this.getModel().setValue("accountrelationedit", null);
            }
            this.getView().updateView("contentflex");
            return;
        }
        SWCDataServiceHelper perBankCardHelper = new SWCDataServiceHelper("hrpi_perbankcard");

        QFilter idFilter = new QFilter("id", "=", perBankCardId);
        // Reads only the listed properties; the purposes come back as a collection whose
        // fbasedataid_id values become an id array for both multi-select fields.
        DynamicObject perBankCardObj =
                perBankCardHelper.queryOne("employee,person,bankcardnum,bankdeposit,username,accountrelation,cardpurpose,description,sourcevid", new QFilter[]{idFilter});
        DynamicObjectCollection doc = perBankCardObj.getDynamicObjectCollection("cardpurpose");
        this.getModel().setValue("bankcardnum", perBankCardObj.get("bankcardnum"));
        this.getModel().setValue("bankdeposit", perBankCardObj.get("bankdeposit"));
        this.getModel().setValue("username", perBankCardObj.get("username"));
        this.getModel().setValue("accountrelation", perBankCardObj.get("accountrelation"));
        this.getModel().setValue("cardpurpose", doc.stream().map(purpose -> purpose.getLong("fbasedataid_id")).toArray());
        this.getModel().setValue("description", perBankCardObj.get("description"));
        // Setting perbankcard marks the form as editing a stored card, which beforeDoOperation,
        // validateIsDelete and validateBankCardNumRepeat test.
        this.getModel().setValue("perbankcard", perBankCardId);
        this.getModel().setValue("bankcardnumedit", perBankCardObj.get("bankcardnum"));
        this.getModel().setValue("bankdepositedit", perBankCardObj.get("bankdeposit"));
        this.getModel().setValue("usernameedit", perBankCardObj.get("username"));
        this.getModel().setValue("accountrelationedit", perBankCardObj.get("accountrelation"));
        this.getModel().setValue("cardpurposeedit", doc.stream().map(purpose -> purpose.getLong("fbasedataid_id")).toArray());
        this.getModel().setValue("descriptionedit", perBankCardObj.get("description"));
        // 判断当前银行卡是否有流转中的记录
        setAuditFlex(perBankCardId);
        this.getView().setStatus(OperationStatus.VIEW);
        // Clearing the changed flag after all the setValue calls stops validateIsChanged from
        // prompting when the user closes without editing.
        this.getModel().setDataChanged(false);
        this.getView().updateView("contentflex");
        //回填附件信息
        bindAttachment(perBankCardId);
    }


    /**
     * Replaces the panel's current entries with the attachments stored on the card; a null or 0 id
     * does nothing.
     */
    private void bindAttachment(Long perBankCardId) {
        if (perBankCardId == null || perBankCardId == 0) {
            return;
        }
        AttachmentPanel attachment = this.getView().getControl("attachment");
        List<Map<String, Object>> attachmentAttachmentData = attachment.getAttachmentData();
        attachmentAttachmentData.forEach(attachment::remove);
        List<Map<String, Object>> attachmentData = AttachmentServiceHelper.getAttachments("hrpi_perbankcard", perBankCardId, "attachmentpanel");
        attachment.bindData(attachmentData);
    }

    /**
     * Copies the card's stored attachments into the panel as uploads, giving each uid a "-1"
     * suffix, e.g. "abc" becomes "abc-1", then refreshes the panel.
     */
    private void uploadAttachment(Long perBankCardId) {
        if (perBankCardId == null || perBankCardId == 0) {
            return;
        }
        AttachmentPanel attachment = this.getView().getControl("attachment");
        List<Map<String, Object>> attachmentData = AttachmentServiceHelper.getAttachments("hrpi_perbankcard", perBankCardId, "attachmentpanel");
        attachmentData.forEach(data -> data.put("uid", data.get("uid") + "-1"));
        attachment.upload(attachmentData);
        this.getView().updateView("attachment");
    }

    /**
     * Caches the card id under SOURCEVID for viewEditBillDetail and shows the audit area only when
     * the change bill id found is not 0.
     */
    private void setAuditFlex(Long perBankCardId) {
        Long billId = ISalaryPayService.getInstance().getPerBankCardEditBillIdByPerBankCardId(perBankCardId);
        this.getView().getPageCache().put(SOURCEVID, String.valueOf(perBankCardId));
        this.getView().setVisible(billId != 0, "auditflex");
    }

    /**
     * Reads the card id back from the page cache, so it depends on setAuditFlex having run during
     * setInitField.
     */
    private void viewEditBillDetail() {
        String sourcevid = this.getView().getPageCache().get(SOURCEVID);
        Long perBankCardId = (Long) ObjectConverter.convert(sourcevid, Long.class, true);
        // 移动端底部选中审核中
        Long billId = ISalaryPayService.getInstance().getPerBankCardEditBillIdByPerBankCardId(perBankCardId);
        // With no pending bill, the parent is refreshed and setInitField reloads the fields, which
        // also re-runs setAuditFlex and hides the audit area, then a message says nothing is under
        // approval.
        if (billId == null || billId == 0) {
            // 嵌入式处理当前页面
            IFormView preBankCardView = this.getPreBankCardView();
            if (preBankCardView == null) {
                return;
            }
            // sendFormAction pushes the parent view's refresh to the client after invokeOperation.
            preBankCardView.invokeOperation("donothing_refresh");
            // 嵌入式返回自动刷新嵌入页面
            this.getView().sendFormAction(preBankCardView);
            this.setInitField(this.getView().getFormShowParameter().getCustomParam("bankcardid"));
            this.getView().showMessage(ResManager.loadKDString("暂无审批中的变更记录。", "PerBankCardDetailPlugin_15", "swc-hspp-formplugin", new Object[0]));
            return;
        }
        // Otherwise the bill opens read-only in a floating mobile form, keyed by its id.
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setCustomParam("id", billId);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.setFormId("hspp_bankcardbilldetail");
        parameter.getOpenStyle().setShowType(ShowType.Floating);
        this.getView().showForm(parameter);
    }

    /**
     * Asks a remote prompt service for text keyed by this entity name and the labelap control; if
     * several strings come back the loop keeps the last, and an empty result hides flexdesc.
     */
    private void initTips() {
        Object[] args =
                new Object[]{this.getModel().getDataEntityType().getName(), "labelap", this.getModel().getDataEntity()};

        List<String> promptString =
                (List<String>) SWCMServiceUtils.invokeHRMPService("hrcs", "IHRCSService", "queryPromptForString", args);
        String tipsValue = "";
        for (String entry : promptString) {
            tipsValue = entry;
        }
        this.getView().setVisible(SWCStringUtils.isNotEmpty(tipsValue), "flexdesc");
        final Label label = getControl("labelap");
        label.setText(tipsValue);
    }


    /**
     * 校验字段是否改变，如果改变，提示未保存的数据将会丢失
     */
    private boolean validateIsChanged() {
        // Returns true, cancelling the close, when the model has unsaved changes, after opening
        // the confirm box whose answer confirmCallBack reads under the close id.
        boolean dataChanged = this.getModel().getDataChanged();
        if (dataChanged) {
            ConfirmCallBackListener callBackListener = new ConfirmCallBackListener(DONOTHING_CLOSE);
            this.getView().showConfirm(ResManager.loadKDString("确定退出？", "PerBankCardDetailPlugin_4", "swc-hspp-formplugin", new Object[0]),
                    ResManager.loadKDString("若直接退出，将不会保存本次维护的银行卡信息。", "PerBankCardDetailPlugin_3", "swc-hspp-formplugin", new Object[0]),
                    MessageBoxOptions.OKCancel, ConfirmTypes.Default, callBackListener);
        }
        return dataChanged;
    }

    /**
     * An attachment is required only when audit is on; returning true cancels the save.
     */
    private boolean validateAttachment() {
        Boolean isAudit = PerBankcardServiceHelper.getAuditStatus();
        if (isAudit) {
            AttachmentPanel att = this.getView().getControl("attachment");
            List<Map<String, Object>> attachmentData = att.getAttachmentData();
            if (attachmentData.isEmpty()) {
                this.getView().showErrorNotification(ResManager.loadKDString("当前银行卡变更记录将提交审批，请维护附件信息。", "PerBankCardDetailPlugin_14", "swc-hspp-formplugin",
                        new Object[0]));
                return true;
            }
        }
        return false;
    }

    /**
     * A new card (id 0) skips the query; otherwise the save is refused when the stored record is
     * marked deleted.
     */
    private boolean validateIsDelete() {
        SWCDataServiceHelper perBankCardServiceHelper = new SWCDataServiceHelper("hrpi_perbankcard");
        long id = this.getModel().getDataEntity().getLong("perbankcard.id");
        if (id == 0) {
            return false;
        }
        QFilter idFilter = new QFilter("id", "=", id);
        QFilter deleteFilter = new QFilter("isdelete", "=", "1");
        boolean exists = perBankCardServiceHelper.isExists(new QFilter[]{idFilter, deleteFilter});
        if (exists) {
            this.getView().showErrorNotification(ResManager.loadKDString("银行卡已删除，无法变更。", "PerBankCardDetailPlugin_1", "swc-hspp-formplugin", new Object[0]));
            return true;
        }
        return false;
    }


    /**
     * 银行账号唯一性校验
     */
    private boolean validateBankCardNumRepeat() {
        // An empty number skips the query and counts as no duplicate.
        String bankCardNum = this.getModel().getDataEntity().getString("bankcardnumedit");
        if (SWCStringUtils.isEmpty(bankCardNum)) {
            return false;
        }
        SWCDataServiceHelper perBankCardServiceHelper = new SWCDataServiceHelper("hrpi_perbankcard");
        // A duplicate is a current-version, not-deleted record of the same person with the same
        // number.
        QFilter bankCardNumFilter = new QFilter("bankcardnum", "=", bankCardNum);
        QFilter isDeleteFilter = new QFilter("isdelete", "=", "0");
        QFilter personFilter = new QFilter("person", "=", this.getModel().getDataEntity().getLong("person.id"));
        QFilter isCurrentVersionFilter = new QFilter("iscurrentversion", "=", "1");

        // When a stored card is being changed, an id-not-equal condition for that card is joined
        // onto the person filter with and().
        boolean isChange = null != this.getModel().getValue("perbankcard");
        if (isChange) {
            personFilter.and(new QFilter("id", "!=", this.getModel().getDataEntity().getLong("perbankcard.id")));
        }

        boolean existSameCard = perBankCardServiceHelper.isExists(
                new QFilter[]{isCurrentVersionFilter, bankCardNumFilter, isDeleteFilter, personFilter});
        if (!existSameCard) {
            return false;
        }
        this.getView()
                .showErrorNotification(ResManager.loadKDString("银行账号已存在。", "PerBankCardDetailPlugin_2", "swc-hspp-formplugin", new Object[0]));
        return true;
    }

    /**
     * 限定银行账号是数字
     */
    private boolean isBankCardNumber() {
        // Returns true, cancelling the save, when the edit number holds anything but digits, e.g.
        // "1234-5678".
        String cardNum = this.getModel().getDataEntity().getString("bankcardnumedit");
        boolean match = PATTERN.matcher(cardNum).matches();
        if (!match) {
            this.getView().showErrorNotification(ResManager.loadKDString("银行账号仅允许录入数字。", "PerBankCardDetailPlugin_0",
                    "swc-hspp-formplugin", new Object[0]));
            return true;
        }
        return false;
    }

    /**
     * 根据是否需要流程处理相关数据
     */
    private void dealPerBankCard() {
        // The audit setting picks the strategy from DEALDATAMAP: true maps to
        // SubmitEditBillStrategy and false to DirectSaveStrategy, and the strategy reports whether
        // it succeeded.
        DynamicObject dataEntity = this.getModel().getDataEntity(true);

        Boolean auditStatus = PerBankcardServiceHelper.getAuditStatus();
        boolean isSuccess = DEALDATAMAP.get(auditStatus).dealData(this.getView(), dataEntity);
        if (isSuccess) {
            // 嵌入式处理当前页面
            IFormView preBankCardView = this.getPreBankCardView();
            if (preBankCardView == null) {
                return;
            }
            // The parent refresh receives isNewShow as the text "true" or "false", taken from the
            // audit setting.
            OperateOption option = OperateOption.create();
            // true 当前页面为流转页面
            option.setVariableValue("isNewShow", String.valueOf(auditStatus));
            preBankCardView.invokeOperation("donothing_refresh", option);
            // 嵌入式返回自动刷新嵌入页面
            this.getView().sendFormAction(preBankCardView);
            // 判断是否需要审核
            if (!auditStatus && dataEntity.getLong("perbankcard.id") != 0) {
                // Reached only for a direct save of a stored card, where the page stays open and
                // is refreshed; a new card, or any save under audit, closes the page instead.
                this.getView().updateView();
            } else {
                this.getView().close();
            }


        }
    }

    /**
     * Returns the parent view that embeds this form; it may be null, and callers then skip the
     * parent refresh.
     */
    private IFormView getPreBankCardView() {
        //获取嵌入前页面视图对象
        return this.getView().getParentView();
    }

    /**
     * Abandons the card's pending change bill first and deletes only if that succeeds; a failed
     * abandon shows its operation result, while a failed delete is only logged and the page stays.
     */
    private void deletePerBankCard() {
        DynamicObject perBankCardDetail = this.getModel().getDataEntity();
        DynamicObject perBankCard = perBankCardDetail.getDynamicObject("perbankcard");
        Map<String, Object> map = new HashMap<>(16);
        map.put("id", perBankCardDetail.getLong("perbankcard.id"));
        // 废弃中的变更记录
        OperationResult operationResult = PerBankCardHelper.abandonEditBill(perBankCard.getLong("id"));

        boolean success = operationResult.isSuccess();
        if (success) {
            // The remote delete takes a true flag and a one-item list holding a map with the card
            // id.
            success = (boolean) SWCMServiceUtils.invokeHRMPService(KEY_HRPI, KEY_PER_BANK_CARD_SERVICE,
                    KEY_DELETE_PER_BANK_CARD, new Object[]{Boolean.TRUE, Collections.singletonList(map)});
            if (!success) {
                LOGGER.info("delete error,perBankCardId is : {}", perBankCard.getString("id"));
                return;
            }
            // When the update setting is on, the person's pay setting is updated; a failure there
            // is only logged and does not stop the return to the list.
            boolean updateSettingStatus = PerBankcardServiceHelper.getUpdateSettingStatus();
            if (updateSettingStatus
                    && !PerBankCardHelper.updatePaySetting(perBankCardDetail.getLong("person.id"))) {
                LOGGER.info("updatePaySetting error");
            }
            // 嵌入式显示银行卡列表
            embedPreView();
        } else {
            this.getView().showOperationResult(operationResult);
        }
    }

    // 嵌入到银行卡列表页面
    private void embedPreView() {
        // Replaces the home page with the bank card list form, which takes the user away from this
        // detail page.
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId("hspp_bankcardperview");
        parameter.getOpenStyle().setShowType(ShowType.ReplaceHomePage);
        this.getView().showForm(parameter);

    }

}
