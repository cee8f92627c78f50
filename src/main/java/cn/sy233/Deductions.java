/*
 * Holds the deduction choice for one purchase: flags for which sources are on, and the amount
 * taken from each. clone makes a field copy, and since all fields are primitives the copy is
 * independent.
 */
package cn.sy233;

public class Deductions {
    /**
     * 一次购买的抵扣选择：余额、专属币按分计，平台币按个数计。
     */
    public static class DeductionState implements Cloneable {
        public boolean balanceEnabled;
        public boolean platformEnabled;
        public boolean privateMoneyEnabled;
        public long balanceValue;
        public long privateMoneyValue;
        public int platformValue;

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }
}
