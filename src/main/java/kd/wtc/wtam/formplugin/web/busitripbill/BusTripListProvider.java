/*
 * Supplies list rows for a business-trip list and fills each row's barcode column with a label
 * when its ischange flag is set, leaving it empty otherwise.
 */
package kd.wtc.wtam.formplugin.web.busitripbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListField;
import kd.bos.mvc.list.ListDataProvider;

public class BusTripListProvider extends ListDataProvider {

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        List<ListField> listFields = this.getListFields();
        // The ischange field is added before super.getData, the call that reads the rows, so that
        // each row can be asked for it below.
        ListField isChangeField = new ListField("ischange");
        isChangeField.setFieldName("ischange");
        listFields.add(isChangeField);
        DynamicObjectCollection rows = super.getData(start, limit);
        if (rows.isEmpty()) {
            return rows;
        }
        rows.forEach(row -> {
            boolean isChange = row.getBoolean("ischange");
            row.set("barcode", isChange ? ResManager.loadKDString("展开", "BusTripListProvider_03", "wtc-wtam-formplugin") : "");
        });
        return rows;
    }
}
