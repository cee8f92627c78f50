package cn.sy233.sdk.usercenter.model;

import java.io.Serializable;

/**
 * The game that embeds the SDK, stored under "gameInfo" at init.
 */
public class GameInfo implements Serializable {
    public String appKey;
}
