package cn.sy233.sdk.usercenter.model;

import java.io.Serializable;

/**
 * 用户中心菜单项 (user/sdkmenu). id: 1 资讯, 2 钱包, 3 礼包, 4 账号安全, 5 加速, 其他打开 url.
 */
public class MenuItem implements Serializable {
    public int id;
    public String name = "";
    public String url = "";
    public boolean iscanguest;
}
