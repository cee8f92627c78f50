/*
 * Example: vMoney 1050 reads as 10.50 yuan; disDec defaults empty, the ints to zero.
 */
package cn.sy233.sdk.usercenter.model;

/**
 * 余额查询（/sdk/user/balance）的结果，金额单位为分，pMoney 为平台币个数。
 */
public class UserBalance {
    public int vMoney;
    public int pMoney;
    public int disVal;
    public int pGameMoney;
    public int totalcoupon;
    public boolean isPayPwd;
    public String disDec = "";
}
