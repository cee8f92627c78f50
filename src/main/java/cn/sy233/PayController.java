/*
 * Drives in-game payment: placeOrder sends a signed order, then PlaceOrderCallback starts Alipay,
 * a WeChat cashier app or a WeChat H5 page by pay type. The server is then polled for the trade
 * status before the outcome reaches the caller. Steps talk through CallbackDispatcher, where each
 * dispatch id sent with subject TAG matches a @CallbackMethad method here, registered when the
 * singleton is built. Per-order state lives in fields that placeOrder clears first and the order
 * callback fills, so one order is tracked at a time. Balance, coupon and balance-payment requests
 * use the same signed-form builder.
 */
package cn.sy233;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import cn.sy233.sdk.WebviewActivity;
import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.model.AlipayModel;
import cn.sy233.sdk.usercenter.model.CouponParser;
import cn.sy233.sdk.usercenter.model.GameInfo;
import cn.sy233.sdk.usercenter.model.ParseStatu;
import cn.sy233.sdk.usercenter.model.UserBalance;
import cn.sy233.sdk.usercenter.model.UserInfo;
import cn.sy233.sdk.usercenter.model.WxPayModel;

import com.alipay.sdk.app.PayTask;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class PayController implements WxPayListener {
    /**
     * Upper bound on status requests in one polling run. With the two-second pause after each, a
     * run where no answer ends it gives up after about forty seconds.
     */
    private final int MAX_QUERY_COUNT = 20;
    public static final String TAG = "PayController";
    /**
     * Result codes read by onPayResult and wxh5Result. -5 means the H5 page returned and polling
     * must decide the outcome; onPayResult also maps -4 to its own message.
     */
    public static final int RESULT_H5_RETURNED = -5;
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILED = -1;
    public static final int RESULT_CANCELED = -2;
    public static final int RESULT_WX_UNAVAILABLE = -3;
    /**
     * Read by whileQuery on every pass: queryFinished ends the loop, and queryPending holds off
     * the next status request until the current one has answered. Both are reset at the start of
     * each run.
     */
    boolean queryFinished;
    boolean queryPending;

    private int queryCount = 0;

    private Context context;

    /**
     * Set by PlaceOrderCallback for WeChat orders and read by onConnected and startWxh5pay;
     * resetState clears it for each new order.
     */
    WxPayModel wxPayModel;

    private WxPayHelper wxPayHelper;

    private PayClient payClient;

    /**
     * The caller's dispatcher ids and subject for the current order, copied from PayRequest in
     * placeOrder. eventTag is used only for a pay-type-0 success, and eventName receives every
     * failure reported from this class.
     */
    String eventTag;

    String eventName;

    String eventSubject;

    private Dialog progressDialog;

    private static PayController instance;

    /**
     * Trade number that the status requests ask about; it is set from the order response before
     * polling starts.
     */
    String tradeNo;

       private PayController(Context context) {
           this.queryFinished = false;
        this.queryPending = false;
           this.context = context;
           // Registration lets dispatch calls with subject TAG reach the @CallbackMethad methods
           // below.
           CallbackDispatcher.getInstance().register("PayController", this);
       }

    /**
     * The first call stores the application context. Every later call replaces it with the
     * caller's context as given, so the most recent one passed in is used for dialogs, toasts and
     * starting activities.
     */
    public static synchronized PayController getInstance(Context context) {
        if (instance == null) {
            synchronized (PayController.class) {
                if (instance == null) {
                    instance = new PayController(context.getApplicationContext());
                }
            }
        } else {
            instance.setContext(context);
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context =context;
    }

    /**
     * Order parameters for placeOrder. payType picks the flow: 1 is WeChat, 2 is Alipay, and 0
     * only reports success to responseTag. orderType 2 also sends the role fields of subAccount,
     * which must then be non-null. activity is used to start Alipay.
     */
    public static class PayRequest {
        public String tag;
        public UserInfo.SubAccount subAccount;

        public String responseTag;
        public String responseName;
        public int orderType;
        public String itemCode = "";
        public String itemName = "";
        public String gameOrderId = "";
        public String couponId = "";
        public int yMoney;
        public int pGameMoney;
        public String id = "";
        public int payType;
        public int txAmount;
        public int mMoney;
        public int vMoney;
        public int pMoney;
        public int amountPay;
        public String payPwd = "";
        public Activity activity;
    }

    /**
     * 查询账号余额
     * @param tag 用来唯一标识本轮拉取余额
     * @param serverId 服号，为空时不上传
     * @param serverName 服名，为空时不上传
     * @param txPrice 用户期望本次想充值的金额
     * @param responseTag 成功时回调的方法id
     * @param responseName 失败时回调的方法id
     */
    public void queryBalance(final  String tag, String serverId, String serverName, int txPrice, final String responseTag, final String responseName) {
        HttpManager.getInstance().getFileName("https://api.gamesdk.example/sdk/user/balance");
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder()
                .useSignedForm()
                .setUrl("https://api.gamesdk.example/sdk/user/balance")
                .setTag("https://api.gamesdk.example/sdk/user/balance");
        // serverId and serverName are sent only when non-empty; txPrice is always sent, even when
        // zero.
        if (!TextUtils.isEmpty(serverId)) {
            builder.addParam("serverId", "" + serverId);
        }
        if (!TextUtils.isEmpty(serverName)) {
            builder.addParam("serverName", "" + serverName);
        }
        builder.addParam("txPrice", txPrice);
        // BalanceCallback takes the failure id before the subject and the success id after it, so
        // responseName receives errors and responseTag receives the UserBalance.
        builder.build().enqueue(new BalanceCallback(this, responseName, tag, responseTag), UserBalance.class);
    }

    /**
     * 订单签名：按键的顺序拼接<参数名1=参数值1&参数名2=参数值2&……&参数名n=参数值n&appKey=appkey>，
     * 跳过空值、paysign和appKey，编码后再转大写。
     */
    public static String buildSign(SortedMap<String, Object> map, String appkey) {
        StringBuffer sb = new StringBuffer();
        Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            String k = entry.getKey();
            Object v = entry.getValue();
            // Skipping paysign and appKey lets a map that already holds both be signed, with
            // appKey always appended last instead of in sorted order. Example: {a=1, appKey=K,
            // b=2, c="", paysign=x} with appkey K yields "a=1&b=2&appKey=K" before encoding.
            if (v == null || "".equals(v) || "paysign".equals(k) || "appKey".equals(k)) {
                continue;
            }
            sb.append(k + "=" + v + "&");
        }
        sb.append("appKey=" + appkey);
        return PasswordEncoder.encode(sb.toString()).toUpperCase();
    }


    /**
     * 生成订单
     * @param request 具体的请求参数
     */
    public void placeOrder(PayRequest request) {
        // Clearing first means nothing from a previous order, such as its tradeNo or WeChat model,
        // is reused. A WeChat helper left from before is released.
        resetState();
        if (wxPayHelper != null) {
            wxPayHelper.release(context);
        }
        // The caller's ids are stored before the WeChat check because the wxpayError dispatched
        // there is forwarded to eventName and eventSubject.
        eventTag = request.responseTag;
        eventName = request.responseName;
        eventSubject = request.tag;
        HttpManager.getInstance().getFileName("https://api.gamesdk.example/sdk/user3rd/placeorder");
        // Pay type 1 needs WeChat installed; otherwise no order is placed and the caller gets code
        // -4.
        if (request.payType == 1 && !WxInstallUtils.isWxInstalled(context)) {
            CallbackDispatcher.getInstance()
                    .dispatch("wxpayError", "PayController", true, -4, "没有安装微信");
            return;
        }
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder()
                .useSignedForm()
                .setUrl("https://api.gamesdk.example/sdk/user3rd/placeorder")
                .setTag("https://api.gamesdk.example/sdk/user3rd/placeorder");

        builder.addParam("type", request.orderType);
        if (request.orderType == 2) {
            builder.addParam("zoneName", "" + request.subAccount.zoneName);
            builder.addParam("zoneId", "" + request.subAccount.zoneId);
            builder.addParam("roleId", "" + request.subAccount.roleId);
            builder.addParam("roleName", "" + request.subAccount.roleName);
            builder.addParam("roleLevel", "" + request.subAccount.roleLevel);
    }
         builder.addParam("itemName", request.itemName);
        builder.addParam("itemCode", request.itemCode);
        builder.addParam("gameOrderId", request.gameOrderId);
        builder.addParam("couponId", request.couponId );
        builder.addParam("yMoney", request.yMoney);
        builder.addParam("pGameMoney",request.pGameMoney);
        builder.addParam("id", request.id);
        builder.addParam("payType", request.payType);
        builder.addParam("txAmount", request.txAmount);
        builder.addParam("mMoney", request.mMoney);
        builder.addParam("vMoney", request.vMoney);
        builder.addParam("pMoney", request.pMoney);
        builder.addParam("amountPay", request.amountPay);
        builder.addParam("payPwd", request.payPwd);
        // gameInfo must already be in KeyValueStore, because its appKey is read directly for both
        // the parameter and the sign.
        String token = (String) KeyValueStore.getInstance().get("token");
        GameInfo gameInfo = (GameInfo) KeyValueStore.getInstance().get("gameInfo");
        builder.addParam("token", token);
        builder.addParam("appKey", gameInfo.appKey);
        // The sign covers every parameter added so far, sorted by key through the TreeMap, so it
        // has to be added last.
        builder.addParam("paysign", buildSign(new TreeMap(builder.getParams()), gameInfo.appKey));
        ApiRequest req = builder.build();
        // The response model follows the pay type: WxPayModel for WeChat, and AlipayModel for
        // every other type, including 0.
        if (request.payType == 1) {
            req.enqueue(new PlaceOrderCallback(this, request), WxPayModel.class);
        } else {
            req.enqueue(new PlaceOrderCallback(this, request), AlipayModel.class);
        }

    }

    /**
     * 根据条件查询优惠券
     * @param tag 用来唯一标识这次查询
     * @param couponUsedType 查询的优惠券种类
     * @param minLimitMoney 交给结果回调使用的金额
     * @param pageSize 请求的返回数量
     * @param pageNumber 请求的分页页码
     * @param responseName 回调的方法id
     * @param responseTag 回调的方法id
     */
    public void queryCoupons(final String tag, int couponUsedType, int minLimitMoney, int pageSize, int pageNumber, final String responseName, final String responseTag) {
        new ApiRequest.ApiRequestBuilder().addParam("pageSize", pageSize).addParam("couponUsedType", couponUsedType).addParam("pageNumber", pageNumber)
                .useSignedForm().setUrl("https://api.gamesdk.example/sdk/user3rd/couponlist").setTag("https://api.gamesdk.example/sdk/user3rd/couponlist").build().enqueue(new CouponFilterCallback(this, responseTag, tag, minLimitMoney, responseName), CouponParser.class);
    }


    /**
     * 余额支付
     * @param tag 要支付的订单号
     * @param payPwd 余额支付密码
     */
    public void payWithBalance(final String tag, final String payPwd) {
        HttpManager.getInstance().getFileName("https://api.gamesdk.example/sdk/user/paybalance");
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder()
                .useSignedForm()
                .setUrl("https://api.gamesdk.example/sdk/user/paybalance")
                .setTag("https://api.gamesdk.example/sdk/user/paybalance");
        builder.addParam("tradeNo", tag);
        // payPwd is sent only when non-empty; the outcome goes to OrderResultCallback.
        if (!TextUtils.isEmpty(payPwd)) {
            builder.addParam("payPwd", payPwd);
        }
        builder.build().enqueue(new OrderResultCallback(this));
    }




    @CallbackMethad(id="getOrderNoError")
    private void getOrderNoError(Object... objects) {
        // Fed by PlaceOrderCallback.onFailure, which passes only the message; this method reports
        // it to the caller with the fixed code 9009.
        CallbackDispatcher.getInstance().dispatch(eventName, eventSubject, true, 9009, objects[0]);
    }

    //------------------------------------------支付宝支付-----------------------------------------------------
    @CallbackMethad(id = "startAlipay")
    private void startAlipay(Object... objects) {
        Activity activity = (Activity) objects[0];
        AlipayModel payModel = (AlipayModel) objects[1];
        PayTask payTask = new PayTask(activity);
        // An empty order string means there is nothing to hand to Alipay, so the failure is
        // reported without launching it.
        if (TextUtils.isEmpty(payModel.responseBody)) {
            CallbackDispatcher.getInstance().dispatch("alipayError", TAG, true, 9009, "下单失败");
        } else {
            // payV2 blocks until the Alipay flow ends and returns its result fields. Only
            // resultStatus 9000 counts as paid; any other status goes to alipayError with the memo
            // text.
            Map<String, String> result = payTask.payV2(payModel.responseBody, true);
            int resultCode = Integer.parseInt(result.get("resultStatus"));
            if (resultCode == 9000) {
                CallbackDispatcher.getInstance().dispatch("alipaySuccess", TAG, true, resultCode, "支付成功");
            } else {
                CallbackDispatcher.getInstance().dispatch("alipayError", TAG, true, resultCode, result.get("memo"));
            }
        }
    }

    @CallbackMethad(id="alipaySuccess")
    private void alipaySuccess(Object... objects) {
        // A success from the Alipay client is not final: the progress dialog is shown and the
        // server is polled for the trade status.
        this.setDialogVisible(true);
        CallbackDispatcher.getInstance().dispatch("whileQuery", TAG, false);
    }

    @CallbackMethad(id="alipayError")
    private void alipayError(Object... objects) {
        // Alipay errors are forwarded as their code and message varargs to the caller's error id.
        CallbackDispatcher.getInstance().dispatch(eventName, eventSubject, true, objects);
    }

    //------------------------------------------微信收银台支付-----------------------------------------------------
    @CallbackMethad(id = "startWxpay")
    private void startWxpay(Object... objects) {
        // Without the cashier app, copying and installing its APK is started and the caller is
        // told the payment failed with code -4.
        if (WxInstallUtils.hasCashier(context)) {
            if (wxPayHelper == null) {
                // The helper is created once with this controller as its listener, so onPayResult
                // and onConnected receive its events.
                wxPayHelper = WxPayHelperFactory.create(this);
            }
            wxPayHelper.launch(context);
        } else {
            CallbackDispatcher.getInstance().dispatch("copyApk", TAG, true);
            CallbackDispatcher.getInstance().dispatch("wxpayError", TAG, true, -4, "没有安装收银台");
        }
    }


//------------------------------------------微信H5支付-----------------------------------------------------
    @CallbackMethad(id = "startWxh5pay")
    private void startWxh5pay(Object... objects) {
        // The order model is handed to the WebView screen through KeyValueStore under "payUrl"
        // rather than in the intent.
        KeyValueStore.getInstance().put("payUrl", wxPayModel);
        Intent intent = new Intent(context, WebviewActivity.class);
        // The stored context may be the application context, which can start an Activity only with
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @CallbackMethad(id = "copyApk")
    private void copyApk(Object... objects) {
        // Installation starts only when the copy succeeds.
        if (WxInstallUtils.copyCashierApk(context)) {
            CallbackDispatcher.getInstance().dispatch("startInstall", TAG, true);
        }
    }

    @CallbackMethad(id = "startInstall")
    private void startInstall(Object... objects) {
        File apkFile = new File(context.getExternalCacheDir(), "sy233pay.apk");
        WxInstallUtils.installApk(context, apkFile.getAbsolutePath());
    }

//------------------------------------------微信H5支付后轮巡-----------------------------------------------------
    @CallbackMethad(id = "wxh5Result")
    private void wxh5Result(Object... objects) {
        Logger.log(TAG + "  支付反回" + objects[0]);
        // objects[0] must be an Integer; the cast unboxes it.
        int resultCode = (int) objects[0];
        // The page has returned, so polling decides the outcome. Any other code is reported as a
        // failure.
        if (resultCode == RESULT_H5_RETURNED) {
            this.setDialogVisible(true);
            CallbackDispatcher.getInstance().dispatch("whileQuery", TAG, false);
        } else {
            CallbackDispatcher.getInstance()
                    .dispatch("wxpayError", TAG, true, resultCode, "支付失败");
        }

        if (wxPayModel == null) {
            Toast.makeText(context, "已被回收？？？？", Toast.LENGTH_SHORT).show();
        }
    }

//------------------------------------------轮巡-----------------------------------------------------
    @CallbackMethad(id="wxpaySuccess")
    private void wxpaySuccess(Object... objects) {
        // As with Alipay, a client-side success only starts polling; the trade status from the
        // server decides the result.
        this.setDialogVisible(true);
        CallbackDispatcher.getInstance().dispatch("whileQuery", TAG, false);
    }

    @CallbackMethad(id="wxpayError")
    private void wxpayError(Object... objects) {
        // WeChat errors from placeOrder, startWxpay, onPayResult, onConnected and wxh5Result all
        // end here and reach the caller's error id.
        CallbackDispatcher.getInstance().dispatch(this.eventName, this.eventSubject, true, objects);
    }

    //---------------------------轮巡状态查询和搜寻提示框----------------------------
    /**
     * 查询支付结果
     *
     */
    void queryPayStatus() {
        // Sends a single status request for tradeNo, separate from the whileQuery loop.
        HttpManager.getInstance().getFileName("https://api.gamesdk.example/sdk/user/paystatus");
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder()
                .useSignedForm()
                .setUrl("https://api.gamesdk.example/sdk/user/paystatus")
                .setTag("https://api.gamesdk.example/sdk/user/paystatus");
        builder.addParam("tradeNo", tradeNo);
        builder.build().enqueue(new NoOpCallback(this));
    }

    @CallbackMethad(id="whileQuery")
    private void whileQuery(Object... objects) {
        // Resetting here makes each run start with a zero count and clear flags, even if an
        // earlier run ended early.
        queryFinished = false;
        queryPending = false;
        queryCount = 0;
        while(true) {
            if (queryFinished) {
                return;
            }

            // While a request is outstanding the loop spins without counting, so queryCount counts
            // requests sent, not passes.
            if (queryPending) {
                continue;
            }

            queryCount++;

            // Requests 1 to 20 are sent; on the 21st pass the caller's error id gets -1 and the
            // loop stops. For example, if no answer ends the run, it sends 20 requests at least
            // two seconds apart.
            if (queryCount <= MAX_QUERY_COUNT) {
                queryPending = true;
                HttpManager.getInstance().getFileName("https://api.gamesdk.example/sdk/user/paystatus");
                ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder()
                        .useSignedForm()
                        .setUrl("https://api.gamesdk.example/sdk/user/paystatus")
                        .setTag("https://api.gamesdk.example/sdk/user/paystatus");
                builder.addParam("tradeNo", tradeNo);
                builder.build().enqueue(new PayStatusCallback(this), ParseStatu.class);
                try {
                    // The pause keeps requests at least two seconds apart even when answers come
                    // back sooner.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                CallbackDispatcher.getInstance().dispatch(eventName, eventSubject, true, -1, "交易失败");
                break;
            }
        }
    }


    public void setDialog(Dialog dialog) {
        this.progressDialog = dialog;
    }


    void setDialogVisible(boolean visible) {
        // When no dialog has been given through setDialog, showing and hiding are both skipped.
        if (progressDialog != null) {
            if (visible) {
                // The dialog layout must contain a view named "tipTextView"; its text is replaced
                // before each show.
                TextView dialogTextView = progressDialog.findViewById(ResourceUtil.getId(context, "tipTextView"));
                dialogTextView.setText( "查询支付结果");
                progressDialog.show();
            } else {
                progressDialog.hide();
            }
        }
    }
    @Override
    public void onPayResult(int resultCode) {
        // The helper is released before reporting, whatever the result.
        wxPayHelper.release(context);
        String error;
        // Maps the helper's code to a message. For example, -2 yields the cancel message and goes
        // to wxpayError, which passes (-2, message) to eventName. Codes other than 0, -1, -2, -3
        // and -4 get the unknown-error message.
        if(resultCode != RESULT_SUCCESS) {
            if(resultCode == RESULT_FAILED) {
                error = "支付失败";
            } else if(resultCode == RESULT_CANCELED) {
                error = "取消支付";
            } else if(resultCode == RESULT_WX_UNAVAILABLE) {
                error = "未安装微信或未打开";
            } else if(resultCode == -4) {
                error = "请打开微信";
            } else {
                error = "未知错误";
            }
        } else {
            error = "支付成功";
        }
        // Only 0 counts as paid and starts polling through wxpaySuccess.
        if (resultCode == RESULT_SUCCESS) {
            CallbackDispatcher.getInstance()
                    .dispatch("wxpaySuccess", "PayController", true, resultCode, error);
        } else {
            CallbackDispatcher.getInstance()
                    .dispatch("wxpayError", "PayController", true, resultCode, error);
        }
    }

    @Override
    public void onConnected(Messenger messenger) {
        this.payClient = PayClientFactory.create(messenger);
        // The helper's own request is sent before the order check. The order model follows only
        // when it carries a tradeNo; otherwise the helper is released and -1 is reported.
        payClient.sendRequest(wxPayHelper.getRequest());
        if(TextUtils.isEmpty(this.wxPayModel.tradeNo)) {
            wxPayHelper.release(this.context);
            CallbackDispatcher.getInstance()
                    .dispatch("wxpayError", TAG, true, -1, "下单失败");
        } else {
            payClient.sendRequest(wxPayModel);
        }

    }

    @Override
    public void onDisconnected(Messenger messenger) {
    }

    /**
     * Clears only per-order fields; the dialog, helper and polling counters are kept.
     */
    private void resetState() {
        payClient = null;
        eventTag = null;
        eventName = null;
        eventSubject = null;
        wxPayModel = null;
        tradeNo = null;
    }
}
