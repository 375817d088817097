// Stand-in for the platform class kd.bos.print.core.data.datasource.WorkflowDataSource: the main source of a bill printed from the approval center, known by its business key.
package kd.bos.print.core.data.datasource;

public class WorkflowDataSource extends MainDataSource {
    private final String businessKey;

    public WorkflowDataSource(String formId, String businessKey) {
        super(formId, businessKey);
        this.businessKey = businessKey;
    }

    public String getBusinessKey() {
        return businessKey;
    }
}
