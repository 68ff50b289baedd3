package kd.swc.hspp.business.mservice.salary;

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
}
