/*
 * Base for wheel adapters that show one text per item: subclasses supply the item count and
 * getItemText, and this class builds or reuses the item view and fills in its text. A view is
 * either a plain TextView created in code (TEXT_VIEW_ITEM_RESOURCE), which also gets the default
 * styling, or an inflated layout whose text view is found by itemTextResourceId, or the root
 * itself when that id is NO_RESOURCE. Observers are kept in a DataSetObservable through register
 * and unregister.
 */
package com.brimetec.tchd.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 滚轮的文字适配器：每项是一个布局（或代码生成的TextView），其中的TextView显示getItemText的文字
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** 每项用代码生成的TextView */
	public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
	/** 没有资源：每项布局本身就是TextView */
	protected static final int NO_RESOURCE = 0;

	protected Context context;
	protected LayoutInflater inflater;
	/**
	 * Either TEXT_VIEW_ITEM_RESOURCE or a layout id to inflate for each item.
	 */
	protected int itemResourceId;
	/**
	 * Either NO_RESOURCE or the id of the TextView inside the item layout.
	 */
	protected int itemTextResourceId;

	private final DataSetObservable observable = new DataSetObservable();

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		this.inflater = LayoutInflater.from(context);
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Indexes outside 0 to count minus 1 return null; for example, with 5 items, index 5 gives
		// null.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// A recycled view is reused as is, so it must have been built with the same resource
		// settings.
		View view = convertView != null ? convertView : getView(parent);
		TextView textView = getTextView(view);
		if (textView != null) {
			CharSequence text = getItemText(index);
			// A null text is shown as an empty string.
			textView.setText(text == null ? "" : text);
			// Only code-built TextViews are styled here; inflated layouts keep their own styling.
			if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
				configureTextView(textView);
			}
		}
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// Builds the view the same way as getItem, but always with blank text.
		View view = convertView != null ? convertView : getView(parent);
		TextView textView = getTextView(view);
		if (textView != null) {
			textView.setText("");
			if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
				configureTextView(textView);
			}
		}
		return view;
	}

	/**
	 * 代码生成的TextView的样式
	 */
	protected void configureTextView(TextView view) {
		view.setTextColor(Color.DKGRAY);
		view.setGravity(Gravity.CENTER);
		// Size 18 is in sp (the setTextSize(float) unit), and the padding is 10 px above and
		// below.
		view.setTextSize(18);
		view.setPadding(0, 10, 0, 10);
		view.setLines(1);
	}

	private View getView(ViewGroup parent) {
		if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
			return new TextView(context);
		}
		return inflater.inflate(itemResourceId, parent, false);
	}

	private TextView getTextView(View view) {
		if (itemTextResourceId == NO_RESOURCE) {
			// With NO_RESOURCE, the root must itself be a TextView; otherwise null is returned and
			// no text is set.
			return view instanceof TextView ? (TextView) view : null;
		}
		// The cast requires that the view with this id is a TextView.
		return (TextView) view.findViewById(itemTextResourceId);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
