// Stand-in for the platform class kd.bos.entity.property.BillStatusProp: the bill-status field and its status items, from the metadata's "items" (key to name).
package kd.bos.entity.property;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BillStatusProp extends DynamicProperty {
    private static final long serialVersionUID = 1L;
    private final List<StatusItemPro> statusItems = new ArrayList<>();

    public BillStatusProp(String name, Map<String, String> items) {
        super(name, "billstatus");
        items.forEach((key, text) -> statusItems.add(new StatusItemPro(key, new LocaleString(text))));
    }

    public List<StatusItemPro> getStatusItems() {
        return statusItems;
    }

    /** A status: its key (A, B, C...) and name. */
    public static class StatusItemPro implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String statusKey;
        private final LocaleString statusName;

        public StatusItemPro(String statusKey, LocaleString statusName) {
            this.statusKey = statusKey;
            this.statusName = statusName;
        }

        public String getStatusKey() {
            return statusKey;
        }

        public LocaleString getStatusName() {
            return statusName;
        }
    }
}
