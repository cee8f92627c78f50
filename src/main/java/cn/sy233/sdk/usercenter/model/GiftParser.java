/*
 * Gift fields default to empty strings and remain to zero, while the gifts list itself starts
 * null.
 */
package cn.sy233.sdk.usercenter.model;

import java.util.List;

/**
 * 礼包列表 (game/gifts). code 为当前子账号已领取的礼包码, 未领取时为空.
 */
public class GiftParser {
    public List<Gift> gifts;

    public static class Gift {
        public String id = "";
        public String name = "";
        public String content = "";
        public String code = "";
        public int remain;
    }
}
