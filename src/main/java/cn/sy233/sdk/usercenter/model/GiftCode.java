/*
 * Pairs a gift's id with its received code; both default empty.
 */
package cn.sy233.sdk.usercenter.model;

/**
 * 领取礼包的结果 (game/giftreceive).
 */
public class GiftCode {
    public String giftId = "";
    public String code = "";
}
