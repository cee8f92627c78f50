/*
 * Click listener that adjustWidth sets on a dialog's content view; registering it makes that view
 * clickable.
 */
package cn.sy233;

import android.view.View;

class EmptyClickListener implements View.OnClickListener{
				final BaseDialogFragment owner;
				EmptyClickListener(BaseDialogFragment fragment){
					owner = fragment;
				}
				@Override
				public void onClick(View v) {
					// 消费内容区域的点击事件
				}
			}
