// Stand-in for the platform class kd.wtc.wtbs.business.util.WTCPermUtils: permission checks between pages.
package kd.wtc.wtbs.business.util;

import kd.bos.form.IFormView;

public class WTCPermUtils {
    /**
     * Whether the user's rights behind the list page differ from those of the page acting for it. Permissions are
     * not rebuilt: the signed-in user holds the same rights on every open page, so they never differ.
     */
    public static boolean isViewAuthChanged(IFormView listView, IFormView view) {
        return false;
    }
}
