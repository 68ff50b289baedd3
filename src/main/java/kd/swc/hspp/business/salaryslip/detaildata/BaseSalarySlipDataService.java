/*
 * Holds the slip data and calendar model that callers set before either builder runs; subclasses
 * turn them into detail rows grouped by slip view and into head summary rows.
 */
package kd.swc.hspp.business.salaryslip.detaildata;

import java.util.List;

import kd.swc.hsbp.common.dto.salary.StructureSalaryDTO;
import kd.swc.hspp.business.salaryslip.pojo.vo.SalaryDetailVO;
import kd.swc.hspp.common.model.SalaryCalendarModel;

/**
 * 工资条数据服务：由工资条数据和工资条生成明细行与头部汇总
 */
public abstract class BaseSalarySlipDataService {

    /**
     * These fields are protected and read directly by PcSalaryDataService, so both setters must be
     * called before any card, detail or summary list is built.
     */
    protected StructureSalaryDTO structureSalaryDTO;

    protected SalaryCalendarModel salaryCalendarModel;

    public void setStructureSalaryDTO(StructureSalaryDTO structureSalaryDTO) {
        this.structureSalaryDTO = structureSalaryDTO;
    }

    public void setSalaryCalendarModel(SalaryCalendarModel salaryCalendarModel) {
        this.salaryCalendarModel = salaryCalendarModel;
    }

    /**
     * 明细行：按工资条视图分组的项目
     */
    public abstract List<SalaryDetailVO> getDetailDataList();

    /**
     * 头部汇总行
     */
    public abstract List<SalaryDetailVO> getSummaryDetailList();
}
