// Stand-in for the platform class kd.bos.print.core.data.datasource.WorkflowDataSource: a bill printed from the approval center, known by its business key.
package kd.bos.print.core.data.datasource;

public class WorkflowDataSource extends PrtDataSource {
    private final String businessKey;

    public WorkflowDataSource(String formId, String businessKey) {
        super(formId, formId, businessKey);
        this.businessKey = businessKey;
    }

    public String getBusinessKey() {
        return businessKey;
    }
}
