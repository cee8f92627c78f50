/*
 * A plain record whose getters each return their field unchanged; the strings start null and the
 * ints at zero. Example of the units above: amount 1250 reads as 12.50 yuan, while pMoney 30 means
 * 30 platform coins.
 */
package cn.sy233.sdk.usercenter.model;

import java.io.Serializable;

/**
 * 一条交易记录。txTypes：1 充值，2 游戏消费，3 平台币赠送，4 余额转账；txPayType：1 微信，2 支付宝。
 * 金额单位为分，pMoney 为平台币个数。
 */
public class TransactionRecordModel implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized records readable after compatible field changes
     * instead of deriving a new one from the class.
     */
    private static final long serialVersionUID = 1L;
    public String time, txNumber, gameOrderId, gameName, itemName, itemId, txDiscount, txDesc;
    public int txTypes, txPayType;
    public int amount, txPrice, mMoney, vMoney, pMoney, yMoney, pGameMoney;

    public String getTime() { return time; }
    public String getTxNumber() { return txNumber; }
    public String getGameOrderId() { return gameOrderId; }
    public String getGameName() { return gameName; }
    public String getItemName() { return itemName; }
    public String getItemId() { return itemId; }
    public String getTxDiscount() { return txDiscount; }
    public String getTxDesc() { return txDesc; }
    public int getTxTypes() { return txTypes; }
    public int getTxPayType() { return txPayType; }
    public int getAmount() { return amount; }
    public int getTxPrice() { return txPrice; }
    public int getmMoney() { return mMoney; }
    public int getvMoney() { return vMoney; }
    public int getpMoney() { return pMoney; }
    public int getyMoney() { return yMoney; }
    public int getpGameMoney() { return pGameMoney; }
}
