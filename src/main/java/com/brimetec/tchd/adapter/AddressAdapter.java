/*
 * Binds each AddressInfo to an item_address row that shows its address, name and phone. getView
 * inflates a row only when no recycled view is supplied, and it caches the three TextViews in an
 * Info holder stored as the view's tag.
 */
package com.brimetec.tchd.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimetec.tchd.R;
import com.brimetec.tchd.domin.AddressInfo;

import java.util.List;

public class AddressAdapter extends TCBaseAdapter<AddressInfo> {
	
	public AddressAdapter(Activity context,List<AddressInfo> mList){
		super(context, mList);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Info info=null;
		if(view==null){
			view=inflater.inflate(R.layout.item_address, null);
			info=new Info();
			info.address=(TextView) view.findViewById(R.id.item_address);
			info.name=(TextView) view.findViewById(R.id.item_address_name);
			info.phone=(TextView) view.findViewById(R.id.item_address_phone);
			view.setTag(info);
		}else{
			info=(Info) view.getTag();
		}
		// All three fields are set on every call, so a recycled row never keeps the previous
		// item's text.
		AddressInfo addressInfo=mList.get(position);
		info.address.setText(addressInfo.getAddress());
		info.name.setText(addressInfo.getName());
		info.phone.setText(addressInfo.getPhone());
		return view;
	}
	
	/**
	 * View holder kept in the row's tag so that recycled rows skip findViewById.
	 */
	class Info{
		TextView address,name,phone;
	}

}
