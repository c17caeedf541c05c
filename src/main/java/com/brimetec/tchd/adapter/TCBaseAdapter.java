/*
 * Base list adapter that keeps its items in mList and leaves getView to subclasses. updateData
 * swaps in a new list and addData appends to the one currently held; both call
 * notifyDataSetChanged so the list redraws.
 */
package com.brimetec.tchd.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的基类
 */
public abstract class TCBaseAdapter<T> extends BaseAdapter {

	protected Activity context;
	protected List<T> mList;
	protected LayoutInflater inflater;

	public TCBaseAdapter(Activity context, List<T> mList) {
		this.context = context;
		this.mList = mList;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * 替换数据
	 */
	public void updateData(List<T> list) {
		// Keeps the caller's list by reference, so later changes the caller makes to it show up
		// after the next notify.
		mList = list;
		notifyDataSetChanged();
	}

	/**
	 * 追加数据
	 */
	public void addData(List<T> list) {
		// Appends into the list held now, which is the caller's own list object if it came through
		// the constructor or updateData.
		mList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when items are inserted or
		// removed.
		return position;
	}
}
