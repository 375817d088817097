/*
 * Blocks a repeated action on a mobile form when it comes within 1.5 seconds of the last accepted
 * one, keeping the last accepted time per cacheSign key in the form's page cache.
 */
package kd.wtc.wtam.formplugin.mob.busitripbill.change.common;

import kd.bos.form.IFormView;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * 移动端出差申请与变更单据公共方法类
 *
 */
public class CommonUtils {

    /**
     * 方法调用频率限制器，true不允许操作，false允许操作
     *
     * @param view      视图
     * @param cacheSign 缓存Key
     * @return true：不允许操作，否则允许操作
     */
    public static boolean setNotDoubleClick(IFormView view, String cacheSign) {
        String timeStamp = view.getPageCache().get(cacheSign);
        if (StringUtils.isNotEmpty(timeStamp)) {
            long lastTimeStamp = Long.parseLong(timeStamp); //取出上次点击的时间戳
            if (System.currentTimeMillis() - lastTimeStamp < 1500) {   // 如果本次点击的时间戳与上次的时间戳小于1.5秒，则认为是用户误操作，就终止方法的继续执行
                return true;
            }
        }
        // The timestamp is stored only when the action is allowed, so blocked clicks do not extend
        // the window. With clicks at 0, 1000 and 1600 ms, the 1000 ms click is blocked and the
        // 1600 ms click passes.
        view.getPageCache().put(cacheSign, String.valueOf(System.currentTimeMillis()));
        return false;
    }
}
