// Stand-in for the platform class kd.wtc.wtbs.common.util.Tuple: a key and a value.
package kd.wtc.wtbs.common.util;

import java.io.Serializable;

public class Tuple<K, V> implements Serializable {
    private static final long serialVersionUID = 1L;
    private final K key;
    private final V value;

    public Tuple(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public static <K, V> Tuple<K, V> of(K key, V value) {
        return new Tuple<>(key, value);
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}
