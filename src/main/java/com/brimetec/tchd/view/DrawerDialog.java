/*
 * Builds a dialog in the DrawerDialog style whose window sits at the bottom of the screen, spans
 * its full width, wraps its content's height, animates with DialogAnimation and cancels on a touch
 * outside. The dialog comes back unshown.
 */
package com.brimetec.tchd.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.brimetec.tchd.R;

/**
 * 从底部滑出、占满屏幕宽度的对话框
 */
public class DrawerDialog {

	/**
	 * @param context
	 * @param view 对话框的内容
	 * @param dialog 要被替换的对话框，总是重新生成
	 * @return 未显示的对话框，由调用者show()
	 */
	public static Dialog getDialog(Activity context, View view, Dialog dialog) {
		// The dialog argument is overwritten by a new one, so callers have to keep the returned
		// dialog.
		dialog = new Dialog(context, R.style.DrawerDialog);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.DialogAnimation);
		// The content view's MATCH_PARENT alone does not widen the dialog; the window's own layout
		// params decide its width, so they are set here too.
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		return dialog;
	}
}
