/*
 * Builds an ordered map from column name to ColumnInfo by walking a class and its superclasses,
 * keeping only instance, non-transient fields that carry the xUtils Column annotation and whose
 * type SupportedTypes accepts.
 */
package cn.sy233;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.xutils.db.annotation.Column;

final class ColumnScanner {
    private ColumnScanner() {}

    /**
     * Returns a fresh map on each call, and insertion order puts the class's own columns before
     * inherited ones.
     */
    static synchronized LinkedHashMap<String, ColumnInfo> getColumns(Class<?> cls) {
        LinkedHashMap<String, ColumnInfo> map = new LinkedHashMap<>();
            collectColumns(cls, map);
        return map;
    }

    private static void collectColumns(Class<?> cls, HashMap<String, ColumnInfo> map) {
        if (Object.class.equals(cls)) {
            return;
        }
        try {
            Field[] fields = cls.getDeclaredFields();
            for (Field field : fields) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) {
                    continue;
                }
                Column column = field.getAnnotation(Column.class);
                if (column == null) {
                    continue;
                }
                Class<?> fieldType = field.getType();
                if (SupportedTypes.isSupported(fieldType)) {
                    ColumnInfo columnInfo = new ColumnInfo(cls, field, column);
                    // Subclasses are scanned first, so a same-named column in a superclass is
                    // ignored rather than overwriting it.
                    if (!map.containsKey(columnInfo.getName())) {
                        map.put(columnInfo.getName(), columnInfo);
                    }
                }
            }
            collectColumns(cls.getSuperclass(), map);
        } catch (Throwable tr) {
            Logger.log(tr.getMessage(), tr);
        }
    }
}
