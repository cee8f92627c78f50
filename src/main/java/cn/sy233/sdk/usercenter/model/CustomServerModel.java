package cn.sy233.sdk.usercenter.model;

import java.io.Serializable;

/**
 * 客服信息 (game/csinfo), 缓存在 KeyValueStore "customserver".
 */
public class CustomServerModel implements Serializable {
    public String cQQ = "";
}
