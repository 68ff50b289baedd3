// Stand-in for the form platform's permission service: a user's function permissions from the data store.
package kd.bos.servicehelper.permission;

import kd.bos.host.DataStore;

public class PermissionServiceHelper {

    /** Whether the user holds the permission item on the app's form (entity perm_userpermission). */
    public static boolean checkFunctionPermission(long userId, String appId, String formId, String permItemId) {
        return !DataStore.query("perm_userpermission", row -> row.getLong("user") == userId
            && appId.equals(row.getString("app")) && formId.equals(row.getString("form"))
            && permItemId.equals(row.getString("permitem"))).isEmpty();
    }
}
