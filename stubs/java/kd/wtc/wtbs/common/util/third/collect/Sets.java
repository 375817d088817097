// Stand-in for the platform class kd.wtc.wtbs.common.util.third.collect.Sets: creates sets.
package kd.wtc.wtbs.common.util.third.collect;

import java.util.Arrays;
import java.util.HashSet;

public class Sets {
    @SafeVarargs
    public static <E> HashSet<E> newHashSet(E... items) {
        return new HashSet<>(Arrays.asList(items));
    }

    public static <E> HashSet<E> newHashSetWithExpectedSize(int size) {
        return new HashSet<>(Math.max(16, size * 2));
    }
}
