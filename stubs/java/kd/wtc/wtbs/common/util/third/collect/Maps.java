// Stand-in for the platform class kd.wtc.wtbs.common.util.third.collect.Maps: creates maps.
package kd.wtc.wtbs.common.util.third.collect;

import java.util.HashMap;

public class Maps {
    public static <K, V> HashMap<K, V> newHashMap() {
        return new HashMap<>();
    }

    public static <K, V> HashMap<K, V> newHashMapWithExpectedSize(int size) {
        return new HashMap<>(Math.max(16, size * 2));
    }
}
