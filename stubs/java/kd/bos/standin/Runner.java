// Stand-in platform: the runner, which plays the platform's part for a person: open a form, act on it, read what it shows.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.plugin.AbstractPrintPlugin;

/**
 * Every action runs as the platform runs a person's request: a business error a plugin throws is shown on the
 * form as an error message instead of escaping.
 */
public final class Runner {
    private Runner() {
    }

    /** Signs the user in: the current user of every request from now on. */
    public static void signIn(long userId) {
        RequestContext.get().setCurrUserId(userId);
    }

    /** Opens a form with new data (a bill, a dynamic or a mobile form), with custom params. */
    public static IFormView open(String formId, Map<String, Object> customParams) {
        String kind = Metadata.kind(formId);
        FormShowParameter parameter = "mobilebill".equals(kind) ? new MobileBillShowParameter()
                : "mobile".equals(kind) ? new MobileFormShowParameter()
                : "bill".equals(kind) ? new BillShowParameter() : new FormShowParameter();
        parameter.setFormId(formId);
        if (customParams != null) {
            parameter.setCustomParams(customParams);
        }
        return open(parameter);
    }

    /** Opens a stored bill by primary key, for editing. */
    public static IFormView open(String formId, Object pk) {
        BillShowParameter parameter = "mobilebill".equals(Metadata.kind(formId))
                ? new MobileBillShowParameter() : new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pk);
        parameter.setStatus(OperationStatus.EDIT);
        return open(parameter);
    }

    /** Opens a form as described; null when a plugin cancelled the opening. */
    public static IFormView open(FormShowParameter parameter) {
        return act(null, () -> FormView.open(parameter, null));
    }

    /** Opens the list of a bill form. */
    public static ListView openList(String billFormId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(billFormId);
        return (ListView) open(parameter);
    }

    /** The form opened last, by the runner or by a plugin (showForm). */
    public static IFormView lastOpened() {
        return FormView.getLastOpened();
    }

    /** Sets a field, as a person types or picks it: the model fires propertyChanged. */
    public static void setValue(IFormView view, String key, Object value) {
        setValue(view, key, value, -1);
    }

    /** Sets a field of an entry row. */
    public static void setValue(IFormView view, String key, Object value, int rowIndex) {
        act(view, () -> {
            view.getModel().setValue(key, value, rowIndex);
            return null;
        });
    }

    /**
     * Picks rows in the F7 list of a basedata (or multi-basedata) field: the field's listeners hear beforeF7Select,
     * the list offers the target's rows that pass the filters they set, and the picked rows among them become the
     * field's value (one for a basedata field, all for a multi-basedata field). Returns the ids the list offered.
     */
    public static List<Object> f7(IFormView view, String key, Object... pickIds) {
        List<Object> offered = new ArrayList<>();
        act(view, () -> {
            DynamicProperty property = view.getModel().getDataEntityType().getProperty(key);
            DynamicObjectType rowType = property instanceof EntryProp
                    ? ((EntryProp) property).getDynamicCollectionItemPropertyType() : null;
            String target = ((BasedataProp) (rowType == null ? property : rowType.getProperty("fbasedataid"))).getBaseEntityId();
            ListShowParameter list = new ListShowParameter();
            list.setBillFormId(target);
            list.setLookUp(true);
            if (view.getFormShowParameter() instanceof MobileBillShowParameter) {
                // a mobile page hands its F7 list the filters it carries, serialized
                list.setCustomParam("_otherFilters_", SerializationUtils.toJsonString(list.getListFilterParameter().getQFilters()));
            }
            BasedataEdit edit = view.getControl(key);
            BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, property, list);
            for (BeforeF7SelectListener listener : edit.getBeforeF7SelectListeners()) {
                listener.beforeF7Select(event);
            }
            if (event.isCancel()) {
                return null;
            }
            List<QFilter> filters = new ArrayList<>(event.getCustomQFilters());
            filters.addAll(list.getListFilterParameter().getQFilters());
            filters.add(list.getListFilterParameter().getFilter());
            Store.query(target, filters.toArray(new QFilter[0]), null).forEach(row -> offered.add(row.getPkValue()));
            List<Object> picked = new ArrayList<>();
            for (Object id : pickIds) {
                if (offered.stream().anyMatch(one -> Store.toLong(one) == Store.toLong(id))) {
                    picked.add(Store.toLong(id));
                }
            }
            Object value = picked.isEmpty() ? null : picked.get(0);
            if (rowType != null) {
                DynamicObjectCollection rows = new DynamicObjectCollection(rowType, null);
                picked.forEach(id -> rows.addNew().set("fbasedataid", id));
                value = rows;
            }
            view.getModel().setValue(key, value);
            return null;
        });
        return offered;
    }

    /** Clicks a control: its listeners hear beforeClick, then click unless cancelled; a hidden control (by itself or
     * by a container it sits in) cannot be clicked. */
    public static void click(IFormView view, String key) {
        act(view, () -> {
            Control control = view.getControl(key);
            if (control == null) {
                throw new IllegalArgumentException("no control " + key + " on " + view.getFormShowParameter().getFormId());
            }
            if (!((FormView) view).isVisible(key)) {
                throw new IllegalStateException("control " + key + " is hidden on " + view.getFormShowParameter().getFormId());
            }
            BeforeClickEvent before = new BeforeClickEvent(control);
            for (ClickListener listener : control.getClickListeners()) {
                listener.beforeClick(before);
            }
            if (!before.isCancel()) {
                for (ClickListener listener : control.getClickListeners()) {
                    listener.click(new EventObject(control));
                }
                String operation = control instanceof Button ? ((Button) control).getOperationKey() : null;
                if (operation != null && view.invokeOperation(operation).isSuccess()
                        && ((Button) control).isCloseAfterOperation()) {
                    view.close();
                }
            }
            return null;
        });
    }

    /** Taps a card of an entry's card list: it becomes the focus row. */
    public static void focusRow(IFormView view, String cardKey, int rowIndex) {
        ((CardEntry) view.getControl(cardKey)).selectRows(rowIndex);
    }

    /** Selects rows of an entry grid, for the entry operations that follow (editentry, deleteentry). */
    public static void selectEntryRows(IFormView view, String entryKey, int... rowIndexes) {
        ((FormView) view).selectEntryRows(entryKey, rowIndexes);
    }

    /** Uploads a file (name, size in bytes) to an attachment panel: its upload listeners hear afterUpload. */
    public static void upload(IFormView view, String panelKey, String fileName, int size) {
        act(view, () -> {
            AttachmentPanel panel = view.getControl(panelKey);
            Map<String, Object> file = new HashMap<>();
            file.put("name", fileName);
            file.put("size", size);
            file.put("uid", "rc-upload-" + Store.genId());
            List<Map<String, Object>> files = panel.getAttachmentData();
            files.add(file);
            panel.bindData(files);
            UploadEvent event = new UploadEvent(panel);
            for (UploadListener listener : new ArrayList<>(panel.getUploadListeners())) {
                listener.afterUpload(event);
            }
            return null;
        });
    }

    /** Clicks an item of a toolbar: the toolbar's listeners hear itemClick. */
    public static void itemClick(IFormView view, String toolbarKey, String itemKey) {
        act(view, () -> {
            Control toolbar = view.getControl(toolbarKey);
            for (ItemClickListener listener : toolbar.getItemClickListeners()) {
                listener.itemClick(new ItemClickEvent(toolbar, itemKey));
            }
            return null;
        });
    }

    /** Sends the event of a custom control. */
    public static void customEvent(IFormView view, String key, String eventName, String eventArgs) {
        act(view, () -> {
            CustomEventArgs args = new CustomEventArgs(view.getControl(key), eventName, eventArgs);
            ((FormView) view).getPlugins().forEach(p -> p.customEvent(args));
            return null;
        });
    }

    /** Runs an operation: beforeDoOperation, the operation, afterDoOperation. */
    public static OperationResult operate(IFormView view, String operateKey) {
        OperationResult result = act(view, () -> view.invokeOperation(operateKey));
        if (result == null) {
            result = new OperationResult();
            result.setSuccess(false);
        }
        return result;
    }

    /**
     * Imports source rows (field name to value, see BatchImportPlugin) into a bill form: a new bill view with the
     * form's plugins, and the plugin of the form's import section (the platform's own when it has none) given the
     * context; per row null when it was saved, else its messages.
     */
    public static List<String> importRows(String formId, List<Map<String, Object>> rows) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setAppId(formId.substring(0, formId.indexOf('_')));
        IFormView view = open(parameter);
        ImportContext context = new ImportContext(view, parameter.getAppId());
        BatchImportPlugin plugin = new BatchImportPlugin();
        for (String className : Metadata.plugins(formId, "import")) {
            plugin = (BatchImportPlugin) newInstance(className);
        }
        return plugin.setContext(RequestContext.get(), context, new ArrayList<>()).importRows(rows);
    }

    /**
     * Prints with the plugins of the print section of the source's form: see Printing. Returns the rows of each
     * data source by its name.
     */
    public static Map<String, List<DataRowSet>> print(PrtDataSource source) {
        List<AbstractPrintPlugin> plugins = new ArrayList<>();
        Metadata.plugins(source.getFormId(), "print").forEach(name -> plugins.add((AbstractPrintPlugin) newInstance(name)));
        return Printing.print(source, plugins);
    }

    private static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("plugin " + className, e);
        }
    }

    /** Answers the confirm the form shows last. */
    public static void answer(IFormView view, MessageBoxResult result) {
        act(view, () -> {
            ((FormView) view).answerConfirm(result);
            return null;
        });
    }

    /** Closes a form, handing its parent the data it returns. */
    public static void close(IFormView view, Object returnData) {
        act(view, () -> {
            if (returnData != null) {
                view.returnDataToParent(returnData);
            }
            view.close();
            return null;
        });
    }

    /** The rows a list shows now, read with its filters and the filters a person set. */
    public static DynamicObjectCollection rows(ListView list, QFilter... userFilters) {
        return act(list, () -> {
            list.getUserFilters().clear();
            list.getUserFilters().addAll(Arrays.asList(userFilters));
            return list.getRows();
        });
    }

    /** Searches in a list's filter panel: the common-filter condition (FieldName, Compare, Value) and the conditions
     * the panel makes of it; returns the rows the list shows then. */
    public static DynamicObjectCollection search(ListView list, Map<String, List<Object>> commonFilter, QFilter... filters) {
        return act(list, () -> {
            Map<String, List<Map<String, List<Object>>>> values = new HashMap<>();
            values.put("customfilter", new ArrayList<>(Collections.singletonList(commonFilter)));
            return list.search(new FilterContainerSearchClickArgs(list, values, commonFilter,
                    new ArrayList<>(Arrays.asList(filters))));
        });
    }

    /** Exports a list: the bills exported, with their entry rows, as the export plugins left them. */
    public static DynamicObject[] export(ListView list) {
        return act(list, list::export);
    }

    /** Selects rows of a list by their index. */
    public static void select(ListView list, int... rowIndexes) {
        act(list, () -> {
            list.select(rowIndexes);
            return null;
        });
    }

    /** Clicks the link of a field in a list row. */
    public static void clickLink(ListView list, int rowIndex, String fieldName) {
        act(list, () -> {
            list.clickLink(rowIndex, fieldName);
            return null;
        });
    }

    /** The text a label shows, or the field's value as text. */
    public static String text(IFormView view, String key) {
        Object control = view.getControl(key);
        if (control instanceof Label) {
            return ((Label) control).getText();
        }
        if (control instanceof RichTextEditor) {
            return ((RichTextEditor) control).getText();
        }
        if (control instanceof Container && !((Container) control).getControls().isEmpty()) {
            StringBuilder shown = new StringBuilder();
            ((Container) control).getControls().forEach(c -> shown.append(shown.length() == 0 ? "" : "\n").append(c.get("name")));
            return shown.toString();
        }
        Object value = view.getModel().getValue(key);
        return value == null ? null : view.getModel().getDataEntity().getString(key);
    }

    /** Whether a control is shown. */
    public static boolean visible(IFormView view, String key) {
        return ((FormView) view).isVisible(key);
    }

    /** The messages the form showed, oldest first. */
    public static List<String> messages(IFormView view) {
        return ((FormView) view).getMessages();
    }

    private interface Action<T> {
        T run();
    }

    private static <T> T act(IFormView view, Action<T> action) {
        FormView.beginRequest();
        try {
            return action.run();
        } catch (KDBizException e) {
            if (view == null) {
                System.out.println("error: " + e.getMessage());
            } else {
                view.showErrorNotification(e.getMessage());
            }
            return null;
        }
    }
}
