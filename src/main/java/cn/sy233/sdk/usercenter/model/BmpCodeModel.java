package cn.sy233.sdk.usercenter.model;

/**
 * Reply of /sdk/user/captcha.
 */
public class BmpCodeModel {
    public String captchaId;
}
