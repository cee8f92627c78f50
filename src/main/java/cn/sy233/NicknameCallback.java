/*
 * Applies a nickname change locally only after the server accepts it, then notifies the listener
 * registered under successTag.
 */
package cn.sy233;

import cn.sy233.sdk.usercenter.model.UserInfo;

class NicknameCallback implements ApiCallback {
    final AccountManager accountManager;
    final String eventTag;
    final String callbackKey;
    final UserInfo.SubAccount subAccount;
    final String nickname;
    final String successTag;

    NicknameCallback(AccountManager accountManager, String eventTag, String callbackKey, UserInfo.SubAccount subAccount, String nickname, String successTag) {
        this.accountManager = accountManager;
        this.eventTag = eventTag;
        this.callbackKey = callbackKey;
        this.subAccount = subAccount;
        this.nickname = nickname;
        this.successTag = successTag;
    }

    @Override
    public void onFailure(int code, String msg) {
        // On failure the sub-account's nickname is left unchanged, and the code and message go to
        // eventTag.
        CallbackDispatcher.getInstance().dispatch(this.eventTag, this.callbackKey, true, code, msg);
    }

    @Override
    public void onSuccess(int code, ApiResponse resp) {
        // The name is set on the in-memory sub-account first so that updateSubAccountNickname
        // stores the new name. The success event carries no payload.
        this.subAccount.nickname = this.nickname;
        this.accountManager.updateSubAccountNickname(this.subAccount);
        CallbackDispatcher.getInstance().dispatch(this.successTag, this.callbackKey, true);
    }
}
