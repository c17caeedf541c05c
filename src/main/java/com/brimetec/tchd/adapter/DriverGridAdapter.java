/*
 * Shows each string of the list as the text of an item_driver_grid cell. Without a holder, the
 * TextView is looked up on every call and set visible on every bind.
 */
package com.brimetec.tchd.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimetec.tchd.R;

import java.util.List;

public class DriverGridAdapter extends TCBaseAdapter<String> {
	
	public DriverGridAdapter(Activity context,List<String> mList){
		super(context, mList);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if(view==null){
			view=inflater.inflate(R.layout.item_driver_grid, null);
		}
		TextView tv=(TextView) view.findViewById(R.id.item_credentials);
		String cre=mList.get(position);
		tv.setVisibility(View.VISIBLE);
		tv.setText(cre);
		return view;
	}

}
