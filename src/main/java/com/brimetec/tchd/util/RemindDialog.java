/*
 * Inflates, fills in and shows one of three dialogs: a text-input dialog, a two-button message
 * dialog, or a pay dialog with a checkbox and a section that can be shown. Each method attaches
 * the caller's listeners, makes the dialog 1/1.2 of the screen width, lets it close with Back or
 * an outside touch, shows it and returns it. Neither button closes a dialog by itself, so the
 * caller's listener must dismiss the returned Dialog and tell the buttons apart by view id. The
 * input dialog keeps its EditText in a static field, so getEditText and getEditView refer to the
 * input dialog shown most recently.
 */
package com.brimetec.tchd.util;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimetec.tchd.R;

public class RemindDialog {
	
	/**
	 * Null until showEditDialog first runs, so getEditText throws NullPointerException if called
	 * before any input dialog is shown.
	 */
	public static EditText editText = null;
	
	public static Dialog showEditDialog(Activity context,String title,int inputLegth,View.OnClickListener onListener){
		
		LayoutInflater inflater = context.getLayoutInflater();
		View v = inflater.inflate(R.layout.dialog_input, null);
		TextView dialogInputTitle = (TextView) v.findViewById(R.id.dialog_input_title);
		editText = (EditText) v.findViewById(R.id.dialog_input_ed);
		Button dialogInputOk = (Button) v.findViewById(R.id.dialog_input_ok);
		Button dialogInputCancel = (Button) v.findViewById(R.id.dialog_input_cancel);
		dialogInputTitle.setText(title);
		// setFilters replaces any filters set in the layout with a single character limit of
		// inputLegth.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(inputLegth) });
		
		// OK and Cancel share one listener, which must check the clicked view's id to know which
		// was pressed.
		dialogInputOk.setOnClickListener(onListener);
		dialogInputCancel.setOnClickListener(onListener);

		final Dialog dialog = new Dialog(context, R.style.remind_dialog);

		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// width / 1.2 is computed in double and then truncated, for example 1080 px becomes 900
		// px, about 83% of the screen.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (width / 1.2), LinearLayout.LayoutParams.WRAP_CONTENT);

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		// The content view is added with the width computed above instead of being placed by
		// setContentView.
		dialog.addContentView(v, params);
		dialog.show();
		
		return dialog;
	}
	/**
	 * Reads the text of the most recently shown input dialog, even if that dialog has already been
	 * dismissed.
	 */
	public static String getEditText(){
		return editText.getText().toString();
	}
	public static EditText getEditView(){
		return editText;
	}
	/**
	 * 
	 * @param context
	 * @param title
	 * @param msg
	 * @param onListener
	 * @return the shown dialog
	 */
	public static Dialog showDialog(Activity context,String title,CharSequence msg,View.OnClickListener onListener){
		LayoutInflater inflater = context.getLayoutInflater();
		View v = inflater.inflate(R.layout.dialog_remind, null);
		Button firstBtn = (Button)v.findViewById(R.id.firstBtn);
		Button twoBtn = (Button)v.findViewById(R.id.twoBtn);
		TextView dialog_title = (TextView) v.findViewById(R.id.dialog_title);
		TextView dialog_msg = (TextView)v.findViewById(R.id.dialog_msg);
		
		dialog_title.setText(title);		
		dialog_msg.setText(msg);
		// Both buttons report to the same listener, as in showEditDialog.
		firstBtn.setOnClickListener(onListener);
		twoBtn.setOnClickListener(onListener);

		final Dialog dialog = new Dialog(context, R.style.remind_dialog);

		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (width / 1.2), LinearLayout.LayoutParams.WRAP_CONTENT);

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.addContentView(v, params);
		dialog.show();
		
		return dialog;
	}
	
	public static Dialog showPayDialog(Activity context,String title,
			CharSequence msg,CharSequence ticketMsg,boolean isVi,View.OnClickListener onListener,CompoundButton.OnCheckedChangeListener changeListener){
		LayoutInflater inflater = context.getLayoutInflater();
		View v = inflater.inflate(R.layout.dialog_pay, null);
		LinearLayout linear = (LinearLayout) v.findViewById(R.id.dialogPayLinear);
		Button firstBtn = (Button)v.findViewById(R.id.firstBtn);
		Button twoBtn = (Button)v.findViewById(R.id.twoBtn);
		TextView dialog_title = (TextView) v.findViewById(R.id.dialog_title);
		TextView dialog_msg = (TextView)v.findViewById(R.id.dialogPayMsg);
		CheckBox payBox = (CheckBox) v.findViewById(R.id.dialogPayBox);
		TextView dialogPayTicket = (TextView) v.findViewById(R.id.dialogPayTicket);
		
		dialog_title.setText(title);	
		dialog_msg.setText(msg);
		dialogPayTicket.setText(ticketMsg);
		// The section is only ever made visible here; when isVi is false it keeps whatever
		// visibility the layout gives it.
		if(isVi){
			linear.setVisibility(View.VISIBLE);
		}
		
		
		
		firstBtn.setOnClickListener(onListener);
		twoBtn.setOnClickListener(onListener);
		// Checkbox changes go to a separate listener, apart from the button clicks.
		payBox.setOnCheckedChangeListener(changeListener);

		final Dialog dialog = new Dialog(context, R.style.remind_dialog);

		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (width / 1.2), LinearLayout.LayoutParams.WRAP_CONTENT);

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.addContentView(v, params);
		dialog.show();
		
		return dialog;
	}
}
