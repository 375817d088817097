// Stand-in for the platform class kd.bos.entity.datamodel.ListField: a column a list reads.
package kd.bos.entity.datamodel;

public class ListField {
    private String fieldName;
    private String entityName;

    public ListField(String key) {
        this.fieldName = key;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }
}
