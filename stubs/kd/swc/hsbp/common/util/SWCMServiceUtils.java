// Stand-in for the salary base library's calls to other HR apps' services: small replacements answering from the
// host's data store.
package kd.swc.hsbp.common.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;

public class SWCMServiceUtils {

    /**
     * Only the four service methods named below are answered, from the data store. Any other app,
     * service and method throws UnsupportedOperationException, where the library would pass the
     * call on to that app's service.
     */
    public static Object invokeHRMPService(String app, String service, String method, Object[] args) {
        String name = app + "." + service + "." + method;
        switch (name) {
            case "hrcs.IHRCSPrivacyService.getPrivacySigningList":
                return privacySigning((String) args[0], (Long) args[1]);
            case "hrcs.IHRCSPrivacyService.signPrivacy":
                DynamicObject sign = new DynamicObject("hrcs_privacysign");
                sign.set("statement", args[0]);
                sign.set("user", args[1]);
                DataStore.save(sign);
                return Boolean.TRUE;
            case "hrcs.IHRCSService.queryPromptForString":
                return DataStore.query("hrcs_prompt", row -> String.valueOf(args[0]).equals(row.getString("form"))
                    && String.valueOf(args[1]).equals(row.getString("key"))).stream()
                    .map(row -> row.getString("text")).collect(Collectors.toList());
            case "hrpi.IHRPIPerBankCardService.deletePerBankCard":
                for (Object card : (List<?>) args[1]) {
                    long id = Long.parseLong(String.valueOf(((Map<?, ?>) card).get("id")));
                    List<DynamicObject> rows = DataStore.query("hrpi_perbankcard", row -> row.getLong("id") == id);
                    if (rows.isEmpty()) {
                        return Boolean.FALSE;
                    }
                    rows.get(0).set("isdelete", "1");
                    DataStore.save(rows.get(0));
                }
                return Boolean.TRUE;
            default:
                throw new UnsupportedOperationException(name);
        }
    }

    /** The privacy statement of the form and whether the user signed it; null when the form has none. */
    private static Map<String, Object> privacySigning(String formId, long userId) {
        List<DynamicObject> statements = DataStore.query("hrcs_privacystatement",
            row -> formId.equals(row.getString("form")));
        if (statements.isEmpty()) {
            return null;
        }
        DynamicObject statement = statements.get(0);
        boolean signed = !DataStore.query("hrcs_privacysign", row -> row.getLong("user") == userId
            && row.getLong("statement") == statement.getLong("id")).isEmpty();
        Map<String, Object> signing = new HashMap<>(4);
        signing.put("id", statement.getLong("id"));
        signing.put("content", statement.getString("content"));
        signing.put("isAgree", signed ? "1" : "0");
        return signing;
    }
}
