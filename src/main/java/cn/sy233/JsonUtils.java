package cn.sy233;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class JsonUtils {

    /**
     * json str ->> List<T>
     * @param cls class type
     */
    public static final <T> List<T> parseArray(String str, Class<T> cls){
        return JSON.parseArray(str, cls);
    }

    /**
     * json str ->> T obj
     * @param cls class type
     */
    public static final <T> T parseObject(String str, Class<T> cls){
        if(TextUtils.isEmpty(str)) return null;
        return JSON.parseObject(str, cls);
    }

    public static final Object parseObject2(String str, Class cls){
       return JSON.parseObject(str, cls);
    }
}
