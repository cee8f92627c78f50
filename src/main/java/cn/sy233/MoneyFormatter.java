/*
 * BigDecimal.valueOf(fen, 2) shifts the point two places and keeps the sign, so -5 gives "-0.05".
 */
package cn.sy233;

import java.math.BigDecimal;

/**
 * 金额显示：分转元，保留两位小数，例如 1500 → "15.00"。
 */
public class MoneyFormatter {
    public static String format(long fen) {
        return BigDecimal.valueOf(fen, 2).toPlainString();
    }
}
