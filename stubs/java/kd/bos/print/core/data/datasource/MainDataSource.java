// Stand-in for the platform class kd.bos.print.core.data.datasource.MainDataSource: the printed bill, with one child source per entry.
package kd.bos.print.core.data.datasource;

import java.util.ArrayList;
import java.util.List;

public class MainDataSource extends PrtDataSource {
    private final List<PrtDataSource> childrenDs = new ArrayList<>();

    /** The source is named after the form. */
    public MainDataSource(String formId, Object pkId) {
        super(formId, formId, pkId);
    }

    public List<PrtDataSource> getChildrenDs() {
        return childrenDs;
    }
}
