/*
 * Runs a dialog that creates a sub-account or renames an existing one, as the isCreate argument
 * chooses. In rename mode the sub-account is read from KeyValueStore, prefilled into the name
 * field and passed to updateSubAccount. In create mode the current user's uid goes to
 * registerSubAccount. Both requests answer on the getSuccess and getError ids, and the handlers
 * pick their toast by isCreate.
 */
package cn.sy233;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.model.UserInfo;

public class CreateSubAccountDialog extends BaseDialogFragment implements TextWatcher, View.OnClickListener {
   protected EditText nameInput;
   protected Button commitButton;
   private ImageButton cleanButton;
   private static final String ARG_IS_CREATE = "data1";
   private static final String KEY_NICK_NAME = "nickName";
   /**
    * Defaults to create mode when the dialog has no arguments.
    */
   private boolean isCreate = true;
   private UserInfo.SubAccount subAccount;

   /**
    * The sub-account travels through KeyValueStore under "nickName" instead of the Bundle.
    * onDialogClose removes that entry.
    */
   public static CreateSubAccountDialog newInstance(boolean isCreate, UserInfo.SubAccount subAccount) {
      CreateSubAccountDialog dialog = new CreateSubAccountDialog();
      Bundle bundle = new Bundle();
      bundle.putBoolean(ARG_IS_CREATE, isCreate);
      dialog.setArguments(bundle);
      KeyValueStore.getInstance().put(KEY_NICK_NAME, subAccount);
      return dialog;
   }

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(ResourceUtil.getLayoutId(activity, "sy233activity_create_subaccount"), null);
      initContentView(view);
      // getBoolean without a default returns false when the key is absent, so a Bundle lacking the
      // key means rename mode.
      if (getArguments() != null) {
         isCreate = getArguments().getBoolean(ARG_IS_CREATE);
      }

      bindViews();
      if (isCreate) {
         setTitle("创建小号");
         commitButton.setText("创建");
      } else {
         setTitle("修改小号昵称");
         commitButton.setText("提交");
         // Rename mode needs newInstance to have stored a sub-account; its nickname prefills the
         // field, with the cursor at the end.
         subAccount = (UserInfo.SubAccount)KeyValueStore.getInstance().get(KEY_NICK_NAME);
         nameInput.setText(subAccount.nickname);
         nameInput.setSelection(subAccount.nickname.length());
      }

      return view;
   }

   public String getDialogTag() {
      return "CreateSubAccount";
   }

   public void bindViews() {
      nameInput = (EditText)findViewById(ResourceUtil.getId(activity, "et_name"));
      nameInput.addTextChangedListener(this);
      commitButton = (Button)findViewById(ResourceUtil.getId(activity, "bt_commit"));
      cleanButton = (ImageButton)findViewById(ResourceUtil.getId(activity, "ib_clean"));
      cleanButton.setOnClickListener(this);
      commitButton.setOnClickListener(this);
   }

   public void onClick(View v) {
      // IDs are looked up by name on each click, since they come from ResourceUtil rather than
      // from constants.
      if (v.getId() == ResourceUtil.getId(activity, "ib_clean")) {
         nameInput.setText("");
      } else if (v.getId() == ResourceUtil.getId(activity, "bt_commit")) {
         String name = nameInput.getText().toString().trim();
         // A blank or all-space name is rejected before any request is sent.
         if (TextUtils.isEmpty(name)) {
            showToast("请输入小号名称");
         } else {
            UserInfo info = getUserInfo();
            // Without a cached UserInfo, the user is asked to log in again and nothing is sent.
            if (info != null) {
               if (isCreate) {
                  showLoading("创建中...");
                  AccountManager.getInstance(activity).registerSubAccount(info.uid, name, getDialogTag(), "getSuccess", "getError");
               } else {
                  showLoading("提交中...");
                  AccountManager.getInstance(activity).updateSubAccount(subAccount, name, getDialogTag(), "getSuccess", "getError");
               }
            } else {
               showToast("请重新登录");
            }
         }
      }

   }

   @CallbackMethad(
      id = "getSuccess"
   )
   private void onSuccess(Object... args) {
      // The same handler serves both create and rename, and dismiss follows the toast in both
      // cases.
      dismissLoading();
      if (isCreate) {
         showToast("恭喜！创建小号成功");
      } else {
         showToast("修改成功");
      }

      dismiss();
   }

   @CallbackMethad(
      id = "getError"
   )
   private void onError(Object... args) {
      dismissLoading();
      // args[1] becomes the toast text, and the dialog stays open.
      showToast(args[1].toString());
   }

   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
   }

   public void onTextChanged(CharSequence s, int start, int before, int count) {
   }

   /**
    * The clear button shows only while the field holds text, spaces included.
    */
   public void afterTextChanged(Editable s) {
      boolean empty = TextUtils.isEmpty(nameInput.getText().toString());
      cleanButton.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
   }

   public void onDialogClose(boolean isBack) {
      super.onDialogClose(isBack);
      KeyValueStore.getInstance().remove(KEY_NICK_NAME);
   }
}
