/*
 * Serializable profile of the signed-in user: names, token, linked phone and QQ, balances and a
 * list of sub-accounts. Binding checks are emptiness tests on phone, uName and openIdQQ, and a
 * guest is a user with all three empty. setMoney copies balance fields from a UserBalance. The
 * current sub-account id is kept in the shared KeyValueStore under currentSubId, not in this
 * object, and saveSubAccount and getCurrentSubAccount work together through that key. Equality
 * uses uName only.
 */
package cn.sy233.sdk.usercenter.model;

import android.text.TextUtils;

import cn.sy233.KeyValueStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserInfo implements Serializable {

    /**
     * Fixed so saved instances still deserialize after compatible field changes.
     */
    private static final long serialVersionUID = 25454545454L;




    public String uName = "";//用户名
    public String uid = "";
    public String token = "";
    public String phone = "";//电话号码
    public String inroduce = "";
    public String nicknameQQ = "";
    public String openIdQQ = "";
    public String outUserId = "";
    public int balance;
    public int platformMoney;
    public int pGameMoney = 0;
    public boolean isPayPwd;//是否有支付密码
    public String disDec = "";
    public String usericon = "";
    public long lastLoginTime;
    public int disVal;
    public int pVal = 100;
    public boolean isLoginPwd;
    public String nickname = "";
    public boolean isReflash = false;
    /**
     * Null until saveSubAccount creates it; entries are matched by id.
     */
    public List<SubAccount> son;
    /**
     * Separate from getLoginType, which reads loginModel rather than this field.
     */
    public int loginType;
    /**
     * Must be set before getLoginType is called, since that method reads it without a null check.
     */
    public LoginModel loginModel;
    public int totalcoupon;


    public void unBindQQ() {
        nicknameQQ = "";
        openIdQQ = "";
    }

    public boolean isBindPhone() {
        return !TextUtils.isEmpty(phone);
    }

    public boolean isBindUser() {
        return !TextUtils.isEmpty(this.uName);
    }

    public boolean isBindQQ() {
        return !TextUtils.isEmpty(openIdQQ);
    }

    public void setMoney(UserBalance myMoney) {
        // A null balance leaves every field as it was.
        if (myMoney == null) return;
        this.balance = myMoney.vMoney;
        this.platformMoney = myMoney.pMoney;
        this.isPayPwd = myMoney.isPayPwd;
        this.disDec = myMoney.disDec;
        this.disVal = myMoney.disVal;
        this.pGameMoney = myMoney.pGameMoney;
        this.totalcoupon = myMoney.totalcoupon;
    }

    public int getLoginType() {
        return loginModel.loginType;
    }

    public boolean isGuest() {
        // True only when no username, phone or QQ is linked; a user with just a phone, for
        // example, is not a guest.
        return TextUtils.isEmpty(uName) && TextUtils.isEmpty(phone) && TextUtils.isEmpty(openIdQQ);
    }

    /**
     * 保存并设置当前子账号
     */
    public void saveSubAccount(SubAccount subAccount) {
        // The store holds the new id before the lookup below, so that lookup finds an older list
        // entry with the same id, if it is available, and its nickname carries over to the new
        // object.
        KeyValueStore.getInstance().put("currentSubId", subAccount.id);
        if (son == null) {
            son = new ArrayList<>();
        }
        SubAccount current = getCurrentSubAccount();
        if (current != null) {
            subAccount.nickname = current.nickname;
        }
        // remove relies on SubAccount.equals, which compares id only, so an old entry with this id
        // is replaced and the new object moves to the end of the list.
        son.remove(subAccount);
        son.add(subAccount);
    }

    public SubAccount getCurrentSubAccount() {
        if (son != null) {
            // Returns the first entry whose id matches the stored id and whose status is 1 or 2; a
            // matching entry with another status is skipped, giving null.
            String currentId = (String) KeyValueStore.getInstance().get("currentSubId", "");

            for (SubAccount subAccount : son) {
                if (subAccount.id.equals(currentId) && subAccount.isAvailable()) {

                    return subAccount;
                }
            }
        }

        return null;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserInfo userInfo = (UserInfo) o;

        return uName != null ? uName.equals(userInfo.uName) : userInfo.uName == null;
    }

    @Override
    public int hashCode() {
        return uName != null ? uName.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "uName='" + uName + '\'' +
                ", uid='" + uid + '\'' +
                ", token='" + token + '\'' +
                ", phone='" + phone + '\'' +
                ", inroduce='" + inroduce + '\'' +
                ", nicknameQQ='" + nicknameQQ +
                openIdQQ +
                isLoginPwd +
                ", balance=" + balance +
                ", platformMoney=" + platformMoney +
                ", pGameMoney=" + pGameMoney +
                isPayPwd +
                disDec + '\'' +
                ", usericon='" + usericon +
                disVal +
                ", pVal=" + pVal +
                ", nickname='" + nickname + '\'' +
                ", isReflash=" + isReflash +
                son +
                ", loginType=" + loginType +
                ", loginModel=" + loginModel +
                '}';
    }

    /**
     * One sub-account under the user; equality and hash use id only, which saveSubAccount relies
     * on to replace entries.
     */
    public static class SubAccount implements Serializable {

        private static final long serialVersionUID = 5555555555L;
        public boolean isDefault = false;
        public boolean isAddButton = false;
        public int status;
        public String id = "";
        public String nickname = "";
        public String token = "";
        public String roleId = "";
        public String roleName = "";
        public String roleLevel = "";
        public String zoneId = "";
        public String zoneName = "";

        /**
         * Overwrites all five role and zone fields in one call.
         */
        public void setRoleData(String roleId, String roleName, String roleLevel, String zoneId, String zoneName) {
            this.roleId = roleId;
            this.roleName = roleName;
            this.roleLevel = roleLevel;
            this.zoneId = zoneId;
            this.zoneName = zoneName;
        }

        public boolean isAvailable() {
            // Status 1 or 2 counts as usable; any other value, including the default 0, does not.
            return status == 1 || status == 2;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SubAccount that = (SubAccount) o;

            return id != null ? id.equals(that.id) : that.id == null;
        }

        @Override
        public int hashCode() {
            return id != null ? id.hashCode() : 0;
        }
    }

}
