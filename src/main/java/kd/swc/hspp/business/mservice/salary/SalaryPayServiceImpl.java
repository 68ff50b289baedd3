package kd.swc.hspp.business.mservice.salary;

import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 薪资发放服务：银行卡变更单（hsas_perbceditbill）
 */
public class SalaryPayServiceImpl implements ISalaryPayService {

    private static final String EDIT_BILL = "hsas_perbceditbill";

    @Override
    public boolean havePerBankCardEditBillByPersonId(Long personId) {
        return new SWCDataServiceHelper(EDIT_BILL).count(EDIT_BILL,
            new QFilter[]{new QFilter("person", "=", personId)}) > 0;
    }
}
