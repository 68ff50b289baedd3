/*
 * Each getInstance call returns a new SalaryPayServiceImpl. Every query reads bank card change
 * bills by person, by card or by bill id.
 */
package kd.swc.hspp.business.mservice.salary;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 薪资发放服务：银行卡变更单
 */
public interface ISalaryPayService {

    static ISalaryPayService getInstance() {
        return new SalaryPayServiceImpl();
    }

    /**
     * 人员是否有银行卡变更单
     */
    boolean havePerBankCardEditBillByPersonId(Long personId);

    /**
     * 银行卡审批中的变更单，没有时为 0
     */
    Long getPerBankCardEditBillIdByPerBankCardId(Long perBankCardId);

    /**
     * 变更单，没有时为 null
     */
    DynamicObject getPerBankCardEditBillDetailById(Long billId);

    /**
     * 人员的变更单，按申请时间倒序
     */
    DynamicObjectCollection getPerBankCardEditBillByPersonId(Long personId);
}
