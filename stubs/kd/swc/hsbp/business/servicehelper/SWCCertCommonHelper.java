// Stand-in for the salary base library's licence check: there is no licence here, so it always refuses.
package kd.swc.hsbp.business.servicehelper;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SWCCertCommonHelper {

    public static Map<String, Object> verifyCert(String productCode, String formId, List<Long> personIndexIds) {
        return Collections.singletonMap("result", Boolean.FALSE);
    }
}
