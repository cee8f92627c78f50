/*
 * Maps server error codes to Chinese user messages. getMessage parses a JSON error body, and
 * getMessageForCode reads its code and message entries and replaces the message for codes it
 * knows. Codes listed with an empty text clear the server's message, while any code not in the
 * switch passes the server message through unchanged.
 */
package cn.sy233;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorCodes {
    /**
     * 404 is also the code ResponseCallback reports when a request fails without a response.
     */
    public static final int CODE_NOT_FOUND = 404;
    public static final int CODE_UNKNOWN_SERVER_ERROR = 700; // 后台异常报错
    public static final int CODE_EMPTY_PARAM = 701; // 参数为空
    public static final int CODE_702 = 702;
    public static final int CODE_EMAIL_EMPTY = 721;
    public static final int CODE_EMAIL_INVALID = 722;
    public static final int CODE_EMAIL_EXISTS = 723;
    public static final int CODE_731 = 731;
    public static final int CODE_741 = 741;
    public static final int CODE_API_NOT_FOUND = 1001; // 用户调用的服务API入口不存在
    public static final int CODE_NO_PERMISSION = 1002;
    public static final int CODE_1003 = 1003;
    public static final int CODE_1011 = 1011;
    public static final int CODE_1012 = 1012;
    public static final int CODE_PASSWORD_MISMATCH = 1013; // 用户名／密码不匹配
    public static final int CODE_1101 = 1101;
    public static final int CODE_1102 = 1102;
    public static final int CODE_CAPTCHA_USED = 1103; // 验证码已经被使用
    public static final int CODE_1104 = 1104;
    public static final int CODE_1105 = 1105;
    public static final int CODE_CAPTCHA_TOO_FREQUENT = 1106; // 在过去60秒曾经发送过验证码
    public static final int CODE_2001 = 2001;

    /**
     * Returns an empty string when json cannot be parsed as a JSON object; the exception is only
     * printed.
     */
    public static String getMessage(String json) {
        String msg = "";
        try {
            JSONObject obj = new JSONObject(json);
            msg = getMessageForCode(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    private static String getMessageForCode(JSONObject obj) {
        // optInt gives 0 for a missing or non-numeric code, and 0 matches no case, so the message
        // entry is returned as is.
        int code = obj.optInt("code");
        String msg = obj.optString("message");
        switch (code) {
            case CODE_UNKNOWN_SERVER_ERROR:
                msg = "后台未知异常错误";
                break;
            case CODE_EMPTY_PARAM:
                msg = "传入参数为空";
                break;
            // For 702 and the other codes with empty text, the result is empty even when the
            // server sent a message.
            case CODE_702:
                msg = "";
                break;
            case CODE_EMAIL_EMPTY:
                msg = "邮件地址为空";
                break;
            case CODE_EMAIL_INVALID:
                msg = "邮件地址不合规范";
                break;
            case CODE_EMAIL_EXISTS:
                msg = "邮件地址已经存在";
                break;
            case CODE_731:
                msg = "";
                break;
            case CODE_741:
                msg = "";
                break;
            // 404 falls in the same group, so an error body with code 404 yields an empty message.
            case CODE_NOT_FOUND:
                msg = "";
                break;
            case CODE_API_NOT_FOUND:
                msg = "用户调用的服务API入口不存在";
                break;
            case CODE_NO_PERMISSION:
                msg = "用户没有权限调用指定的API服务";
                break;
            case CODE_1003:
                msg = "";
                break;
            case CODE_1011:
                msg = "";
                break;
            case CODE_1012:
                msg = "";
                break;
            case CODE_PASSWORD_MISMATCH:
                msg = "用户名／密码不匹配";
                break;
            case CODE_1101:
                msg = "";
                break;
            case CODE_1102:
                msg = "";
                break;
            case CODE_CAPTCHA_USED:
                msg = "验证码已经被使用";
                break;
            case CODE_1104:
                msg = "";
                break;
            case CODE_1105:
                msg = "";
                break;
            // Example: a body with code 1106 yields the 60-second captcha message whatever its
            // message entry says.
            case CODE_CAPTCHA_TOO_FREQUENT:
                msg = "在过去60秒曾经发送过验证码";
                break;
            case CODE_2001:
                msg = "";
                break;
        }
        return msg;
    }
}
