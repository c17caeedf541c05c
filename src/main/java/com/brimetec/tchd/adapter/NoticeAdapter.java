/*
 * Binds each MessagInfo to an item_notice row showing its title and its add time formatted by
 * TimeUtil.getMDTime. A holder stored in the view's tag lets recycled rows skip the lookups.
 */
package com.brimetec.tchd.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimetec.tchd.R;
import com.brimetec.tchd.domin.MessagInfo;
import com.brimetec.tchd.util.TimeUtil;

import java.util.List;

public class NoticeAdapter extends TCBaseAdapter<MessagInfo> {
	
	public NoticeAdapter(Activity context,List<MessagInfo> mList){
		super(context, mList);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Info info=null;
		if(view==null){
			view=inflater.inflate(R.layout.item_notice, null);
			info=new Info();
			info.title=(TextView) view.findViewById(R.id.item_notice_title);
			info.time=(TextView) view.findViewById(R.id.item_notice_time);
			view.setTag(info);
		}else{
			info=(Info) view.getTag();
		}
		MessagInfo messagInfo=mList.get(position);
		info.title.setText(messagInfo.getTitle());
		info.time.setText(TimeUtil.getMDTime(messagInfo.getAdd_time()));
		return view;
	}
	
	/**
	 * View holder for a notice row.
	 */
	class Info{
		TextView title,time;
	}

}
