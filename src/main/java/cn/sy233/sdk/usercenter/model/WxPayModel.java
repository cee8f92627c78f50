package cn.sy233.sdk.usercenter.model;

import java.io.Serializable;

/**
 * 微信下单结果：tradeType 为 "wx"（收银台）或 "wxh5"（H5 页面 payUrl）。
 */
public class WxPayModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public String tradeType;
    public String tradeNo;
    public String payUrl;
}
