/*
 * Runs a recharge dialog where the user picks a preset amount or types one, chooses a payment
 * method and taps pay. The text watcher keeps amount in step with the input, selectPayMethod keeps
 * payType in step with the highlighted option, and submitOrder turns both into a
 * PayController.PayRequest. Results come back through the paySuccess and payError callback ids,
 * which close the loading indicator and, on success, flag the cached UserInfo for refresh.
 */
package cn.sy233;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.model.UserInfo;
import cn.sy233.sdk.view.ButtonGroup;

public class ChargeDialog extends BaseDialogFragment implements TextWatcher, View.OnClickListener, ButtonGroup.OnItemSelectedListener {
   private EditText amountInput;
   private ButtonGroup amountGroup;
   private View wxView;
   private View alipayView;
   private Button payButton;
   /**
    * Holds the whole amount parsed from the input; 0 means nothing was entered and blocks
    * submitOrder.
    */
   private int amount;
   /**
    * payType is 1 for WeChat and 2 for Alipay. initViews selects WeChat.
    */
   private int payType = 1;

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Keeps the keyboard hidden when the dialog opens and resizes the window when the keyboard
      // does appear.
      getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      RechargePopupView popupView = new RechargePopupView(inflater.getContext());
      initContentView(popupView);
      initViews();
      return popupView;
   }

   public String getDialogTag() {
      return "ChargeDialog";
   }

   public void initViews() {
      amountGroup = (ButtonGroup)findViewById(RechargePopupView.RechargeIdConstants.groupId);
      amountGroup.setOnItemSelectedListener(this);
      amountInput = (EditText)findViewById(RechargePopupView.RechargeIdConstants.inputId);
      amountInput.addTextChangedListener(this);
      payButton = (Button)findViewById(RechargePopupView.RechargeIdConstants.payButtonId);
      payButton.setOnClickListener(this);
      wxView = findViewById(RechargePopupView.RechargeIdConstants.wxId);
      alipayView = findViewById(RechargePopupView.RechargeIdConstants.alipayId);
      wxView.setOnClickListener(this);
      alipayView.setOnClickListener(this);
      selectPayMethod(true);
   }

   public void onClick(View v) {
      switch(v.getId()) {
      case RechargePopupView.RechargeIdConstants.wxId:
         selectPayMethod(true);
         break;
      case RechargePopupView.RechargeIdConstants.alipayId:
         selectPayMethod(false);
         break;
      case RechargePopupView.RechargeIdConstants.payButtonId:
         if (SdkSessionCleaner.canProceed()) {
            submitOrder();
         }
      }

   }

   /**
    * Highlights one option and clears the other's background, so exactly one looks selected, and
    * records the matching payType.
    */
   private void selectPayMethod(boolean isWx) {
      if (isWx) {
         wxView.setBackgroundResource(ResourceUtil.getDrawableId(activity, "sy233wxselect_bg"));
         alipayView.setBackgroundColor(0);
      } else {
         wxView.setBackgroundColor(0);
         alipayView.setBackgroundResource(ResourceUtil.getDrawableId(activity, "sy233wxselect_bg"));
      }

      payType = isWx ? 1 : 2;
   }

   private void submitOrder() {
      if (amount == 0) {
         showToast("请输入充值金额");
      } else {
         // When the payment plugin reports itself available, its proxy activity is started in a
         // new task before the order is placed; the order request goes out either way.
         if (PayPluginChecker.isAvailable(activity)) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("cn.sy233.pay", "cn.sy233.pay.ProxyActivity"));
            activity.startActivity(intent);
         }

         showLoading("生成订单中...");
         // The request carries this dialog's tag so the paySuccess and payError ids come back
         // here; for an input of 50, amount is 50 and txAmount becomes 5000.
         PayController.PayRequest request = new PayController.PayRequest();
         request.activity = activity;
         request.tag = getDialogTag();
         request.orderType = 1;
         request.payType = payType;
         // amount is entered in yuan, the order takes fen
         request.txAmount = amount * 100;
         UserInfo.SubAccount subAccount = getUserInfo().getCurrentSubAccount();
         // Without a current sub-account, the request id stays unset.
         if (subAccount != null) {
            request.id = subAccount.id;
         }

         request.responseTag = "paySuccess";
         request.responseName = "payError";
         // The loading dialog shown just above is handed to PayController before placeOrder.
         PayController.getInstance(activity).setDialog(loadingDialog);
         PayController.getInstance(activity).placeOrder(request);
      }

   }

   @CallbackMethad(
      id = "paySuccess"
   )
   private void onPaySuccess(Object... args) {
      dismissLoading();
      showToast("支付成功");
      UserInfo info = getUserInfo();
      // isReflash is set and saved so the stored UserInfo is marked for refresh after a payment.
      info.isReflash = true;
      saveUserInfo(info);
      dismiss();
   }

   @CallbackMethad(
      id = "payError"
   )
   private void onPayError(Object... args) {
      dismissLoading();
      showToast((String)args[1]);
      if ((Integer)args[0] == 401) {
         ;
      }

   }

   /**
    * A preset tap writes its amount into the input, which fires onTextChanged and so updates
    * amount; the cursor then moves to the end.
    */
   public void onItemSelected(ButtonGroup group, int index) {
      hideKeyboard(amountInput);
      amountInput.setText(SdkConfig.CHARGE_AMOUNTS[index]);
      amountInput.setSelection(SdkConfig.CHARGE_AMOUNTS[index].length());
   }

   public void beforeTextChanged(CharSequence s, int start, int before, int count) {
   }

   public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Empty input resets amount to 0. Text that fails to parse leaves the previous amount in
      // place, because the exception is caught and ignored.
      if (s.length() == 0) {
         amount = 0;
      } else {
         try {
            amount = Integer.parseInt(amountInput.getText().toString());
         } catch (Exception e) {
         }
      }

   }

   public void afterTextChanged(Editable s) {
   }
}
