// Stand-in for the host platform: the data model of a form as the plug-ins see it.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.standin.Named;

public interface IDataModel {

    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    Object getValue(String key);

    void updateCache();

    void setDataChanged(boolean changed);

    int[] batchCreateNewEntryRow(String entryKey, int count);

    void deleteEntryData(String entryKey);

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntries);

    DynamicObject getEntryRowEntity(String entryKey, int row);

    DynamicObjectCollection getEntryEntity(String entryKey);

    Named getDataEntityType();
}
