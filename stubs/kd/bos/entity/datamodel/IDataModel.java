// Stand-in for the form platform's page data model: the page's data row and its field values.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataModel {

    DynamicObject getDataEntity();

    Object getValue(String key);

    void setValue(String key, Object value);

    void beginInit();

    void endInit();
}
