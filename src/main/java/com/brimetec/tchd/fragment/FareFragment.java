/*
 * Shows the freight of the order held by TruckApplication twice: once inside a total-freight
 * sentence ending in yuan, and once as the bare value.
 */
package com.brimetec.tchd.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brimetec.tchd.R;
import com.brimetec.tchd.application.TruckApplication;
import com.brimetec.tchd.domin.OrderInfo;

public class FareFragment extends BaseFragment {

	@ViewInject(R.id.freight_total)
	private TextView freight_total;
	@ViewInject(R.id.freight_jc)
	private TextView freight_jc;

	private OrderInfo orderInfo = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_fare, null);
		ViewUtils.inject(this, view);

		// The order must already be stored on the application before this view is created; it is
		// read only once, here.
		orderInfo = TruckApplication.getInstance().getOrderDetail();

		freight_total.setText("当前运费总计" + orderInfo.getFreight() + "元");
		freight_jc.setText(orderInfo.getFreight());

		return view;
	}
}
