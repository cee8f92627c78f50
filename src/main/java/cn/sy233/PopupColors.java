/*
 * Opaque ARGB colours. The fields are not final, so they can be changed at run time before a popup
 * is built.
 */
package cn.sy233;

/**
 * 代码生成的弹窗 (充值, 礼包) 的颜色.
 */
public class PopupColors {
    public static int titleTextColor = 0xFF333333;
    public static int lightColor = 0xFFFFFFFF;
    public static int primaryColor = 0xFF1E88E5;
    public static int secondaryTextColor = 0xFF999999;
}
