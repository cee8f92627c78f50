/*
 * Turns an object into a key-value map of its public fields, or into a JSON string through
 * fastjson.
 */
package cn.sy233;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

public class ObjectConverter {
    /**
     * obj 转换成 键值对
     */
    public static final HashMap<String, Object> toMap(Object obj) {
        if(obj == null) return null;
        HashMap<String, Object> returnMap = new HashMap<String, Object>();
        // Only public fields are read, inherited ones included. Static fields, null values, values
        // whose text is empty and ApiResponse values are skipped, and each kept value is stored as
        // its toString text.
        Field[] fields = obj.getClass().getFields();
        try {
            for (Field f : fields) {
                final String key = f.getName();
                final int fm = f.getModifiers();
                if(Modifier.isStatic(fm)) continue;
                if(f.get(obj) == null || f.get(obj).toString().length() == 0) continue;
                if (f.get(obj).getClass() == ApiResponse.class){
                    continue;
                }
                returnMap.put(key, f.get(obj).toString());
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return returnMap;
    }

    /**
     * obj ->> json
     */
    public static final String toJson(Object obj){
        return JSON.toJSONString(obj);
    }
}
