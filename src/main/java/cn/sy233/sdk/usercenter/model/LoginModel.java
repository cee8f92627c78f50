/*
 * Serializable login record for phone, username, QQ or guest accounts, keeping the password in
 * encrypted, encoded form. setPwd either stores a value already in that form or encrypts and
 * encodes plain text; getPwd decodes and decrypts it back. Equality and hash use only uName and
 * openId.
 */
package cn.sy233.sdk.usercenter.model;

import android.text.TextUtils;

import cn.sy233.CipherKeyProvider;
import cn.sy233.Encoder;

import java.io.Serializable;

@SuppressWarnings("unused")
public class LoginModel implements Serializable {

    public String uName = "";
    /**
     * Holds the encoded ciphertext as set by setPwd; an empty value means no password.
     */
    private String pwd = "";
    public String openId = "";
    public String usericon = "";
    public String nickname = "";
    public int loginType = PHONE_TYPE;
    public boolean isAutoLogin = true;

    public final static int PHONE_TYPE = 1, USER_type = 2, QQ_type = 3, GUEST_TYPE = 4;

    public String getPwd() {
        String pwd = "";
        if (!TextUtils.isEmpty(this.pwd)) {
            try {
                // Any decoding or decryption failure is logged and yields an empty string, the
                // same as when no password is stored.
                pwd = new String(CipherKeyProvider.decrypt(Encoder.decode(this.pwd), Encoder.decode("")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pwd;
    }


    public void setPwd(String pwd, boolean isEnc) {
        // True means the caller passes the encoded ciphertext, which is stored unchanged.
        if (isEnc) {
            this.pwd = pwd;
        } else {
            try {
                this.pwd = Encoder.encode(CipherKeyProvider.encrypt(pwd.getBytes(), Encoder.decode("")));
            } catch (Exception e) {
                e.printStackTrace();
                // An encryption failure clears the password instead of keeping the previous value.
                this.pwd = "";
            }
        }
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LoginModel that = (LoginModel) o;
        return uName.equals(that.uName) && openId.equals(that.openId);
    }

    @Override
    public int hashCode() {

        int result = uName.hashCode();
        result = 31 * result + openId.hashCode();
        return result;
    }
}
