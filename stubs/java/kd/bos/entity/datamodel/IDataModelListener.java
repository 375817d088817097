// Stand-in for the platform class kd.bos.entity.datamodel.IDataModelListener: the events a data model sends its plugins.
package kd.bos.entity.datamodel;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public interface IDataModelListener {
    default void afterCreateNewData(EventObject e) {
    }

    default void afterLoadData(EventObject e) {
    }

    default void propertyChanged(PropertyChangedArgs e) {
    }

    default void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
    }

    default void afterDeleteRow(AfterDeleteRowEventArgs e) {
    }

    /** An import hands the bill the source rows of a batch before it fills any bill. */
    default void initImportData(InitImportDataEventArgs e) {
    }

    /** An import filled the bill from one source row; a cancel keeps it from being saved. */
    default void afterImportData(ImportDataEventArgs e) {
    }
}
