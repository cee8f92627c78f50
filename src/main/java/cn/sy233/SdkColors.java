/*
 * ARGB constants. The background is black with alpha 0x80, about half transparent, and the text
 * colour is opaque.
 */
package cn.sy233;

/**
 * SDK 对话框的公共颜色.
 */
public class SdkColors {
    /** 最底层对话框的窗口背景 */
    public static final int DIALOG_BACKGROUND = 0x80000000;
    public static final int TEXT_COLOR = 0xFF333333;
}
