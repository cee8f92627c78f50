/*
 * Shows one bulletin, passed as a serialized BulletinModel argument, in a dialog with a title, a
 * body and a close button. onCreateView inflates the layout, hands it to initContentView, then
 * binds the model. Each display raises the model's show count and writes the model back to
 * KeyValueStore.
 */
package cn.sy233;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sy233.sdk.usercenter.model.BulletinModel;

public class BulletinDialog extends BaseDialogFragment implements View.OnClickListener {
   private TextView contentView;
   private TextView titleView;
   public static final String ARG_MODEL = "data1";

   public static BulletinDialog newInstance(BulletinModel model) {
      BulletinDialog dialog = new BulletinDialog();
      Bundle bundle = new Bundle();
      bundle.putSerializable("data1", model);
      dialog.setArguments(bundle);
      return dialog;
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "sy233dialog_bulletin"), null);
      initContentView(view);
      bindViews((BulletinModel)getArguments().getSerializable("data1"));
      return view;
   }

   public void onDestroy() {
      super.onDestroy();
   }

   private void bindViews(BulletinModel model) {
      findViewByName("sy233tv_close").setOnClickListener(this);
      contentView = (TextView)findViewByName("sy233tv_content");
      titleView = (TextView)findViewByName("sy233tv_title");
      // A null model leaves both texts as laid out and stores nothing. The store key is the same
      // "data1" string as the argument key.
      if (model != null) {
         titleView.setText(model.newsName);
         contentView.setText(model.newsContents);
         ++model.showCount;
         KeyValueStore.getInstance().put("data1", model);
      }

   }

   public String getDialogTag() {
      return "BulletinDialog";
   }

   /**
    * Only the close view has this listener, so any click dismisses the dialog.
    */
   public void onClick(View v) {
      dismiss();
   }
}
