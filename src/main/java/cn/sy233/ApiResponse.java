/*
 * Holds one server reply. parse reads the reply's message, data and code entries from JSON,
 * decrypts the data when present, and converts the resulting text into a list or a single object
 * of the requested class.
 */
package cn.sy233;

import android.text.TextUtils;

import org.json.JSONObject;

public class ApiResponse {

    public static final String EMPTY = "";

    public int code ;
    public int defaultCode ;
    public String message = EMPTY;
    public Object data ;
    public String rawData = EMPTY;
    public String json = EMPTY;

    public String sign ;

    /**
     * 自动将data转为指定类型，主要分为List以及对象类型
     */
    public void parse(String json, Class cls){
        this.json = json;
        // code falls back to defaultCode for empty input, and a missing reCode yields 0.
        code = defaultCode;
        if(TextUtils.isEmpty(json)){
            return;
        }

        try {
            JSONObject obj = new JSONObject(json);
            message = obj.optString("reMsg");
            rawData = obj.optString("data");
            if(!TextUtils.isEmpty(rawData)) {
                sign = obj.optString("sign");
                // data 使用由 sign 派生的密钥加密
                String key = new String(CipherUtil.deriveKey(Encoder.decode(sign), Encoder.decode(EMPTY)));
                rawData = new String(CipherKeyProvider.decrypt(Encoder.decode(rawData), key.getBytes()));
            }
            code = obj.optInt("reCode");
            Logger.log(rawData);
            if(cls == null) return;
            // A JSON array becomes a List. When that fails, the text is parsed as one object, and
            // data keeps its old value if both attempts fail.
            try {
                data = JsonUtils.parseArray(rawData, cls);
            }catch (Exception e1){
                try {
                    data = JsonUtils.parseObject(rawData, cls);
                }catch (Exception e2){
                    e1.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Bad JSON or a failed decryption ends here with code 1000, and rawData may still hold
            // the undecrypted text.
            code = 1000;
            message = EMPTY;
        }
    }
}
