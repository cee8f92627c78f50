/*
 * Holds compile-time constants used across the SDK: endpoint addresses for account, payment, gift,
 * menu, update and reporting requests, guide page addresses, a debug switch, a storage key and
 * numeric and string codes. Every field is static final and set from a literal, so the compiler
 * copies the value into each class that reads it, and changing a value here means rebuilding those
 * classes too. The class has values only and no behaviour.
 */
package cn.sy233;

public class ApiUrls {
    /**
     * Unlike the other addresses, this one uses a different host and the http scheme, so it does
     * not follow BASE_URL.
     */
    public static final String AGREEMENT_URL = "http://d.sdkvendor.example/doc/agreement.html";
    public static final String BALANCE_URL = "https://api.sdkvendor.example/sdk/user/balance";
    public static final String BIND_UBIND_URL = "https://api.sdkvendor.example/sdk/user3rd/bindubind";
    public static final String CAPTCHA_URL = "https://api.sdkvendor.example/sdk/user/captcha";
    /**
     * These codes are strings, not ints, so comparing one with an int constant such as TYPE_1
     * needs a conversion first; equals between a String and an Integer is always false.
     */
    public static final String CODE_1 = "1";
    public static final String CODE_2 = "2";
    public static final String CODE_3 = "3";
    public static final String CODE_4 = "4";
    public static final String CODE_5 = "5";
    public static final String CODE_6 = "6";
    public static final String CODE_9 = "9";
    public static final String COIN_GUIDE_URL = "https://api.sdkvendor.example/guide/coin-guide.html";
    public static final String COUPON_LIST_URL = "https://api.sdkvendor.example/sdk/user3rd/couponlist";
    public static final String CS_INFO_URL = "https://api.sdkvendor.example/sdk/game/csinfo";
    /**
     * As a final false constant, any if (DEBUG_ENABLED) block that reads it is treated by javac as
     * dead code.
     */
    public static final boolean DEBUG_ENABLED = false;
    public static final String GAME_INFO_KEY = "gameInfo";
    public static final String GAME_NEWS_URL = "https://api.sdkvendor.example/sdk/user3rd/requestgamenewsurl";
    public static final String GIFTS_URL = "https://api.sdkvendor.example/sdk/game/gifts";
    public static final String GIFT_RECEIVE_URL = "https://api.sdkvendor.example/sdk/game/giftreceive";
    public static final String LOGIN_GAME_URL = "https://api.sdkvendor.example/sdk/user/logingame";
    public static final String LOGIN_SON_URL = "https://api.sdkvendor.example/sdk/user/loginson";
    /**
     * Endpoints fall into sdk/user3rd/ and sdk/user/ families; PLACE_ORDER_3RD_URL and
     * PLACE_ORDER_URL differ only in that segment.
     */
    public static final String LOGIN_URL = "https://api.sdkvendor.example/sdk/user3rd/login";
    public static final String OAUTH_URL = "https://api.sdkvendor.example/sdk/user3rd/requestoauthurl";
    public static final String OP_PAY_PWD_URL = "https://api.sdkvendor.example/sdk/user3rd/oppaypwd";
    public static final String PAY_BALANCE_URL = "https://api.sdkvendor.example/sdk/user/paybalance";
    public static final String PAY_STATUS_URL = "https://api.sdkvendor.example/sdk/user/paystatus";
    public static final String PLACE_ORDER_3RD_URL = "https://api.sdkvendor.example/sdk/user3rd/placeorder";
    public static final String PLACE_ORDER_URL = "https://api.sdkvendor.example/sdk/user/placeorder";
    public static final String POP_GAME_MSG_URL = "https://api.sdkvendor.example/sdk/user3rd/popgamemsg";
    public static final String PWD_UPDATE_URL = "https://api.sdkvendor.example/sdk/user/pwdupdate";
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String QQ_LOGIN_URL = "https://api.sdkvendor.example/sdk/user3rd/qqLogin";
    public static final String RANDOM_ACCOUNT_URL = "https://api.sdkvendor.example/sdk/user3rd/getrandomaccount";
    public static final String REGIST_ACCOUNT_URL = "https://api.sdkvendor.example/sdk/user3rd/registaccount";
    public static final String REGIST_PHONE_URL = "https://api.sdkvendor.example/sdk/user3rd/registphone";
    public static final String REGIST_SON_URL = "https://api.sdkvendor.example/sdk/user/registson";
    public static final String REPORT_DEVICE_URL = "https://api.sdkvendor.example/sdk/rpt/device";
    public static final String REPORT_ERRORS_URL = "https://api.sdkvendor.example/sdk/rpt/errors";
    public static final String REPORT_EVENTS_URL = "https://api.sdkvendor.example/sdk/rpt/events";
    public static final String REPORT_LAUNCH_URL = "https://api.sdkvendor.example/sdk/rpt/launch";
    public static final String REPORT_STAYS_URL = "https://api.sdkvendor.example/sdk/rpt/stays";
    public static final String SDK_MENU_URL = "https://api.sdkvendor.example/sdk/user/sdkmenu";
    public static final String SUB_ACCOUNT_GUIDE_URL = "https://api.sdkvendor.example/guide/sub-account-guide.html";
    /**
     * SYNC_CMD, TYPE_2, VALUE_2 and VALUE_2_ALT all equal 2, so no int comparison can tell them
     * apart and a switch cannot use more than one of them as a case label.
     */
    public static final int SYNC_CMD = 2;
    public static final String TXN_LIST_URL = "https://api.sdkvendor.example/sdk/user3rd/txnlist";
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_8 = 8;
    public static final String UPDATE_INFO_URL = "https://api.sdkvendor.example/api/update/getUpdateInfo";
    public static final String UPDATE_SON_URL = "https://api.sdkvendor.example/sdk/user/updateson";
    public static final String VERIFY_CODE_URL = "https://api.sdkvendor.example/sdk/user/verifycode";
    public static final int VERSION_CODE = 1;
    public static final int VALUE_0 = 0;
    public static final int VALUE_1 = 1;
    public static final int VALUE_11 = 11;
    public static final int VALUE_12 = 12;
    /**
     * VALUE_1_ALT repeats VALUE_1, just as VALUE_3_ALT and VALUE_3_EXTRA repeat VALUE_3.
     */
    public static final int VALUE_1_ALT = 1;
    public static final int VALUE_2 = 2;
    public static final int VALUE_21 = 21;
    public static final int VALUE_22 = 22;
    public static final int VALUE_2_ALT = 2;
    public static final int VALUE_3 = 3;
    public static final int VALUE_31 = 31;
    public static final int VALUE_32 = 32;
    public static final int VALUE_3_ALT = 3;
    public static final int VALUE_3_EXTRA = 3;
    public static final int VALUE_5 = 5;
    public static final int VALUE_16 = 16;
    /**
     * WX_TYPE is a prefix of WX_H5_TYPE, so a startsWith check matches both values and only an
     * exact equals tells them apart.
     */
    public static final String WX_H5_TYPE = "wxh5";
    public static final String WX_TYPE = "wx";
    /**
     * The other addresses repeat this host as literal text rather than building on BASE_URL, so
     * changing this field alone does not move them.
     */
    public static final String BASE_URL = "https://api.sdkvendor.example/";
}
