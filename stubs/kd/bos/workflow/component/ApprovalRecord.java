// Stand-in for the workflow's approval record control: it records the bill it is given.
package kd.bos.workflow.component;

import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.form.control.Control;

public class ApprovalRecord extends Control implements IApprovalRecord {

    @Override
    public void setParameters(Map<String, Object> parameters) {
        show("approval record " + getKey() + " parameters " + JSON.toJSONString(parameters));
    }

    @Override
    public void setBusinessKey(String businessKey) {
        show("approval record " + getKey() + " bill " + businessKey);
    }
}
