// Stand-in for the workflow's approval record control: which bill's approval history it shows.
package kd.bos.workflow.component;

import java.util.Map;

public interface IApprovalRecord {

    void setParameters(Map<String, Object> parameters);

    void setBusinessKey(String businessKey);
}
