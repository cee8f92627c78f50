/*
 * Carries a bulletin's title and text, empty by default, plus showCount starting at zero.
 */
package cn.sy233.sdk.usercenter.model;

import java.io.Serializable;

/**
 * 游戏公告 (user3rd/popgamemsg).
 */
public class BulletinModel implements Serializable {
    public String newsName = "";
    public String newsContents = "";
    public int showCount;
}
