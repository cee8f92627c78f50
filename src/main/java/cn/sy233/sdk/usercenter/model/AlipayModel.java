package cn.sy233.sdk.usercenter.model;

/**
 * 支付宝下单结果：responseBody 是交给 PayTask.payV2 的订单串。
 */
public class AlipayModel {
    public String responseBody = "";
    public String tradeNo = "";
}
