/*
 * Lists offline map provinces with their size and a download action. Each row checks the province
 * name against downloadedList. A name that is found shows a gray "downloaded" label; any other
 * shows a blue download label whose click passes the province name to the downOffLineMap callback
 * on TchdCallBack. updateDownloadedList swaps in a new list and redraws the rows, and ignores null
 * so the list is never replaced by null.
 */
package com.brimetec.tchd.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.brimetec.tchd.R;
import com.brimetec.tchd.call.TchdCallBack;

import java.util.List;

public class OffLineMapAdapter extends TCBaseAdapter<OfflineMapProvince> {
	
	/**
	 * Province names already downloaded. It must be non-null, because isDownLoad iterates it
	 * without a check.
	 */
	private List<String> downloadedList;
	
	public OffLineMapAdapter(Activity context,List<OfflineMapProvince> mList,List<String> downloadedList){
		super(context, mList);
		this.downloadedList=downloadedList;
	}
	
	public void updateDownloadedList(List<String> list){
		if(list!=null){
			downloadedList=list;
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Info info=null;
		if(view==null){
			view=inflater.inflate(R.layout.item_off_line_map, null);
			info=new Info();
			info.city=(TextView) view.findViewById(R.id.item_offline_city);
			info.size=(TextView) view.findViewById(R.id.item_offline_size);
			info.down=(TextView) view.findViewById(R.id.item_offline_down);
			view.setTag(info);
		}else{
			info=(Info) view.getTag();
		}
		final OfflineMapProvince offlineMapProvince=mList.get(position);
		info.city.setText(offlineMapProvince.getProvinceName());
		// Sizes below 1 MiB are shown in whole kilobytes; for example, 512000 bytes shows "500K".
		info.size.setText(formatDataSize(offlineMapProvince.getSize()));
		boolean downLoad=isDownLoad(offlineMapProvince.getProvinceName());
		if(downLoad){
			info.down.setText("已下载");
			info.down.setTextColor(context.getResources().getColor(R.color.app_gray));
			info.down.setFocusable(false);
			info.down.setClickable(false);
		}else{
			info.down.setText("下载");
			info.down.setTextColor(context.getResources().getColor(R.color.app_blue));
			// Setting a listener also makes the view clickable again, which undoes the
			// setClickable(false) a recycled "downloaded" row may carry.
			info.down.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TchdCallBack.getInstance().downOffLineMap.downLoad(offlineMapProvince.getProvinceName());
				}
			});
		}
		return view;
	}
	
	/**
	 * 根据城市名判断是否已经下载
	 * @param cityName
	 * @return
	 */
	private boolean isDownLoad(String cityName){
		boolean down=false;
		// Linear scan using exact, case-sensitive equals against each stored name; an empty list
		// means nothing counts as downloaded.
		for (int i = 0; i < downloadedList.size(); i++) {
			if(downloadedList.get(i).equals(cityName)){
				down=true;
				break;
			}
		}
		return down;
	}
	
	/**
	 * The threshold is 1048576 bytes. Below it, integer division truncates, so 1500 gives "1K" and
	 * 1000 gives "0K". At or above it one decimal is kept, so 1572864 gives "1.5M".
	 */
	public String formatDataSize(long size) {
	    String ret = "";
	    if (size < (1024 * 1024)) {
	        ret = String.format("%dK", size / 1024);
	    } else {
	        ret = String.format("%.1fM", size / (1024 * 1024.0));
	    }
	    return ret;
	}
	
	/**
	 * View holder for a province row, stored as the view's tag.
	 */
	class Info{
		TextView city,size,down;
	}

}
