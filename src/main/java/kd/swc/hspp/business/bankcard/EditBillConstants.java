package kd.swc.hspp.business.bankcard;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 银行卡变更单
 */
public interface EditBillConstants {

    /**
     * 银行卡变更单实体
     */
    String EDIT_BILL = "hsas_perbceditbill";

    /**
     * 单据状态：暂存
     */
    String STATUS_SAVE = "A";

    /**
     * 单据状态：审批中
     */
    String STATUS_AUDITING = "B";

    /**
     * 单据状态：审批通过
     */
    String STATUS_PASS = "C";

    /**
     * 单据状态：审批不通过
     */
    String STATUS_NOTPASS = "D";

    /**
     * 单据状态：已废弃
     */
    String STATUS_ABANDON = "E";

    /**
     * 全部单据状态；页面上各状态的标签以小写的状态为标识
     */
    List<String> STATUSLIST = Collections.unmodifiableList(
        Arrays.asList(STATUS_SAVE, STATUS_AUDITING, STATUS_PASS, STATUS_NOTPASS, STATUS_ABANDON));

    /**
     * 变更类型：新增银行卡
     */
    String EDITTYPE_NEW = "0";

    /**
     * 变更类型：变更银行卡
     */
    String EDITTYPE_EDIT = "1";
}
