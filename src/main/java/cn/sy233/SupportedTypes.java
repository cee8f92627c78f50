/*
 * contains uses Class.equals, so primitives and their wrappers differ: int.class is supported,
 * while Integer.class is not.
 */
package cn.sy233;

import java.util.Arrays;
import java.util.List;

/**
 * Field types a table column can hold.
 */
final class SupportedTypes {
    private static final List<Class<?>> TYPES = Arrays.<Class<?>>asList(String.class, int.class, long.class, boolean.class);

    private SupportedTypes() {}

    static boolean isSupported(Class<?> type) {
        return TYPES.contains(type);
    }
}
