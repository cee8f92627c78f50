/*
 * Callbacks a caller implements to learn of login success, logout and login failure.
 */
package cn.sy233.sdk.sdkcallback;

public interface ILoginCallback {
    /**
     * 登录回调
     *
     * @param jsonObject 登录成功后返回的对象
     */
    void loginSuccess(String jsonObject);

    /**
     * 用户登出回调
     */
    void onLogout();

    void loginError(int code, String msg);
}
