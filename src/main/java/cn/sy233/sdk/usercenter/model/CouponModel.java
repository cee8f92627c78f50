/*
 * Example: money 500 with limitMoney 3000 means 5.00 off, from a 30.00 order.
 */
package cn.sy233.sdk.usercenter.model;

/**
 * 优惠券，金额单位为分。limitMoney 为 0 表示无门槛；isNull 只在客户端表示"不使用优惠券"。
 */
public class CouponModel {
    public String id = "";
    public int money;
    public int limitMoney;
    public String expireTime = "";
    public boolean isNull;
}
