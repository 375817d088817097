// Stand-in for the platform class kd.bos.print.core.data.datasource.PrtDataSource: a data source of a print template: its name, form, bill and the fields it reads.
package kd.bos.print.core.data.datasource;

import java.util.ArrayList;
import java.util.List;

public class PrtDataSource {
    private final String dsName;
    private String formId;
    private final Object pkId;
    private final List<String> queryField = new ArrayList<>();

    public PrtDataSource(String dsName, String formId, Object pkId) {
        this.dsName = dsName;
        this.formId = formId;
        this.pkId = pkId;
    }

    public String getDsName() {
        return dsName;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public Object getPkId() {
        return pkId;
    }

    public List<String> getQueryField() {
        return queryField;
    }

    public void addField(String field) {
        queryField.add(field);
    }
}
