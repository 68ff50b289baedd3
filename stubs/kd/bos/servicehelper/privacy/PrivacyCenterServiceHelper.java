// Stand-in for the form platform's privacy center: which fields of an entity are masked in a scene (the seed's
// privacy settings), and the masked value, which keeps a quarter of the text at each end.
package kd.bos.servicehelper.privacy;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.host.DataStore;

public class PrivacyCenterServiceHelper {

    public static boolean isDesensitizeFieldWithoutPerm(IDataEntityProperty property, String lang, String scene,
        DynamicObject row) {
        JSONObject sceneFields = DataStore.settings("privacy").getJSONObject(scene);
        JSONArray fields = sceneFields == null ? null : sceneFields.getJSONArray(row.getEntityName());
        return fields != null && fields.contains(property.getName());
    }

    /** The masked value, or null when the field is not masked in the scene. */
    public static Object getDesensitizeValueWithoutPerm(IDataEntityProperty property, String lang, String scene,
        DynamicObject row, Object value) {
        if (value == null || !isDesensitizeFieldWithoutPerm(property, lang, scene, row)) {
            return null;
        }
        String text = String.valueOf(value);
        int keep = Math.max(1, text.length() / 4);
        if (text.length() <= 2 * keep) {
            return text.isEmpty() ? text : text.charAt(0) + repeat(text.length() - 1);
        }
        return text.substring(0, keep) + repeat(text.length() - 2 * keep) + text.substring(text.length() - keep);
    }

    private static String repeat(int count) {
        StringBuilder stars = new StringBuilder();
        for (int i = 0; i < count; i++) {
            stars.append('*');
        }
        return stars.toString();
    }
}
