// Stand-in for the salary base library's structured slip data: the slip's salary items and its pay flows.
package kd.swc.hsbp.common.dto.salary;

import java.util.List;

public class StructureSalaryDTO {

    private List<SalaryItemInfoDTO> salaryItemInfoList;
    private List<IssueFlowInfoDTO> issueFlowInfoDTOList;

    public List<SalaryItemInfoDTO> getSalaryItemInfoList() {
        return salaryItemInfoList;
    }

    public void setSalaryItemInfoList(List<SalaryItemInfoDTO> salaryItemInfoList) {
        this.salaryItemInfoList = salaryItemInfoList;
    }

    public List<IssueFlowInfoDTO> getIssueFlowInfoDTOList() {
        return issueFlowInfoDTOList;
    }

    public void setIssueFlowInfoDTOList(List<IssueFlowInfoDTO> issueFlowInfoDTOList) {
        this.issueFlowInfoDTOList = issueFlowInfoDTOList;
    }
}
