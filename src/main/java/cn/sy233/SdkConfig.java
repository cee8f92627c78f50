/*
 * Fixed choices for the charge page. The array reference is final, but its items can still be
 * changed.
 */
package cn.sy233;

public class SdkConfig {
    /** 充值页的预设金额（元），每项不超过 4 个字符（输入框限长 4）。 */
    public static final String[] CHARGE_AMOUNTS = {"10", "30", "50", "100", "300", "500"};
}
