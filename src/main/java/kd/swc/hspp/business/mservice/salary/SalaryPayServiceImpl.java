/*
 * Answers read-only questions about bank card change bills by person, by card or by id. Each
 * method uses a fresh SWCDataServiceHelper on EDIT_BILL, and nothing is written.
 */
package kd.swc.hspp.business.mservice.salary;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hspp.business.bankcard.EditBillConstants;

/**
 * 薪资发放服务：银行卡变更单（hsas_perbceditbill）
 */
public class SalaryPayServiceImpl implements ISalaryPayService, EditBillConstants {

    @Override
    public boolean havePerBankCardEditBillByPersonId(Long personId) {
        // Counts bills in any status, so abandoned or rejected bills still count.
        return new SWCDataServiceHelper(EDIT_BILL).count(EDIT_BILL,
            new QFilter[]{new QFilter("person", "=", personId)}) > 0;
    }

    @Override
    public Long getPerBankCardEditBillIdByPerBankCardId(Long perBankCardId) {
        // Only approving (B) bills are loaded, and the card match then runs in memory over their
        // entry rows.
        DynamicObject[] bills = new SWCDataServiceHelper(EDIT_BILL).query("id,entryentity",
            new QFilter[]{new QFilter("billstatus", "=", STATUS_AUDITING)});
        // findFirst takes the first match in query order, and 0 means none. For example, a card
        // with no approving bill gives 0L.
        return Arrays.stream(bills)
            .filter(bill -> bill.getDynamicObjectCollection("entryentity").stream()
                .anyMatch(entry -> entry.getLong("perbankcard") == perBankCardId))
            .map(bill -> bill.getLong("id")).findFirst().orElse(0L);
    }

    @Override
    public DynamicObject getPerBankCardEditBillDetailById(Long billId) {
        return new SWCDataServiceHelper(EDIT_BILL).queryOne(billId);
    }

    @Override
    public DynamicObjectCollection getPerBankCardEditBillByPersonId(Long personId) {
        DynamicObjectCollection bills = new DynamicObjectCollection();
        // Copies the array into a new collection ordered by createtime descending. Only head
        // fields are selected, and entry rows are not among them.
        bills.addAll(Arrays.asList(new SWCDataServiceHelper(EDIT_BILL).query("id,billno,createtime,edittype,billstatus",
            new QFilter[]{new QFilter("person", "=", personId)}, "createtime desc")));
        return bills;
    }
}
