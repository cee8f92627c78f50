/*
 * Holds a reply's transaction records as one list, starting null.
 */
package cn.sy233.sdk.usercenter.model;

import java.util.List;

public class TransactionRecordParse {
    public List<TransactionRecordModel> itemList;
}
