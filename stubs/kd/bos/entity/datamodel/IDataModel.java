// Stand-in for the form platform's page data model: the page's data row and its field values.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;

public interface IDataModel {

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    MainEntityType getDataEntityType();

    void setValue(String key, Object value, int row);

    DynamicObjectCollection getEntryEntity(String entryKey);

    void deleteEntryData(String entryKey);

    int[] batchCreateNewEntryRow(String entryKey, int count);

    boolean getDataChanged();

    void setDataChanged(boolean dataChanged);

    Object getValue(String key);

    void setValue(String key, Object value);

    void beginInit();

    void endInit();
}
