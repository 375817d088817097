// Stand-in for the platform class kd.wtc.wtbs.common.util.third.collect.Lists: creates lists.
package kd.wtc.wtbs.common.util.third.collect;

import java.util.ArrayList;
import java.util.Arrays;

public class Lists {
    @SafeVarargs
    public static <E> ArrayList<E> newArrayList(E... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    public static <E> ArrayList<E> newArrayListWithExpectedSize(int size) {
        return new ArrayList<>(size);
    }
}
