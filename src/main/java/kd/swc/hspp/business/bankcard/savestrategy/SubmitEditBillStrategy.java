/*
 * Turns the card detail page into one approval bill and leaves the card itself untouched. The bill
 * head gets a time-based number, the person, the change type and the approving status. A single
 * entry row carries the requested card values. After the bill is saved, its id keys the page's
 * attachments.
 */
package kd.swc.hspp.business.bankcard.savestrategy;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hspp.business.bankcard.EditBillConstants;

/**
 * 需要审批：以维护的值和附件提交银行卡变更单，银行卡在审批通过后才变更
 */
public class SubmitEditBillStrategy extends BaseSaveStrategy implements EditBillConstants {

    @Override
    public boolean dealData(IFormView view, DynamicObject dataEntity) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(EDIT_BILL);
        long perBankCardId = dataEntity.getLong("perbankcard.id");
        DynamicObject bill = helper.generateEmptyDynamicObject();
        Date now = new Date();
        // The number is YHKBG- followed by 17 digits, from year down to milliseconds, so bills
        // created in the same millisecond share a number.
        bill.set("billno", "YHKBG-" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(now));
        bill.set("person", dataEntity.getLong("person.id"));
        // A zero card id means a new card (EDITTYPE_NEW); any other id is a change
        // (EDITTYPE_EDIT).
        bill.set("edittype", perBankCardId == 0L ? EDITTYPE_NEW : EDITTYPE_EDIT);
        // Bills start directly in approving status (B), with no draft step.
        // PerBankCardHelper.abandonEditBill and
        // SalaryPayServiceImpl.getPerBankCardEditBillIdByPerBankCardId therefore find them at
        // once.
        bill.set("billstatus", STATUS_AUDITING);
        bill.set("createtime", now);
        DynamicObject entry = new DynamicObject("entryentity");
        // A bill for a new card has no card reference on its entry, so it is never found by a card
        // id lookup.
        entry.set("perbankcard", perBankCardId == 0L ? null : perBankCardId);
        entry.set("modifybankaccount", dataEntity.getString("bankcardnumedit"));
        entry.set("modifybank", dataEntity.getLong("bankdepositedit.id"));
        entry.set("modifyreceivername", dataEntity.getString("usernameedit"));
        entry.set("modifyreltype", dataEntity.getLong("accountrelationedit.id"));
        entry.set("modifycardpurposemul",
            copyMulBasedata(dataEntity.getDynamicObjectCollection("cardpurposeedit"), "modifycardpurposemul"));
        entry.set("description", dataEntity.getString("descriptionedit"));
        DynamicObjectCollection entryEntity = new DynamicObjectCollection();
        entryEntity.add(entry);
        bill.set("entryentity", entryEntity);
        Object billId = helper.saveOne(bill);
        AttachmentServiceHelper.saveAttachments(EDIT_BILL, billId, ATTACHMENT_PANEL, getAttachments(view));
        return true;
    }
}
