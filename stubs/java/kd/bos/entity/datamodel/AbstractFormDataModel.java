// Stand-in for the platform class kd.bos.entity.datamodel.AbstractFormDataModel: a form's data entity; changes fire the model events unless in init mode.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Metadata;
import kd.bos.standin.Store;

public abstract class AbstractFormDataModel implements IDataModel {
    private final String entityName;
    private final List<IDataModelListener> listeners = new ArrayList<>();
    private DynamicObject dataEntity;
    private int initDepth;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private boolean dataChanged;
    private final Set<String> changedFields = new LinkedHashSet<>();

    protected AbstractFormDataModel(String entityName) {
        this.entityName = entityName;
        this.dataEntity = new DynamicObject(getDataEntityType());
    }

    public void addDataModelListener(IDataModelListener listener) {
        listeners.add(listener);
    }

    private void fire(Consumer<IDataModelListener> event) {
        for (IDataModelListener listener : new ArrayList<>(listeners)) {
            event.accept(listener);
        }
    }

    public String getEntityName() {
        return entityName;
    }

    /** A new data entity with its defaults; the listeners hear afterCreateNewData. */
    public void createNewData() {
        dataEntity = new DynamicObject(getDataEntityType());
        dataChanged = false;
        changedFields.clear();
        currentRows.clear();
        fire(l -> l.afterCreateNewData(new EventObject(this)));
    }

    /** The stored data entity by primary key; the listeners hear afterLoadData. */
    public void load(Object pk) {
        DynamicObject stored = Store.load(entityName, pk);
        if (stored == null) {
            throw new KDBizException(ResManager.loadKDString("数据不存在，可能已被删除。", "AbstractFormDataModel_0", "bos-mvc"));
        }
        dataEntity = stored;
        dataChanged = false;
        currentRows.clear();
        changedFields.clear();
        fire(l -> l.afterLoadData(new EventObject(this)));
    }

    /** Stores the data entity; a new one gets its id. */
    public Object save() {
        Object pk = Store.save(entityName, dataEntity);
        dataChanged = false;
        changedFields.clear();
        return pk;
    }

    /** Whether the data entity is stored. */
    public boolean isStored() {
        Object pk = dataEntity.getPkValue();
        return pk != null && !Long.valueOf(0L).equals(pk)
                && !Store.query(entityName, new QFilter("id", "=", pk).toArray(), null).isEmpty();
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return Metadata.entityType(entityName);
    }

    private EntryProp entryOf(String field) {
        if (getDataEntityType().getProperty(field) != null) {
            return null;
        }
        for (IDataEntityProperty property : getDataEntityType().getProperties()) {
            if (property instanceof EntryProp
                    && ((EntryProp) property).getDynamicCollectionItemPropertyType().getProperty(field) != null) {
                return (EntryProp) property;
            }
        }
        return null;
    }

    private DynamicObject holder(String field, int rowIndex) {
        EntryProp entry = entryOf(field);
        if (entry == null) {
            return dataEntity;
        }
        DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(entry.getName());
        int index = rowIndex < 0 ? getEntryCurrentRowIndex(entry.getName()) : rowIndex;
        return index < rows.size() ? rows.get(index) : null;
    }

    @Override
    public Object getValue(String name) {
        return getValue(name, -1);
    }

    @Override
    public Object getValue(String name, int rowIndex) {
        DynamicObject holder = holder(name, rowIndex);
        return holder == null ? null : holder.get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        setValue(name, value, -1);
    }

    @Override
    public void setValue(String name, Object value, int rowIndex) {
        DynamicObject holder = holder(name, rowIndex);
        if (holder == null) {
            return;
        }
        Object oldValue = holder.get(name);
        holder.set(name, value);
        Object newValue = holder.get(name);
        if (initDepth > 0 || Objects.equals(QFilter.plain(oldValue), QFilter.plain(newValue))) {
            return;
        }
        dataChanged = true;
        changedFields.add(name);
        DynamicProperty property = holder.getDynamicObjectType().getProperty(name);
        IDataEntityProperty changed = property != null ? property : new DynamicProperty(name, "object");
        PropertyChangedArgs args = new PropertyChangedArgs(changed,
                new ChangeData[]{new ChangeData(oldValue, newValue)});
        fire(l -> l.propertyChanged(args));
    }

    /** The row a field of the entry means when no row is given: the row a person selected, else the first. */
    public int getEntryCurrentRowIndex(String entryName) {
        return currentRows.getOrDefault(entryName, 0);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryName, int rowIndex) {
        currentRows.put(entryName, rowIndex);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryName) {
        return dataEntity.getDynamicObjectCollection(entryName);
    }

    @Override
    public int getEntryRowCount(String entryName) {
        return getEntryEntity(entryName).size();
    }

    @Override
    public int createNewEntryRow(String entryName) {
        DynamicObjectCollection rows = getEntryEntity(entryName);
        rows.addNew();
        return rows.size() - 1;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryName, int rowCount) {
        int[] indexes = new int[rowCount];
        for (int i = 0; i < rowCount; i++) {
            indexes[i] = createNewEntryRow(entryName);
        }
        return indexes;
    }

    /** Creates the rows the setter holds, with their values. */
    public void batchCreateNewEntryRow(String entryName, TableValueSetter setter) {
        for (Map<String, Object> values : setter.getRows()) {
            DynamicObject row = getEntryEntity(entryName).addNew();
            values.forEach(row::set);
        }
    }

    @Override
    public void deleteEntryRow(String entryName, int rowIndex) {
        deleteEntryRows(entryName, new int[]{rowIndex});
    }

    public void deleteEntryRows(String entryName, int[] rowIndexs) {
        EntryProp entry = (EntryProp) getDataEntityType().getProperty(entryName);
        BeforeDeleteRowEventArgs before = new BeforeDeleteRowEventArgs(this, entry, rowIndexs);
        fire(l -> l.beforeDeleteRow(before));
        if (before.isCancel()) {
            return;
        }
        int[] sorted = rowIndexs.clone();
        Arrays.sort(sorted);
        DynamicObjectCollection rows = getEntryEntity(entryName);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] >= 0 && sorted[i] < rows.size()) {
                rows.remove(sorted[i]);
            }
        }
        dataChanged = true;
        changedFields.add(entryName);
        AfterDeleteRowEventArgs after = new AfterDeleteRowEventArgs(this);
        fire(l -> l.afterDeleteRow(after));
    }

    @Override
    public void deleteEntryData(String entryName) {
        getEntryEntity(entryName).clear();
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth = Math.max(0, initDepth - 1);
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
        if (!changed) {
            changedFields.clear();
        }
    }

    @Override
    public String getChangeDesc() {
        return String.join("、", changedFields);
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }
}
