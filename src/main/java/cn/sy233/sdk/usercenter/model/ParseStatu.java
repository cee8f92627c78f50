package cn.sy233.sdk.usercenter.model;

/**
 * 订单状态：1 等待支付，2 已支付，3 支付失败。
 */
public class ParseStatu {
    public int status;
}
