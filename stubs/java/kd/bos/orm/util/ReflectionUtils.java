// Stand-in for the platform class kd.bos.orm.util.ReflectionUtils: makes a field accessible.
package kd.bos.orm.util;

import java.lang.reflect.Field;

public class ReflectionUtils {
    public static void makeAccessible(Field field) {
        field.setAccessible(true);
    }
}
