// Stand-in for the form platform's business data service: a new empty row of an entity.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }
}
