// Stand-in for the platform class kd.bos.print.core.data.datasource.CustomDataSource: a source whose rows the print plugin makes, beside the printed bill's row.
package kd.bos.print.core.data.datasource;

import kd.bos.print.core.data.DataRowSet;

public class CustomDataSource extends PrtDataSource {
    private final DataRowSet mainDataRow;

    public CustomDataSource(String dsName, String formId, Object pkId, DataRowSet mainDataRow) {
        super(dsName, formId, pkId);
        this.mainDataRow = mainDataRow;
    }

    public DataRowSet getMainDataRow() {
        return mainDataRow;
    }
}
