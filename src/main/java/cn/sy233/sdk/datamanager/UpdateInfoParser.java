package cn.sy233.sdk.datamanager;

/**
 * Reply of the update check: an offer for the game, for the SDK plugin, or neither.
 */
public class UpdateInfoParser {
    public UpdateInfo game;
    public UpdateInfo sdk;
}
