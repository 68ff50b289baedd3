/*
 * Saves the card detail page straight to the person's bank card record. A zero card id creates a
 * new card; otherwise the existing card is loaded and overwritten with the page's *edit values.
 * The page's attachments are then stored against the saved id.
 */
package kd.swc.hspp.business.bankcard.savestrategy;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hspp.business.bankcard.PerBankCardConstants;

/**
 * 无需审批：直接保存银行卡，新增或以维护的值覆盖原银行卡
 */
public class DirectSaveStrategy extends BaseSaveStrategy implements PerBankCardConstants {

    @Override
    public boolean dealData(IFormView view, DynamicObject dataEntity) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(PERBANKCARD);
        long perBankCardId = dataEntity.getLong("perbankcard.id");
        DynamicObject perBankCard;
        // A zero id is treated as adding a new card.
        if (perBankCardId == 0L) {
            perBankCard = helper.generateEmptyDynamicObject();
            perBankCard.set("person", dataEntity.getLong("person.id"));
            perBankCard.set("employee", dataEntity.get("employee"));
            // New cards are marked live and current and stamped with a creation time. These match
            // the filters and newest-first order that PerBankCardHelper.updatePaySetting uses.
            perBankCard.set("isdelete", "0");
            perBankCard.set("iscurrentversion", "1");
            perBankCard.set("createtime", new Date());
        } else {
            perBankCard = helper.queryOne(perBankCardId);
        }
        perBankCard.set("bankcardnum", dataEntity.getString("bankcardnumedit"));
        perBankCard.set("bankdeposit", dataEntity.getLong("bankdepositedit.id"));
        perBankCard.set("username", dataEntity.getString("usernameedit"));
        perBankCard.set("accountrelation", dataEntity.getLong("accountrelationedit.id"));
        // Purpose rows are copied into new rows of the cardpurpose entity rather than reused from
        // the page.
        perBankCard.set("cardpurpose",
            copyMulBasedata(dataEntity.getDynamicObjectCollection("cardpurposeedit"), CARDPURPOSE));
        perBankCard.set("description", dataEntity.getString("descriptionedit"));
        // The id returned by saveOne keys the attachments, so a new card gets its attachments only
        // after it exists.
        Object savedId = helper.saveOne(perBankCard);
        AttachmentServiceHelper.saveAttachments(PERBANKCARD, savedId, ATTACHMENT_PANEL, getAttachments(view));
        return true;
    }
}
