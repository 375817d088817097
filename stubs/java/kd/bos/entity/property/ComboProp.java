// Stand-in for the platform class kd.bos.entity.property.ComboProp: a combo field and its items, from the metadata's "items" (value to name).
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ValueMapItem;

public class ComboProp extends DynamicProperty {
    private static final long serialVersionUID = 1L;
    private final List<ValueMapItem> comboItems = new ArrayList<>();

    public ComboProp(String name, Map<String, String> items) {
        super(name, "combo");
        items.forEach((value, text) -> comboItems.add(new ValueMapItem(value, new LocaleString(text))));
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }
}
