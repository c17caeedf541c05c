/*
 * Shows each ImageInfo's image in an item_driver_grid cell, using the item_credentials_img view.
 * getImg's value is passed to the application's shared BitmapUtils display call on every bind,
 * including for recycled cells.
 */
package com.brimetec.tchd.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brimetec.tchd.R;
import com.brimetec.tchd.application.TruckApplication;
import com.brimetec.tchd.domin.ImageInfo;

import java.util.List;

public class DriverInfoAdapter extends TCBaseAdapter<ImageInfo> {
	
	public DriverInfoAdapter(Activity context,List<ImageInfo> mList){
		super(context, mList);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if(view==null){
			view=inflater.inflate(R.layout.item_driver_grid, null);
		}
		ImageView iv=(ImageView) view.findViewById(R.id.item_credentials_img);
		TruckApplication.getInstance().getBitmapUtils().display(iv, mList.get(position).getImg());
		return view;
	}

}
