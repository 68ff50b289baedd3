// Stand-in for the form platform's page operation: its key.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

public class FormOperate {

    private final String operateKey;
    private final OperateOption option;

    public FormOperate(String operateKey, OperateOption option) {
        this.operateKey = operateKey;
        this.option = option;
    }

    public OperateOption getOption() {
        return option;
    }

    public String getOperateKey() {
        return operateKey;
    }
}
