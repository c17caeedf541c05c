/*
 * Shows one driver's details from a DriverInfo passed in the launching Intent under "driverInfo".
 * initData downloads the avatar on a background thread while a progress dialog shows, then posts a
 * message through mHandler. handMessage fills every view from the same DriverInfo and dismisses
 * the dialog. The dial button calls the driver's phone number. handMessage and onClick both read
 * info, so they rely on initData having found it.
 */
package com.brimetec.tchd.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brimetec.tchd.R;
import com.brimetec.tchd.domin.DriverInfo;
import com.brimetec.tchd.util.BitmapUtil;
import com.brimetec.tchd.view.CircleImageView;

import java.io.IOException;
import java.net.MalformedURLException;

public class LuckDriverDetail extends BaseActivity {
	@ViewInject(R.id.driverDetailPhone)
	private TextView driverDetailPhone;
	@ViewInject(R.id.driverDetailEnd)
	private TextView driverDetailEnd;
	@ViewInject(R.id.driverDetailStart)
	private TextView driverDetailStart;
	@ViewInject(R.id.driverDetailOrder)
	private TextView driverDetailOrder;
	@ViewInject(R.id.driverDetailName)
	private TextView driverDetailName;
	@ViewInject(R.id.driverDetailModels)
	private TextView driverDetailModels;
	@ViewInject(R.id.driverDetailMsg)
	private TextView driverDetailMsg;
	@ViewInject(R.id.driverDetailDial)
	private Button driverDetailDial;
	@ViewInject(R.id.driverDetailHead)
	private CircleImageView circleImageView;
	@ViewInject(R.id.driverDetailWay)
	private LinearLayout driverDetailWay;
	@ViewInject(R.id.driverDetailLinear)
	private LinearLayout driverDetailLinear;
	/**
	 * Written by the download thread and read later in handMessage; stays null when the download
	 * throws.
	 */
	private Bitmap bitmapHead = null;
	private DriverInfo info = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_luck_driver_detail);
		setTitleText("司机详情");
		initData();
	}

	@Override
	public void initData() {
		// When the extra is absent, info stays null, no download thread starts and the progress
		// dialog is never shown.
		info = (DriverInfo) getIntent().getSerializableExtra("driverInfo");
		getIntent().getExtras().getInt("flag");
		if (info != null) {
			showProgress(this);
			// Load the driver's avatar off the UI thread, then notify the handler
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					try {
						bitmapHead = BitmapUtil.getHttpBitmap(info.getHead_img());
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Posted after success and failure alike, so the views still get filled and
					// the progress dialog dismissed when the avatar cannot be fetched.
					mHandler.obtainMessage().sendToTarget();
				}
			};
			new Thread(runnable).start();
		}
	}

	/**
	 * Inflates one route-stop row with the given text and appends it to driverDetailWay;
	 * handMessage calls it once per comma-separated stop.
	 */
	private void addWay(String way) {
		View view = getLayoutInflater().inflate(
				R.layout.item_order_detail_way, null);
		TextView tv = (TextView) view.findViewById(R.id.orderDetailWay);
		tv.setText(way);
		driverDetailWay.addView(view);
	}

	@Override
	public void handMessage(Message msg) {
		circleImageView.setImageBitmap(bitmapHead);
		// A non-empty start place means the driver has a route, so the route block is shown;
		// otherwise a prompt to contact the driver is shown instead.
		if(info.getStart_place()!=null && !"".equals(info.getStart_place())){
			driverDetailLinear.setVisibility(View.VISIBLE);
		}else{
			driverDetailMsg.setText("该司机还没有接单哦，联系他吧！");
			driverDetailMsg.setVisibility(View.VISIBLE);
		}
		if(info.getAfter_place()!=null && !"".equals(info.getAfter_place())){
			// Stops are comma-separated: "A,B" yields two rows, added in that order below any rows
			// already present.
			String[] way = info.getAfter_place().split(",");
			for (int i = 0; i < way.length; i++) {
				addWay(way[i]);
			}
		}
		driverDetailStart.setText("出发地："+info.getStart_place());
		driverDetailEnd.setText("目的地："+info.getEnd_place());
		driverDetailPhone.setText("电话："+info.getPhone());
		driverDetailName.setText("姓名："+info.getReal_name());
		driverDetailModels.setText("车型："+info.getCar_type());
		dismissTheProgress();
	}

	@OnClick(R.id.driverDetailDial)
	public void onClick(View v) {
		// ACTION_CALL places the call directly instead of opening the dialer with the number
		// filled in.
		Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+info.getPhone()));
		startActivity(intent);
	}
}
