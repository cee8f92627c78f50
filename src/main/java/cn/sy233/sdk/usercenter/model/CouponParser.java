/*
 * Holds a reply's coupons as one list; it starts null.
 */
package cn.sy233.sdk.usercenter.model;

import java.util.List;

public class CouponParser {
    public List<CouponModel> couponList;
}
