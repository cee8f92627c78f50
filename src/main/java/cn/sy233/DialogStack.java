/*
 * Keeps a process-wide stack of open dialogs, newest first. push hides the current top shortly
 * after a new dialog opens, popDialog removes a dialog and shows the one beneath again, and
 * dismissAll closes every tracked dialog.
 */
package cn.sy233;

import android.app.FragmentTransaction;
import android.os.Handler;

import java.util.Iterator;
import java.util.LinkedList;

public class DialogStack {
   private static DialogStack instance;
   /**
    * LinkedList.push and getFirst both work on the head, so index 0 is the top dialog.
    */
   private LinkedList<BaseDialogFragment> dialogStack = new LinkedList<>();
   private Handler handler = new Handler();

   public static synchronized DialogStack getInstance() {
      if (instance == null) {
         instance = new DialogStack();
      }

      return instance;
   }

   private DialogStack() {
   }

   public void push(BaseDialogFragment newDialog) {
      if (dialogStack.size() > 0) {
         final BaseDialogFragment top = dialogStack.getFirst();
         if (top.shouldAllowBackDismiss()) {
            // Hiding waits 180 ms on the handler; a top that disallows back dismissal stays
            // visible under the new dialog.
            handler.postDelayed(new HideDialogRunnable(this, top), 180L);
         }
      }

      dialogStack.push(newDialog);
   }

   public void popDialog(BaseDialogFragment dialog) {
      if (dialogStack.contains(dialog)) {
         dialogStack.remove(dialog);
      }

      // Show the dialog that is now on top again
      if (dialogStack.size() > 0) {
         BaseDialogFragment top = dialogStack.getFirst();
         if (top.shouldAllowBackDismiss()) {
            // Re-showing uses commitAllowingStateLoss, so the commit does not throw if state was
            // already saved.
            FragmentTransaction transaction = top.getFragmentManager().beginTransaction();
            transaction.show(top);
            transaction.commitAllowingStateLoss();
            top.applyWindowBackground();
            top.onResume();
         }
      }

   }

   public void removeDialog(BaseDialogFragment dialog) {
      dialogStack.remove(dialog);
   }

   public int getStackSize() {
      return dialogStack.size();
   }

   public void dismissAll() {
      LinkedList snapshot = new LinkedList(dialogStack);
      // Emptying the stack first means a popDialog reached while dismissing finds nothing to
      // re-show.
      dialogStack.clear();
      Iterator iterator = snapshot.iterator();

      while(iterator.hasNext()) {
         BaseDialogFragment dialog = (BaseDialogFragment)iterator.next();
         dialog.dismiss();
      }

      snapshot.clear();
   }
}
