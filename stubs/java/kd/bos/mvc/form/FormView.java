// Stand-in for the platform class kd.bos.mvc.form.FormView: an open form; it creates its plugins and model and fires their events in the platform's order.
package kd.bos.mvc.form;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.DataJson;
import kd.bos.standin.Metadata;
import kd.bos.standin.Store;

public class FormView implements IFormView {
    private static final Map<String, FormView> PAGES = new LinkedHashMap<>();
    private static final AtomicLong PAGE_IDS = new AtomicLong();
    private static FormView lastOpened;
    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.control.", "kd.bos.form.container.",
        "kd.bos.form.field.", "kd.bos.ext.form.control.", "kd.bos.form.cardentry.", "kd.bos.list."};

    protected FormShowParameter parameter;
    protected final List<IFormPlugin> plugins = new ArrayList<>();
    protected AbstractFormDataModel model;
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final Map<String, String> cache = new LinkedHashMap<>();
    private final List<String> messages = new ArrayList<>();
    private final List<String> customControls = new ArrayList<>();
    private final Map<String, int[]> entrySelection = new HashMap<>();
    private final Deque<Object[]> confirms = new ArrayDeque<>();
    private Object returnData;
    private boolean closed;
    private FormOperate lastOperate;

    /** Opens a form: plugins and model are created and hear setView, initialize, registerListener,
     * preOpenForm (a cancel stops here), afterCreateNewData or afterLoadData, beforeBindData (no change events
     * until here), afterBindData. */
    public static FormView open(FormShowParameter parameter, FormView parent) {
        FormView view = parameter instanceof ListShowParameter ? new ListView() : new FormView();
        view.parameter = parameter;
        if (parent != null && parameter.getParentPageId() == null) {
            parameter.setParentPageId(parent.getPageId());
        }
        if (parameter.getPageId() == null) {
            parameter.setPageId("page" + PAGE_IDS.incrementAndGet());
        }
        // the platform hands custom params to the page serialized: maps and rows arrive as JSON objects
        for (Map.Entry<String, Object> param : parameter.getCustomParams().entrySet()) {
            if (param.getValue() instanceof Map || param.getValue() instanceof DynamicObject) {
                param.setValue(DataJson.tree(param.getValue()));
            }
        }
        view.model = new AbstractFormDataModel(Metadata.entityOf(view.definitionId())) {
        };
        for (String className : Metadata.plugins(view.definitionId(), view.pluginSection())) {
            try {
                view.plugins.add((IFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("plugin " + className, e);
            }
        }
        for (IFormPlugin plugin : view.plugins) {
            plugin.setView(view);
            view.model.addDataModelListener(plugin);
        }
        view.fire(IFormPlugin::initialize);
        view.fire(p -> p.registerListener(new EventObject(view)));
        PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(view, parameter);
        view.fire(p -> p.preOpenForm(preOpen));
        if (preOpen.isCancel()) {
            FormView target = parent != null ? parent : view;
            if (preOpen.getCancelMessage() != null) {
                target.showTipNotification(preOpen.getCancelMessage());
            }
            return null;
        }
        PAGES.put(view.getPageId(), view);
        lastOpened = view;
        // values set while the data is created, loaded and bound fire no change events
        view.model.beginInit();
        try {
            view.loadData();
            view.fire(p -> p.beforeBindData(new EventObject(view)));
        } finally {
            view.model.endInit();
        }
        view.fire(p -> p.afterBindData(new EventObject(view)));
        return view;
    }

    /** The definition the form is read from. */
    protected String definitionId() {
        return parameter.getFormId();
    }

    /** The section of the definition that lists the plugins, or null for the form's own. */
    protected String pluginSection() {
        return null;
    }

    /** Creates or loads the form's data. */
    protected void loadData() {
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        if (pk != null && !Long.valueOf(0L).equals(pk) && !"".equals(pk)) {
            model.load(pk);
        } else {
            model.createNewData();
        }
    }

    /**
     * Starts a person's request on every open form: as the platform creates plugins anew for each request, every
     * plugin's fields go back to the values of a new instance (the view it is bound to stays).
     */
    public static void beginRequest() {
        for (FormView view : new ArrayList<>(PAGES.values())) {
            for (IFormPlugin plugin : view.plugins) {
                renew(plugin);
            }
        }
    }

    private static void renew(IFormPlugin plugin) {
        try {
            Object fresh = plugin.getClass().getDeclaredConstructor().newInstance();
            for (Class<?> type = plugin.getClass(); type != null && type.getName().startsWith("kd.wtc."); type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(plugin, field.get(fresh));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("plugin " + plugin.getClass().getName(), e);
        }
    }

    /** The form opened last, by the runner or by a plugin. */
    public static FormView getLastOpened() {
        return lastOpened;
    }

    protected void fire(Consumer<IFormPlugin> event) {
        for (IFormPlugin plugin : new ArrayList<>(plugins)) {
            event.accept(plugin);
        }
    }

    /** Fires an event to the plugins of this class, or to all when the class is null. */
    protected void fireTo(String className, Consumer<IFormPlugin> event) {
        for (IFormPlugin plugin : new ArrayList<>(plugins)) {
            if (className == null || plugin.getClass().getName().equals(className)) {
                event.accept(plugin);
            }
        }
    }

    public List<IFormPlugin> getPlugins() {
        return plugins;
    }

    public boolean isClosed() {
        return closed;
    }

    public List<String> getMessages() {
        return messages;
    }

    public boolean isVisible(String key) {
        JSONObject def = Metadata.control(definitionId(), key);
        if (def != null && def.getString("parent") != null && !isVisible(def.getString("parent"))) {
            return false;
        }
        Boolean shown = visible.get(key);
        if (shown != null) {
            return shown;
        }
        return def == null || def.getBoolean("visible") == null || def.getBoolean("visible");
    }

    public boolean isEnable(String key) {
        return enabled.getOrDefault(key, Boolean.TRUE);
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public String getEntityId() {
        return Metadata.entityOf(definitionId());
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        if (key == null) {
            return null;
        }
        Control control = controls.get(key);
        if (control == null) {
            control = createControl(key);
            if (control == null) {
                OnGetControlArgs args = new OnGetControlArgs(this, key);
                fire(p -> p.onGetControl(args));
                control = args.getControl();
                if (control != null && control.getView() == null) {
                    control.bind(this, key, null);
                }
            }
            if (control != null) {
                controls.put(key, control);
            }
        }
        return (T) control;
    }

    /** The control of the type the definition gives; a field without definition gets its field editor. */
    protected Control createControl(String key) {
        JSONObject def = Metadata.control(definitionId(), key);
        String type = def == null ? null : def.getString("type");
        if (type == null) {
            DynamicProperty property = model.getDataEntityType().getProperty(key);
            if (property == null) {
                return null;
            }
            type = property instanceof BasedataProp ? "BasedataEdit" : property instanceof EntryProp ? "EntryGrid" : "FieldEdit";
        }
        Control control = newControl(type);
        control.bind(this, key, def);
        return control;
    }

    private static Control newControl(String type) {
        List<String> names = new ArrayList<>();
        if (type.contains(".")) {
            names.add(type);
        }
        for (String pkg : CONTROL_PACKAGES) {
            names.add(pkg + type);
        }
        for (String name : names) {
            try {
                return (Control) Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                // try the next package
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e);
            }
        }
        return new Control();
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                cache.put(key, value);
            }

            @Override
            public void remove(String key) {
                cache.remove(key);
            }
        };
    }

    @Override
    public IFormView getParentView() {
        String parentPageId = parameter.getParentPageId();
        return parentPageId == null ? null : PAGES.get(parentPageId);
    }

    @Override
    public IFormView getView(String pageId) {
        return PAGES.get(pageId);
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        // Returns the same registered view as getView, with its plugins. The platform's
        // getViewNoPlugin gives the page's view without creating its plugins.
        return PAGES.get(pageId);
    }

    @Override
    public void showForm(FormShowParameter showParameter) {
        open(showParameter, this);
    }

    /** Selects rows of an entry grid (by index), as a person does before an entry operation. */
    public void selectEntryRows(String entryKey, int... rowIndexes) {
        entrySelection.put(entryKey, rowIndexes.clone());
    }

    public int[] getSelectedEntryRows(String entryKey) {
        return entrySelection.getOrDefault(entryKey, new int[0]);
    }

    private JSONObject operationDefinition(String operateKey) {
        JSONObject form = Metadata.form(definitionId());
        JSONObject operations = form == null ? null : form.getJSONObject("operations");
        return operations == null ? null : operations.getJSONObject(operateKey);
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        FormOperate operate = Arrays.asList("save", "submit", "unsubmit", "audit", "delete", "refresh")
                .contains(operateKey) || operationDefinition(operateKey) != null
                ? new FormOperate(this, operateKey) : new Donothing(this, operateKey);
        lastOperate = operate;
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        fire(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            OperationResult cancelled = new OperationResult();
            cancelled.setSuccess(false);
            return cancelled;
        }
        OperationResult result = new OperationResult();
        try {
            doOperation(operateKey, result);
        } catch (KDBizException e) {
            result.addErrorInfo(e.getMessage());
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey, result);
        fire(p -> p.afterDoOperation(after));
        return result;
    }

    /** The operation run last (or running now), with the entity it ran on. */
    public FormOperate getLastOperate() {
        return lastOperate;
    }

    /** The operation itself: save, submit, unsubmit, audit, delete and refresh touch the data; others do nothing. */
    protected void doOperation(String operateKey, OperationResult result) {
        String status = null;
        switch (operateKey) {
            case "submit":
                status = "B";
                break;
            case "unsubmit":
                status = "A";
                break;
            case "audit":
                status = "C";
                break;
            case "save":
                break;
            case "delete":
                result.getSuccessPkIds().add(model.getDataEntity().getPkValue());
                Store.delete(model.getEntityName(), Collections.singleton(model.getDataEntity().getPkValue()));
                return;
            case "refresh":
                if (model.isStored()) {
                    model.load(model.getDataEntity().getPkValue());
                    fire(p -> p.afterBindData(new EventObject(this)));
                } else {
                    model.createNewData();
                    fire(p -> p.beforeBindData(new EventObject(this)));
                    fire(p -> p.afterBindData(new EventObject(this)));
                }
                return;
            default:
                JSONObject definition = operationDefinition(operateKey);
                if (definition != null && "newentry".equals(definition.getString("type"))) {
                    model.createNewEntryRow(definition.getString("entry"));
                }
                if (definition != null && "deleteentry".equals(definition.getString("type"))) {
                    String entry = definition.getString("entry");
                    int[] rows = getSelectedEntryRows(entry);
                    entrySelection.remove(entry);
                    if (rows.length > 0) {
                        model.deleteEntryRows(entry, rows);
                    }
                }
                return;
        }
        if (status != null && model.getDataEntity().containsProperty("billstatus")) {
            model.getDataEntity().set("billstatus", status);
        }
        result.getSuccessPkIds().add(model.save());
        if (parameter.getStatus() == OperationStatus.ADDNEW) {
            parameter.setStatus(OperationStatus.EDIT);
        }
        if (parameter instanceof BillShowParameter) {
            ((BillShowParameter) parameter).setPkId(model.getDataEntity().getPkValue());
        }
    }

    @Override
    public void setVisible(Boolean shown, String... keys) {
        for (String key : keys) {
            visible.put(key, shown);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int rowIndex, String... keys) {
        for (String key : keys) {
            enabled.put(key + "#" + rowIndex, enable);
        }
    }

    @Override
    public void setStatus(OperationStatus status) {
        parameter.setStatus(status);
    }

    /**
     * An empty body: in the platform, updateView sends the control's current value and state to
     * the client. Here nothing is sent, and no state of this view changes.
     */
    @Override
    public void updateView(String key) {
    }

    /**
     * An empty body: in the platform, sendFormAction passes the actions queued on the given view
     * to its client so they take effect on that page. Here nothing is sent.
     */
    @Override
    public void sendFormAction(IFormView view) {
    }

    /**
     * An empty body: the platform writes the show parameter back to the page cache so later
     * requests see changes made to it. Here the same parameter object stays on the view, so its
     * changes are seen without this call.
     */
    @Override
    public void cacheFormShowParameter() {
    }

    /**
     * Both arguments are ignored. The platform sends the control's new metadata to the client, but
     * here neither the control nor getCustomControls changes.
     */
    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
    }

    @Override
    public void addCustomControls(String... keys) {
        customControls.addAll(Arrays.asList(keys));
    }

    /** The keys of the controls a plugin added at run time. */
    public List<String> getCustomControls() {
        return customControls;
    }

    private void show(String kind, String message) {
        messages.add(message);
        // Notifications are kept in messages and printed to standard output, not shown on a client
        // as the platform does.
        System.out.println("[" + parameter.getFormId() + "] " + kind + ": " + message);
    }

    @Override
    public void showTipNotification(String message) {
        show("tip", message);
    }

    @Override
    public void showErrorNotification(String message) {
        show("error", message);
    }

    @Override
    public void showSuccessNotification(String message) {
        show("success", message);
    }

    @Override
    public void showOperationResult(OperationResult result) {
        show(result.isSuccess() ? "success" : "error", String.valueOf(result.getMessage()));
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(message, null, options, ConfirmTypes.Default, listener, null, null);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
                            ConfirmCallBackListener listener, Map<Integer, String> btnNames) {
        showConfirm(message, detail, options, types, listener, btnNames, null);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
                            ConfirmCallBackListener listener, Map<Integer, String> btnNames, String customValue) {
        // Only the listener and custom value are kept: detail, options, types and button names are
        // ignored, while the platform shows them in the client's message box. The answer comes
        // only when answerConfirm is called. Because push puts the entry at the head and poll
        // takes from the head, the confirm shown most recently is answered first.
        confirms.push(new Object[]{listener, customValue});
        show("confirm", message);
    }

    /** Answers the confirm shown last: its plugin hears confirmCallBack with the callback id. */
    public void answerConfirm(MessageBoxResult result) {
        Object[] confirm = confirms.poll();
        if (confirm == null) {
            throw new IllegalStateException("no confirm is open on " + parameter.getFormId());
        }
        ConfirmCallBackListener listener = (ConfirmCallBackListener) confirm[0];
        String callBackId = listener == null ? null : listener.getCallBackId();
        MessageBoxClosedEvent event = new MessageBoxClosedEvent(this, callBackId, result, (String) confirm[1]);
        fireTo(listener == null ? null : listener.getClassName(), p -> p.confirmCallBack(event));
    }

    @Override
    public Object getReturnData() {
        return returnData;
    }

    @Override
    public void setReturnData(Object returnData) {
        this.returnData = returnData;
    }

    @Override
    public void returnDataToParent(Object returnData) {
        this.returnData = returnData;
    }

    /** Closes the form: beforeClosed (may cancel), pageRelease, then the parent's closedCallBack. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        BeforeClosedEvent before = new BeforeClosedEvent(this);
        fire(p -> p.beforeClosed(before));
        if (before.isCancel()) {
            return;
        }
        fire(p -> p.pageRelease(new EventObject(this)));
        closed = true;
        FormView parent = (FormView) getParentView();
        PAGES.remove(getPageId());
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (parent != null && callBack != null) {
            ClosedCallBackEvent event = new ClosedCallBackEvent(parent, callBack.getActionId(), returnData);
            parent.fireTo(callBack.getClassName(), p -> p.closedCallBack(event));
        }
    }
}
