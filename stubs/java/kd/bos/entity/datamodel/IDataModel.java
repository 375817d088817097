// Stand-in for the platform class kd.bos.entity.datamodel.IDataModel: the data behind a form.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;

public interface IDataModel {
    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    MainEntityType getDataEntityType();

    Object getValue(String name);

    Object getValue(String name, int rowIndex);

    void setValue(String name, Object value);

    void setValue(String name, Object value, int rowIndex);

    DynamicObjectCollection getEntryEntity(String entryName);

    int getEntryRowCount(String entryName);

    void setEntryCurrentRowIndex(String entryName, int rowIndex);

    int createNewEntryRow(String entryName);

    int[] batchCreateNewEntryRow(String entryName, int rowCount);

    void deleteEntryRow(String entryName, int rowIndex);

    void deleteEntryData(String entryName);

    void beginInit();

    void endInit();

    void setDataChanged(boolean changed);

    boolean getDataChanged();

    /** What the person changed since the data was loaded or saved; empty when nothing. */
    String getChangeDesc();
}
