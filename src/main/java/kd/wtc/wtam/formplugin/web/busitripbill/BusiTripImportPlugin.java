/*
 * Imports business trip bills in forced batch mode. Before the base setContext runs, it reads the
 * import context's private "view" field by reflection, disables two radio fields and records the
 * app id as the "appid" option.
 */
package kd.wtc.wtam.formplugin.web.busitripbill;

import java.lang.reflect.Field;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.ReflectionUtils;

/**
 * 出差单导入
 */
public class BusiTripImportPlugin extends BatchImportPlugin {
    private static final Log LOG = LogFactory.getLog(BusiTripImportPlugin.class);

    @Override
    public BatchImportPlugin setContext(RequestContext rc, ImportContext ctx, List<String> startArgs) {
        try {
            Field view = ctx.getClass().getDeclaredField("view");
            ReflectionUtils.makeAccessible(view);
            IFormView formView = (IFormView) view.get(ctx);
            // 下拉单选框字段，先做处理 不可编辑
            formView.setEnable(Boolean.FALSE, "radiofield1", "radiofield2");
            ctx.addOption("appid", ctx.getAppId());
        } catch (NoSuchFieldException | IllegalAccessException e) {
            LOG.error("BusiTripImportPlugin setContext error={}", e.getMessage());
        }
        return super.setContext(rc, ctx, startArgs);
    }

    /**
     * Always returns true, so every import runs in batch mode.
     */
    protected boolean isForceBatch() {
        return true;
    }
}
