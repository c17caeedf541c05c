/*
 * Delegates to DrawerDialog.getDialog, so every picker dialog gets the same bottom-anchored,
 * full-width window, animation and outside-touch cancelling.
 */
package com.brimetec.tchd.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * 下单页选择器（地址、时间、货物、车辆、时效）的底部对话框
 */
public class AddressDialog {

	public static Dialog getDialog(Activity context, View view, Dialog dialog) {
		return DrawerDialog.getDialog(context, view, dialog);
	}
}
