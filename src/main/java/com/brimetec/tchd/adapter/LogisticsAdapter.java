/*
 * Lists OrderInfo entries either as a logistics trail or as communication messages, depending on
 * the flag given at construction. Both modes show the entry's add time through TimeUtil.getMDTime.
 * Flag 0 shows the address with a circle icon, and any other value shows the content.
 */
package com.brimetec.tchd.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimetec.tchd.R;
import com.brimetec.tchd.domin.OrderInfo;
import com.brimetec.tchd.util.TimeUtil;

import java.util.List;

public class LogisticsAdapter extends TCBaseAdapter<OrderInfo> {
	private int flag;//标记，0表示物流，1表示沟通信息
	
	public LogisticsAdapter(Activity context,List<OrderInfo>mList,int flag){
		super(context, mList);
		this.flag=flag;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Info info=null;
		if(view==null){
			view=inflater.inflate(R.layout.item_order_logistics, null);
			info=new Info();
			info.msg=(TextView) view.findViewById(R.id.logistics_msg);
			info.time=(TextView) view.findViewById(R.id.logistics_time);
			info.arrow=(ImageView) view.findViewById(R.id.logistics_arrow);
			info.icon=(ImageView) view.findViewById(R.id.logistics_icon);
			view.setTag(info);
		}else{
			info=(Info) view.getTag();
		}
		OrderInfo orderInfo=mList.get(position);
		if(flag==0){
			info.msg.setText(orderInfo.getAddress());
			info.icon.setVisibility(View.VISIBLE);
			// Only the last entry gets the blue circle; with 3 entries, position 2 is blue and
			// positions 0 and 1 are white.
			if(mList.size()==position+1){
				info.icon.setImageResource(R.drawable.circle_blue);
			}else{
				info.icon.setImageResource(R.drawable.circle_white);
			}
		}else{
			// Icon visibility is not touched in this mode; since the flag is fixed for each
			// adapter, recycled rows never carry the VISIBLE setting from mode 0.
			info.msg.setText(orderInfo.getContent());
		}
		info.time.setText(TimeUtil.getMDTime(orderInfo.getAdd_time()));
		return view;
	}
	
	class Info{
		TextView msg,time;
		ImageView arrow,icon;
	}

}
