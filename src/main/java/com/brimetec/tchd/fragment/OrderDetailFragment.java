/*
 * Fills an order detail screen from the order stored in TruckApplication. onCreateView only
 * inflates the layout and injects the views. onResume reads the stored order again and calls
 * post(), so each return to the fragment redraws from whatever order is stored at that moment.
 * post() writes the text fields and builds the cargo and vehicle summaries. It adds one row per
 * waypoint through getWay, marks the selected services by giving their buttons a drawable and the
 * app colour, and shows up to three photos parsed from a JSON string.
 */
package com.brimetec.tchd.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brimetec.tchd.R;
import com.brimetec.tchd.application.TruckApplication;
import com.brimetec.tchd.domin.OrderInfo;
import com.brimetec.tchd.domin.PhotoInfo;
import com.brimetec.tchd.util.TimeUtil;

import java.util.List;

public class OrderDetailFragment extends BaseFragment {
	@ViewInject(R.id.orderDetailName) private TextView orderDetailName;
	@ViewInject(R.id.orderDetailStart) private TextView orderDetailStart;
	@ViewInject(R.id.orderDetailEnd) private TextView orderDetailEnd;
	@ViewInject(R.id.orderDetailReceiver) private TextView orderDetailReceiver;
	@ViewInject(R.id.orderDetailPhone) private TextView orderDetailPhone;
	@ViewInject(R.id.orderDetailFormat) private TextView orderDetailFormat;
	@ViewInject(R.id.orderDetailModels) private TextView orderDetailModels;
	@ViewInject(R.id.orderDetailFare) private TextView orderDetailFare;
	@ViewInject(R.id.orderDetailFloor) private Button orderDetailFloor;
	@ViewInject(R.id.orderDetailUp) private Button orderDetailUp;
	@ViewInject(R.id.orderDetailDown) private Button orderDetailDown;
	@ViewInject(R.id.orderDetailDistance) private TextView orderDetailDistance;
	@ViewInject(R.id.orderDetailTimeleft) private TextView orderDetailTimeleft;
	@ViewInject(R.id.orderDetailWithCar) private Button orderDetailWithCar;
	@ViewInject(R.id.orderDetailtime) private TextView orderDetailtime;
	@ViewInject(R.id.orderDetailId) private TextView orderDetailId;
	@ViewInject(R.id.orderDetailAppraiseLinear) private LinearLayout orderDetailAppraiseLinear;
	@ViewInject(R.id.orderDetailAppraise) private TextView orderDetailAppraise;
	@ViewInject(R.id.detailphotolinear) private LinearLayout detailphotolinear;
	@ViewInject(R.id.detailphoto1) private ImageView detailphoto1;
	@ViewInject(R.id.detailphoto2) private ImageView detailphoto2;
	@ViewInject(R.id.detailphoto3) private ImageView detailphoto3;
	@ViewInject(R.id.detailContentLinear) private LinearLayout detailContentLinear;
	@ViewInject(R.id.detailContent) private TextView detailContent;
	@ViewInject(R.id.order_detail_way) private LinearLayout order_detail_way;
	private  OrderInfo orderInfo = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_detail, null);
		ViewUtils.inject(this,view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The order is read here rather than in onCreateView, so an order stored while the
		// fragment was in the background is shown when it resumes.
		orderInfo = TruckApplication.getInstance().getOrderDetail();
		post();
	}
	
	private void post() {
		// All four icons are loaded on every pass, but each is applied only when its service flag
		// is set below.
		Drawable goodsON = getResources().getDrawable(R.drawable.up_goods);
		Drawable underON = getResources().getDrawable(R.drawable.under_cargo);
		Drawable carON = getResources().getDrawable(R.drawable.order_car);
		Drawable floorON = getResources().getDrawable(R.drawable.upstairs);
		int textcolor = getResources().getColor(R.color.app_blue);
		orderDetailStart.setText(orderInfo.getStart_place());
		orderDetailEnd.setText(orderInfo.getEnd_place());
		orderDetailTimeleft.setText(orderInfo.getActive_time());
		// go_time must be a numeric string, because Long.parseLong throws on null or on text that
		// is not a number.
		orderDetailtime.setText(TimeUtil.getTime(Long.parseLong(orderInfo.getGo_time())));
		orderDetailDistance.setText(orderInfo.getDistance()+"KM");
		orderDetailId.setText(orderInfo.getOrder_id());
		orderDetailName.setText(orderInfo.getGoods());
		orderDetailReceiver.setText(orderInfo.getGoods_taker());
		orderDetailPhone.setText(orderInfo.getTaker_phone());
		// Each piece stays empty unless its value is present. When present it gets a leading comma
		// so it joins the goods type. For example, type "X", weight "5", volume "2" and no count
		// give "X,5,2方". Weight gets no unit. The replace call removes a literal "null" inside a
		// value, so a volume of "null" gives ",方".
		String weight = "";
		String volume = "";
		String num = "";
		if(orderInfo.getWeight() != null && !TextUtils.isEmpty(orderInfo.getWeight())){
			weight = ","+orderInfo.getWeight();
			weight = weight.replace("null", "");
		}
		if(orderInfo.getVolume() != null && !TextUtils.isEmpty(orderInfo.getVolume())){
			volume = ","+orderInfo.getVolume()+"方";
			volume = volume.replace("null", "");
		}
		if(orderInfo.getGood_num() != null && !TextUtils.isEmpty(orderInfo.getGood_num())){
			num = ","+orderInfo.getGood_num()+"件";
			num = num.replace("null", "");
		}
		orderDetailFormat.setText(orderInfo.getGoods_type()+weight+volume+num);
		// Car type, style and length are always joined with commas in this fixed order, whether or
		// not each is set.
		orderDetailModels.setText(orderInfo.getCar_type()+","+orderInfo.getStyle()+","+orderInfo.getCar_length());
		orderDetailFare.setText(orderInfo.getFreight()+"元");
		// The remarks section is made visible only for non-empty content.
		if(orderInfo.getContent() != null && !"".equals(orderInfo.getContent())){
			detailContent.setText(orderInfo.getContent());
			detailContentLinear.setVisibility(View.VISIBLE);
		}
		// 每次显示都重新添加途径点，先清掉上次添加的
		order_detail_way.removeAllViews();
		// after_place holds waypoints separated by commas. Each piece becomes one row in order, so
		// "A,B" adds a row for A and then a row for B.
		if(orderInfo.getAfter_place() != null && !"".equals(orderInfo.getAfter_place())){
			String[] way = orderInfo.getAfter_place().split(",");
			if(way.length > 0){
				for(int i=0;i<way.length;i++){
					getWay(way[i]);
				}
			}
		}
		// Loading and unloading are marked only when the flag is exactly "1". Any other value
		// leaves the button unchanged.
		if("1".equals(orderInfo.getUp_goods())){
			// setCompoundDrawables uses the drawable's own bounds, so the bounds are set to its
			// minimum size first. Without this the icon would not show.
			goodsON.setBounds(0, 0, goodsON.getMinimumWidth(), goodsON.getMinimumHeight());
			orderDetailUp.setTextColor(textcolor);
			orderDetailUp.setCompoundDrawables(null, goodsON, null, null);
		}
		if("1".equals(orderInfo.getDown_goods())){
			underON.setBounds(0, 0, underON.getMinimumWidth(), underON.getMinimumHeight());
			orderDetailDown.setTextColor(textcolor);
			orderDetailDown.setCompoundDrawables(null, underON, null, null);
		}
		// Null, empty and "0" all mean no carrying upstairs. A value of "3" shows "上3楼".
		if(orderInfo.getUp_floor() != null && !"".equals(orderInfo.getUp_floor()) && !"0".equals(orderInfo.getUp_floor())){
			floorON.setBounds(0, 0, floorON.getMinimumWidth(), floorON.getMinimumHeight());
			orderDetailFloor.setText("上"+orderInfo.getUp_floor()+"楼");
			orderDetailFloor.setCompoundDrawables(null, floorON, null, null);
			orderDetailFloor.setTextColor(textcolor);
		}
		// Follow_car is treated the same way as the floor count, so "2" shows "跟车2人".
		if(orderInfo.getFollow_car() != null && !"".equals(orderInfo.getFollow_car()) && !"0".equals(orderInfo.getFollow_car())){
			carON.setBounds(0, 0, carON.getMinimumWidth(), carON.getMinimumHeight());
			orderDetailWithCar.setCompoundDrawables(null, carON, null, null);
			orderDetailWithCar.setText("跟车"+orderInfo.getFollow_car()+"人");
			orderDetailWithCar.setTextColor(textcolor);
		}
		// The review section appears for any non-zero appraise_status. A null comment shows "暂无"
		// instead.
		if(orderInfo.getAppraise_status() != 0){
			orderDetailAppraiseLinear.setVisibility(View.VISIBLE);
			if(orderInfo.getComment() != null){
				orderDetailAppraise.setText(orderInfo.getComment());
			}else{
				orderDetailAppraise.setText("暂无");
			}
		}
		// 没有图片字段时按没有图片显示
		List<PhotoInfo> array = JSON.parseArray(TextUtils.isEmpty(orderInfo.getImgs()) ? "[]" : orderInfo.getImgs(), PhotoInfo.class);
		// With no photos the whole photo row is hidden. With one photo, photos two and three are
		// hidden. With two, photo three is hidden. With three or more, the first three are shown
		// and any extras are ignored.
		if(array.size() > 0){
			TruckApplication.getInstance().getBitmapUtils().display(detailphoto1, array.get(0).getUri());
		}else{
			detailphotolinear.setVisibility(View.GONE);
		}
		if(array.size() > 1){
			TruckApplication.getInstance().getBitmapUtils().display(detailphoto2, array.get(1).getUri());
		}else{
			detailphoto2.setVisibility(View.GONE);
			detailphoto3.setVisibility(View.GONE);
		}
		if(array.size() > 2){
			TruckApplication.getInstance().getBitmapUtils().display(detailphoto3, array.get(2).getUri());
		}else{
			detailphoto3.setVisibility(View.GONE);
		}
	}
	/**
	 * 添加途径点
	 */
	private void getWay(String string) {
		// Each waypoint row is inflated fresh and appended, so the rows appear in the order the
		// caller passes them in.
		View view = getActivity().getLayoutInflater().inflate(R.layout.item_order_detail_way, null);
		TextView tv = (TextView) view.findViewById(R.id.orderDetailWay);
		tv.setText(string);
		order_detail_way.addView(view);
	}

}
