// Stand-in for the salary base library's bank card settings: app parameters of the seed settings.
package kd.swc.hsbp.business.perbankcard;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class PerBankcardServiceHelper {

    /** Whether a bank card change goes to approval (parameter bankcardaudit). */
    public static Boolean getAuditStatus() {
        return "1".equals(SystemParamServiceHelper.loadAppParameter("hsbp", "bankcardaudit"));
    }

    /** Whether deleting a bank card updates the pay settings (parameter bankcardupdatesetting). */
    public static boolean getUpdateSettingStatus() {
        return "1".equals(SystemParamServiceHelper.loadAppParameter("hsbp", "bankcardupdatesetting"));
    }
}
