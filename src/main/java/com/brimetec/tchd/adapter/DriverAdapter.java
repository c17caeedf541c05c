/*
 * Lists the drivers for one order and lets the user entrust the order to one of them. getView
 * shows the avatar, the name and a vehicle summary, and sets the button by status: "1" shows the
 * entrusted look with no handler, and any other value shows an active button. Pressing the active
 * button opens a RemindDialog. Confirming with firstBtn calls entrust, which sends status 1 for
 * this driver and order through OrderServer. When the response status equals
 * Config.HTTP_REQUEST_STATUS, the button switches to the entrusted look and the order detail
 * listener is asked to refresh.
 */
package com.brimetec.tchd.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.brimetec.tchd.R;
import com.brimetec.tchd.call.TchdCallBack;
import com.brimetec.tchd.application.TruckApplication;
import com.brimetec.tchd.config.Config;
import com.brimetec.tchd.domin.DriverInfo;
import com.brimetec.tchd.domin.OrderInfo;
import com.brimetec.tchd.http.OrderServer;
import com.brimetec.tchd.util.DebugUtil;
import com.brimetec.tchd.util.RemindDialog;

import java.util.List;

/**
 * 司机列表
 *
 */
public class DriverAdapter extends TCBaseAdapter<DriverInfo> {
	/**
	 * Holds the most recently opened confirmation dialog so that its own click listener can
	 * dismiss it; only one dialog is referenced at a time.
	 */
	private Dialog dialog=null;
	/**
	 * A single progress dialog shared by all rows; it is created in showProgress and dismissed in
	 * dismissTheProgress.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Supplies the freight shown in the confirmation text and the order id sent in entrust.
	 */
	private OrderInfo orderInfo;
	
	public DriverAdapter(Activity context,OrderInfo orderInfo,List<DriverInfo> mList){
		super(context, mList);
		this.orderInfo=orderInfo;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		Info info=null;
		if(view==null){
			view=inflater.inflate(R.layout.item_driver, null);
			info=new Info();
			info.head=(ImageView) view.findViewById(R.id.item_driver_head);
			info.name=(TextView) view.findViewById(R.id.item_driver_name);
			info.entrust=(Button) view.findViewById(R.id.item_driver_radio);
			info.detail=(TextView) view.findViewById(R.id.item_driver_detail);
			info.stars=(LinearLayout) view.findViewById(R.id.item_driver_star);
			view.setTag(info);
		}else{
			info=(Info) view.getTag();
		}
		final DriverInfo driverInfo=mList.get(position);
		// Falls back to the bundled head drawable when the avatar URL is null or empty.
		if(driverInfo.getHead_img()!=null&&!TextUtils.isEmpty(driverInfo.getHead_img())){
			TruckApplication.getInstance().getBitmapUtils().display(info.head, driverInfo.getHead_img());
		}else{
			info.head.setImageResource(R.drawable.head);
		}
		info.name.setText(driverInfo.getReal_name());
		// Joins car type, tonnage followed by the ton unit, style and length with commas; a null
		// field prints as "null".
		info.detail.setText(driverInfo.getCar_type()+","+driverInfo.getTonnage()+"吨,"+driverInfo.getStyle()+","+driverInfo.getCar_length());
		if("1".equals(driverInfo.getStatus())){
			info.entrust.setText("已委托");
			info.entrust.setTextColor(context.getResources().getColor(R.color.app_blue));
			info.entrust.setBackgroundResource(R.drawable.alre_entrust);
			// Clearing the listener matters because rows are recycled: a view last bound to an
			// unentrusted driver would otherwise keep its click handler.
			info.entrust.setOnClickListener(null);
		}else{
			info.entrust.setText("委托");
			info.entrust.setTextColor(context.getResources().getColor(R.color.white));
			info.entrust.setBackgroundResource(R.drawable.btn_blue);
			// A final reference is kept so that the nested listeners and entrust can restyle this
			// exact button after the request.
			final Button btn=info.entrust;
			info.entrust.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String msg=null;
					// A price above zero means the driver asked for their own price, so the
					// message says the freight was not accepted and quotes the driver's price; for
					// example, freight 500 and price 450 mention both numbers. Zero or less
					// produces the agreement message.
					if(driverInfo.getPrice()>0.0){
						msg=driverInfo.getReal_name()+"不同意"+orderInfo.getFreight()+"元运费成交，"+"意向"+driverInfo.getPrice()+"元";
					}else{
						msg=driverInfo.getReal_name()+"同意"+orderInfo.getFreight()+"元运费成交";
					}
					dialog=RemindDialog.showDialog(context, "提示信息", msg, 
							new View.OnClickListener() {
								
						@Override
						public void onClick(View v) {
							// The dialog closes for any button, but only firstBtn goes on to
							// entrust.
							dialog.dismiss();
							switch (v.getId()) {
							case R.id.firstBtn:
								// The driver is looked up by position in mList at the moment the
								// confirmation is pressed.
								entrust(btn, mList.get(position));
								break;

							default:
								break;
							}
						}
					});
				}
			});
		}
		return view;
	}
	
	/**
	 * 将订单委托给司机
	 * @param btn
	 * @param driverInfo
	 */
	private void entrust(final Button btn,DriverInfo driverInfo){
		showProgress(context, "委托中，请稍候...");
		OrderServer.getInstance(context).changeStatus(driverInfo.getUser_id(), orderInfo.getOrder_id(), 1, 
				new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						DebugUtil.logMsg("订单委托司机", responseInfo.result);
						// The msg field is toasted whatever the status, so the user sees the
						// server's reason on a rejection too.
						JSONObject json=JSON.parseObject(responseInfo.result);
						if(Config.HTTP_REQUEST_STATUS==json.getInteger("status")){
							btn.setText("已委托");
							btn.setTextColor(context.getResources().getColor(R.color.app_blue));
							btn.setBackgroundResource(R.drawable.alre_entrust);
							btn.setClickable(false);
							// Asks the listener registered on the TchdCallBack singleton to reload
							// the order detail now that the assignment changed.
							TchdCallBack.getInstance().orderDetailListener.onRefresh();
						}
						Toast.makeText(context, json.getString("msg"), 
								Toast.LENGTH_SHORT).show();
						dismissTheProgress();
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						dismissTheProgress();
					}
				});
	}
	
	public void showProgress(Context context,String message){
		// A new dialog is created only if none exists or the last one is hidden, so repeated calls
		// do not stack dialogs. Any exception from show is swallowed and leaves the field as it
		// was.
		if(progressDialog==null||!progressDialog.isShowing()){
			try{
				progressDialog=ProgressDialog.show(context, null, message);
				progressDialog.setCancelable(true);
			}catch(Exception e){
				
			}
		}
	}
	
	/**
	 * Dismisses whatever dialog was last created and ignores any exception the dismiss throws.
	 */
	public void dismissTheProgress(){
		try{
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
		}catch(Exception e){
			
		}
	}
	
	/**
	 * View holder for a driver row, stored as the view's tag.
	 */
	class Info{
		ImageView head;
		TextView name;
		Button entrust;
		TextView detail;
		LinearLayout stars;
	}

}
