/*
 * Collects the first step of a truck order: start, end, up to ten waypoints, departure time, cargo
 * details, vehicle choice and the receiver's contact. Each pick is written into the shared
 * OrderInfo from TruckApplication and shown in a TextView. Four toggling dialogs gather input, and
 * one click listener serves all their buttons. Addresses come from search or map activities,
 * saved-address activities, or the current location; each is then geocoded so that its coordinate
 * lands in lalngMap. The static CHOOSE_LOCATION_FLAG, with TAG for waypoints, tells every later
 * callback which field to fill.
 */
package com.brimetec.tchd.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brimetec.tchd.R;
import com.brimetec.tchd.activity.DeliveryAddress;
import com.brimetec.tchd.activity.LocationActivity;
import com.brimetec.tchd.activity.SearchAddress;
import com.brimetec.tchd.activity.ShippingAddress;
import com.brimetec.tchd.adapter.AbstractWheelTextAdapter;
import com.brimetec.tchd.application.TruckApplication;
import com.brimetec.tchd.call.TchdCallBack;
import com.brimetec.tchd.domin.AddressInfo;
import com.brimetec.tchd.domin.OrderInfo;
import com.brimetec.tchd.domin.ScreenInfo;
import com.brimetec.tchd.domin.SystemInfo;
import com.brimetec.tchd.http.OwnerServer;
import com.brimetec.tchd.util.CommonUtil;
import com.brimetec.tchd.util.JudgeDate;
import com.brimetec.tchd.util.TimeUtil;
import com.brimetec.tchd.view.AddressDialog;
import com.brimetec.tchd.view.WheelView;
import com.brimetec.tchd.wheelview.WheelMain;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 填写订单页面
 */
public class OrderFristFragment extends BaseFragment implements
		GeocodeSearch.OnGeocodeSearchListener {

	@ViewInject(R.id.orderModels)
	private TextView orderModels;// 车辆信息
	@ViewInject(R.id.orderFormat)
	private TextView orderFormat;// 货物类型
	@ViewInject(R.id.orderStart)
	private TextView orderStart;// 始发地
	@ViewInject(R.id.orderEnd)
	private TextView orderEnd;// 目的地
	@ViewInject(R.id.orderDate)
	private TextView orderDate;// 发货时间
	@ViewInject(R.id.orderNext)
	private Button orderNext;// 下一步
	@ViewInject(R.id.add_way)
	private ImageView add_way;// 添加途经地
	@ViewInject(R.id.orderReceiver)
	private EditText orderReceiver;// 收货人
	@ViewInject(R.id.orderPhone)
	private EditText orderPhone;// 收货人电话
	@ViewInject(R.id.orderGoods)
	private EditText orderGoods;// 货物名称
	@ViewInject(R.id.orderWay)
	private LinearLayout orderWay;// 存放途径地的父容器

	private Dialog timeDialog;// 出发时间
	private Dialog addrDialog = null;// 出发地或者目的地
	private Dialog formatDialog = null;// 货物信息
	private Dialog modelsDialog = null;// 选车信息

	private TextView format_ok;// 确认填写的货物信息
	private RadioGroup format_type_group;// 货物类型
	private RadioButton light, heavy, fragile, t, kg;
	private EditText weight;// 货物重量输入框
	private EditText volume;// 货物体积输入框
	private EditText length, width, high, number;// 长 宽 高 数量

	private WheelView wheel_models = null;
	private WheelView wheel_style = null;
	private WheelView wheel_length = null;

	/**
	 * Kept on the fragment so the chosen vehicle text is still shown by onResume after the view is
	 * rebuilt; a new order's fragment starts without it.
	 */
	private String SELECTION_MODELS = "";// 选择车的提示信息显示

	private GeocodeSearch geocodeSearch;
	private OrderInfo orderInfo = null;
	private LocationManagerProxy mLocationManagerProxy;
	private MyAMapLocationListener myAMapLocationListener;

	private WheelMain wheelMain = null;

	/**
	 * Waypoint key to its address TextView; keys come from wayKey, so iterating a TreeMap copy
	 * gives the order in which rows were added.
	 */
	private Map<Integer, TextView> map = new HashMap<Integer, TextView>();// 存放所有的途经地
	/**
	 * Coordinates keyed by "start", "end", or a waypoint's key as a string, e.g. key 3 is stored
	 * under "3".
	 */
	private Map<String, LatLng> lalngMap = new HashMap<String, LatLng>();// 存放所有的经纬度

	/**
	 * Key of the waypoint whose address is being chosen; read only while CHOOSE_LOCATION_FLAG is
	 * 3.
	 */
	private int TAG = 0;
	private int wayKey = 0;// 途经站的键，删除后不再复用
	/**
	 * Target of the current address choice: 1 start, 2 end, 3 the waypoint in TAG. It is static,
	 * so every instance shares one value, and callbacks read it when they arrive, not when the
	 * request was made.
	 */
	public static int CHOOSE_LOCATION_FLAG = 0;
	/**
	 * Request codes that tell onActivityResult whether a search or map result (coordinates
	 * included) or a saved AddressInfo came back.
	 */
	private final int REQUEST_CODE = 900;
	private final int REQUEST_CODE_COMMON_ADDRESS = 800;

	private List<SystemInfo> modelsList = null;
	private List<SystemInfo> styleList = null;
	private List<SystemInfo> lengthList = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order_frist, null);
		ViewUtils.inject(this, view);
		// The order object comes from the application, so fields already set survive leaving and
		// re-entering this fragment.
		orderInfo = TruckApplication.getInstance().getOrderInfo();
		// 返回上一步时，已添加的途经站显示在新的视图中
		for (TextView way : new TreeMap<Integer, TextView>(map).values()) {
			// The fragment instance and its map outlive the old view, so each saved row is
			// detached from its former parent before being added again; a view with a parent
			// cannot be added elsewhere.
			View row = (View) way.getParent();
			((ViewGroup) row.getParent()).removeView(row);
			orderWay.addView(row);
		}

		// The format dialog must exist before onResume, which writes into its inputs. The vehicle
		// dialog is built later, once getParams succeeds.
		initData();
		getParams();
		initTimeDialog();
		initAddrDialog();
		initFormatDialog();

		return view;
	}

	private void initData() {
		geocodeSearch = new GeocodeSearch(getActivity());
		geocodeSearch.setOnGeocodeSearchListener(this);
		myAMapLocationListener = new MyAMapLocationListener();
		mLocationManagerProxy = LocationManagerProxy.getInstance(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refills the screen from OrderInfo each time the fragment returns. An exception from any
		// getter or check ends the refill at that point, and the fields after it keep their
		// current text.
		orderModels.setText(SELECTION_MODELS);
		try {
			orderStart.setText(orderInfo.getStart_place());
			orderEnd.setText(orderInfo.getEnd_place());
			orderDate.setText(orderInfo.getGo_time());
			orderGoods.setText(orderInfo.getGoods());
			// Weight is stored with its unit suffix, for example "5吨"; the suffix is stripped here
			// for the input box, and the unit radio is chosen further down by checking for "吨".
			weight.setText(orderInfo.getWeight().replace("吨", "")
					.replace("公斤", ""));
			volume.setText(orderInfo.getVolume());
			length.setText(orderInfo.getLength());
			width.setText(orderInfo.getWidth());
			high.setText(orderInfo.getHight());
			number.setText(orderInfo.getGood_num());
			// Goods type codes: "0" light, "1" heavy, "2" fragile; any other value shows light.
			if (orderInfo.getGoods_type().equals("0")) {
				light.setChecked(true);
			} else if (orderInfo.getGoods_type().equals("1")) {
				heavy.setChecked(true);
			} else if (orderInfo.getGoods_type().equals("2")) {
				fragile.setChecked(true);
			} else {
				light.setChecked(true);
			}

			if (!TextUtils.isEmpty(orderInfo.getWeight()) && !TextUtils.isEmpty(orderInfo.getVolume())) {
				// Summary text: weight and volume as "5吨,3方", or only the part that is set; when
				// both are empty the label is left unchanged.
				orderFormat.setText(orderInfo.getWeight() + "," + orderInfo.getVolume()+ "方");
			} else if (!TextUtils.isEmpty(orderInfo.getWeight()) && TextUtils.isEmpty(orderInfo.getVolume())) {
				orderFormat.setText(orderInfo.getWeight());
			} else if (!TextUtils.isEmpty(orderInfo.getVolume()) && TextUtils.isEmpty(orderInfo.getWeight())) {
				orderFormat.setText(orderInfo.getVolume() + "方");
			}
			if (orderInfo.getWeight().contains("吨")) {
				t.setChecked(true);
			} else {
				kg.setChecked(true);
			}
		} catch (Exception e) {
		}
	}

	@OnClick({ R.id.orderStart, R.id.add_way, R.id.orderEnd, R.id.orderDate,
			R.id.orderFormat, R.id.orderModels, R.id.orderNext })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.orderStart:
			// Flag 1 or 2 is set before the dialog opens so that whichever address source is used
			// later fills the right field.
			CHOOSE_LOCATION_FLAG = 1;
			showLocationDialog();
			break;
		case R.id.add_way:
			addWay();
			break;
		case R.id.orderEnd:
			CHOOSE_LOCATION_FLAG = 2;
			showLocationDialog();
			break;
		case R.id.orderDate:
			showTimeDialog();
			break;
		case R.id.orderFormat:
			showFormatDialog();
			break;
		case R.id.orderModels:
			showModelsDialog();
			break;
		case R.id.orderNext:
			setOderInfo();
			break;
		}
	}

	/**
	 * 添加途经地
	 */
	private void addWay() {
		// Counts rows in the container, so removed waypoints free their slots again.
		if (orderWay.getChildCount() >= 10) {
			toastMsg(getActivity(), "最多添加十个途经站");
		} else {
			final View view = getActivity().getLayoutInflater().inflate(
					R.layout.item_order_way, null);
			final TextView tv = (TextView) view.findViewById(R.id.way_edit);
			ImageView imageView = (ImageView) view.findViewById(R.id.way_dele);
			orderWay.addView(view);
			// The waypoint's key is a number no other waypoint has had. It is kept as an Integer
			// in map and, in string form, in lalngMap, so both maps must be keyed the same way.
			map.put(++wayKey, tv);
			tv.setTag(wayKey);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag holds the boxed key, which matches the Integer key in map; lalngMap
					// needs the string form.
					map.remove(tv.getTag());
					// 经纬度以字符串为键存放
					lalngMap.remove(String.valueOf(tv.getTag()));
					orderWay.removeView(view);
				}
			});
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Records which waypoint is being edited so results and geocoding callbacks
					// can find its TextView and coordinate.
					TAG = (Integer) view.getTag();
					CHOOSE_LOCATION_FLAG = 3;
					showLocationDialog();
				}
			});
		}
	}

	/**
	 * 初始化出发时间
	 */
	private void initTimeDialog() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		View timepickerview = getActivity().getLayoutInflater().inflate(
				R.layout.timepicker, null);
		TextView ok = (TextView) timepickerview
				.findViewById(R.id.time_dialog_ok);
		TextView year = (TextView) timepickerview
				.findViewById(R.id.time_dialog_year);
		wheelMain = new WheelMain(timepickerview);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		wheelMain.screenheight = dm.heightPixels;
		Calendar calendar = Calendar.getInstance();
		// If the date label already holds a valid "yyyy-MM-dd HH:mm" value, the wheels start from
		// it; otherwise they start from the current time.
		String timeString = orderDate.getText().toString();
		if (JudgeDate.isDate(timeString, "yyyy-MM-dd HH:mm")) {
			try {
				calendar.setTime(format.parse(timeString));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year1 = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, for example 0 for January, and is passed to the picker in
		// that form.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		wheelMain.initDateTimePicker(year1, month, day, hour, minute, year);
		year.setText(year1 + "");
		// A single listener, ocl, handles the OK button of this dialog and of every other dialog.
		timeDialog = AddressDialog.getDialog(getActivity(), timepickerview,
				addrDialog);
		ok.setOnClickListener(ocl);
	}

	/**
	 * 初始化地址对话框
	 */
	private void initAddrDialog() {
		View contentView = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_choose_addr, null);
		TextView cancel = (TextView) contentView
				.findViewById(R.id.addr_dialog_cancel);
		Button search = (Button) contentView
				.findViewById(R.id.addr_dialog_search);
		// This local Button shadows the waypoint map field inside this method only.
		Button map = (Button) contentView.findViewById(R.id.addr_dialog_map);
		Button cur = (Button) contentView.findViewById(R.id.addr_dialog_cur);
		Button common = (Button) contentView
				.findViewById(R.id.addr_dialog_common);

		cancel.setOnClickListener(ocl);
		search.setOnClickListener(ocl);
		map.setOnClickListener(ocl);
		cur.setOnClickListener(ocl);
		common.setOnClickListener(ocl);
		addrDialog = AddressDialog.getDialog(getActivity(), contentView,
				addrDialog);
	}

	/**
	 * 初始化货物信息
	 */
	private void initFormatDialog() {
		View contentView = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_choose_format, null);

		formatDialog = AddressDialog.getDialog(getActivity(), contentView,
				formatDialog);
		format_ok = (TextView) contentView.findViewById(R.id.format_ok);
		format_type_group = (RadioGroup) contentView
				.findViewById(R.id.format_type_group);
		light = (RadioButton) contentView.findViewById(R.id.format_light);
		heavy = (RadioButton) contentView.findViewById(R.id.format_heavy);
		fragile = (RadioButton) contentView.findViewById(R.id.format_fragile);
		t = (RadioButton) contentView.findViewById(R.id.format_t);
		kg = (RadioButton) contentView.findViewById(R.id.format_kg);
		weight = (EditText) contentView.findViewById(R.id.format_weight);
		volume = (EditText) contentView.findViewById(R.id.format_volume);
		length = (EditText) contentView.findViewById(R.id.format_length);
		width = (EditText) contentView.findViewById(R.id.format_width);
		high = (EditText) contentView.findViewById(R.id.format_high);
		number = (EditText) contentView.findViewById(R.id.format_number);
		format_ok.setOnClickListener(ocl);
		// Goods type is written to the order as soon as a radio changes, without waiting for the
		// OK button.
		format_type_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.format_light:
					orderInfo.setGoods_type("0");
					break;
				case R.id.format_heavy:
					orderInfo.setGoods_type("1");
					break;
				case R.id.format_fragile:
					orderInfo.setGoods_type("2");
					break;
				}
			}
		});

	}

	/**
	 * 初始化车辆信息
	 */
	private void initModelsDialog() {
		// Needs modelsList, styleList and lengthList to be filled; it is called only after
		// getParams has parsed them.
		View contentView = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_choose_models, null);
		TextView ok = (TextView) contentView.findViewById(R.id.models_dialog_ok);
		ok.setOnClickListener(ocl);
		wheel_models = (WheelView) contentView.findViewById(R.id.wheel_models);
		wheel_style = (WheelView) contentView.findViewById(R.id.wheel_style);
		wheel_length = (WheelView) contentView.findViewById(R.id.wheel_length);

		wheel_models.setCyclic(true);
		wheel_style.setCyclic(true);
		wheel_length.setCyclic(true);
		ScreenInfo screenInfo = new ScreenInfo(getActivity());
		// Each of the three wheels takes one third of the screen width so they sit side by side.
		wheel_models.setLayoutParams(new LinearLayout.LayoutParams(screenInfo.getWidth() / 3,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		wheel_style.setLayoutParams(new LinearLayout.LayoutParams(screenInfo.getWidth() / 3,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		wheel_length.setLayoutParams(new LinearLayout.LayoutParams(screenInfo.getWidth() / 3,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		modelsDialog = AddressDialog.getDialog(getActivity(), contentView,
				modelsDialog);
		List<String> mList = new ArrayList<String>();
		// Wheels show names, and the lists keep the same index order so that a wheel position maps
		// back to its SystemInfo for the code.
		for (int i = 0; i < modelsList.size(); i++) {
			mList.add(modelsList.get(i).getName());
		}
		List<String> sList = new ArrayList<String>();
		for (int i = 0; i < styleList.size(); i++) {
			sList.add(styleList.get(i).getName());
		}
		List<String> lList = new ArrayList<String>();
		for (int i = 0; i < lengthList.size(); i++) {
			lList.add(lengthList.get(i).getName());
		}
		String MODELS[] = mList.toArray(new String[mList.size()]);
		String STYLE[] = sList.toArray(new String[sList.size()]);
		String LENGTH[] = lList.toArray(new String[lList.size()]);
		updateCities(wheel_models, MODELS);
		updateCities(wheel_style, STYLE);
		updateCities(wheel_length, LENGTH);
		// Every wheel starts at its first entry, so a new dialog does not reflect an earlier
		// choice.
		wheel_models.setCurrentItem(0);
		wheel_style.setCurrentItem(0);
		wheel_length.setCurrentItem(0);
	}

	/**
	 * 为Wheel设置适配器
	 * 
	 * @param wheelView
	 * @param models
	 */
	private void updateCities(WheelView wheelView, String models[]) {
		// Each call installs a fresh adapter, replacing the wheel's item list.
		CountryAdapter adapter = new CountryAdapter(getActivity(), models);
		wheelView.setViewAdapter(adapter);
	}

	/**
	 * 将订单信息存入application中
	 */
	private void setOderInfo() {
		// Checks start, end, receiver and phone in that order and shows the message for the first
		// one missing; only then is the phone checked and the route measured.
		String start = orderStart.getText().toString();
		String end = orderEnd.getText().toString();
		String receiver = orderReceiver.getText().toString();
		String phone = orderPhone.getText().toString();
		String date = orderDate.getText().toString();
		if (TextUtils.isEmpty(start)) {
			toastMsg(getActivity(), "请选择发货地");
		} else if (TextUtils.isEmpty(end)) {
			toastMsg(getActivity(), "请选择收货地");
		} else if (TextUtils.isEmpty(receiver)) {
			toastMsg(getActivity(), "请输入收货人姓名");
		} else if (TextUtils.isEmpty(phone)) {
			toastMsg(getActivity(), "请输入收货人电话");
		} else {
			// A false result from the operator check shows the invalid-phone message and stores
			// nothing.
			if (CommonUtil.getOperator(phone)) {
				double distance = 0.0;
				LatLng thelatLng = null;
				// Legs are measured one after another: from the start through the waypoints in
				// key order (the order they were added and are shown) to the end. A point with no
				// coordinate is passed over. With fewer than two points the distance stays 0.
				List<LatLng> points = new ArrayList<LatLng>();
				points.add(lalngMap.get("start"));
				for (Integer key : new TreeMap<Integer, TextView>(map).keySet()) {
					points.add(lalngMap.get(key + ""));
				}
				points.add(lalngMap.get("end"));
				for (LatLng latlng : points) {
					if (latlng == null) {
						continue;
					} else if (thelatLng == null) {
						thelatLng = latlng;
					} else {
						// While the total is below 1 metre, the leg length is assigned instead of
						// added; after that, legs are summed.
						if (distance < 1) {
							distance = AMapUtils.calculateLineDistance(
									thelatLng, latlng);
						} else {
							distance += AMapUtils.calculateLineDistance(
									thelatLng, latlng);
						}
						thelatLng = latlng;
					}
				}
				logMsg("distance", distance);

				if (!TextUtils.isEmpty(orderDate.getText().toString())) {
					long chooseTime = TimeUtil.getTimeStamp(orderDate.getText()
							.toString());

					// Seconds from the chosen departure to now. A time 2 minutes in the past gives
					// 120 and is rejected; one 30 seconds ago gives 30 and passes. Any future time
					// gives a negative value and passes.
					long xiangcha = (System.currentTimeMillis() - chooseTime) / 1000;
					logMsg("相差时间", xiangcha);
					if (xiangcha > 60) {
						toastMsg(getActivity(), "发货时间必须大于当前时间");
						return;
					}
				}
				// Metres become kilometres with at most one decimal, for example 12345 m becomes
				// "12.3".
				DecimalFormat df = new DecimalFormat("#.#");
				orderInfo.setDistance(df.format(distance / 1000) + "");
				orderInfo.setStart_place(start);
				orderInfo.setEnd_place(end);
				orderInfo.setGoods_taker(receiver);
				orderInfo.setTaker_phone(phone);
				orderInfo.setGo_time(date);
				orderInfo.setGoods(orderGoods.getText().toString());
				// Waypoint texts are joined with commas in the map's iteration order. With no
				// waypoints, after_place is set to null.
				String ways = null;
				for (Map.Entry<Integer, TextView> way : map.entrySet()) {
					if (ways == null) {
						ways = way.getValue().getText().toString();
					} else {
						ways += "," + way.getValue().getText().toString();
					}
					logMsg("途经站", way.getValue().getText().toString());
				}
				orderInfo.setAfter_place(ways);

				TruckApplication.getInstance().setOrderInfo(orderInfo);

				// The order is stored back in the application before the page changes, so the next
				// step reads the updated object.
				TchdCallBack.getInstance().callPageJump.changePage(1);
			} else {
				toastMsg(getActivity(), "请输入正确的电话号码");
			}
		}

	}

	/**
	 * 车辆信息选择提交
	 */
	private void modelsSubmit() {
		// The dialog is open when its OK button is pressed, so this toggle closes it.
		showModelsDialog();
		String models = modelsList.get(wheel_models.getCurrentItem()).getName();
		String style = styleList.get(wheel_style.getCurrentItem()).getName();
		String length = lengthList.get(wheel_length.getCurrentItem()).getName();

		// The order keeps the codes of the chosen entries, and the label shows their names.
		orderInfo.setCar_type(modelsList.get(wheel_models.getCurrentItem())
				.getCode() + "");
		orderInfo.setStyle(styleList.get(wheel_style.getCurrentItem())
				.getCode() + "");
		orderInfo.setCar_length(lengthList.get(wheel_length.getCurrentItem())
				.getCode() + "");

		// Names are joined with tabs, and each "不限" is removed, so an unrestricted choice leaves
		// only its separator.
		orderModels.setText((models + "\t" + style + "\t" + length).replace("不限",
				""));
		SELECTION_MODELS = (models + "\t" + style + "\t" + length).replace("不限", "");
	}

	/**
	 * 货物信息提交
	 */
	private void formatSubmit() {
		// Closes the open cargo dialog; the field values are read afterwards.
		showFormatDialog();
		String we = weight.getText().toString();
		// An empty weight box leaves the stored weight as it was; otherwise the selected unit is
		// appended.
		if (!TextUtils.isEmpty(we)) {
			if (t.isChecked()) {
				we += "吨";
				orderInfo.setWeight(we);
			} else {
				we += "公斤";
				orderInfo.setWeight(we);
			}
		}
		orderInfo.setVolume(volume.getText().toString());
		orderInfo.setLength(length.getText().toString());
		orderInfo.setWidth(width.getText().toString());
		orderInfo.setHight(high.getText().toString());
		orderInfo.setGood_num(number.getText().toString());

		if (!TextUtils.isEmpty(orderInfo.getWeight()) && !TextUtils.isEmpty(orderInfo.getVolume())) {
			orderFormat.setText(orderInfo.getWeight() + "," + orderInfo.getVolume() + "方");
		} else if (!TextUtils.isEmpty(orderInfo.getWeight()) && TextUtils.isEmpty(orderInfo.getVolume())) {
			orderFormat.setText(orderInfo.getWeight());
		} else if (!TextUtils.isEmpty(orderInfo.getVolume()) && TextUtils.isEmpty(orderInfo.getWeight())) {
			orderFormat.setText(orderInfo.getVolume() + "方");
		}
	}

	// ==============================点击事件 显示隐藏相关Dialog==============================
	View.OnClickListener ocl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.addr_dialog_cancel:
				showLocationDialog();
				break;
			case R.id.addr_dialog_search:
				// The address dialog is closed before the search screen opens; its result arrives
				// under REQUEST_CODE.
				showLocationDialog();
				startActivityForResult(new Intent(getActivity(),
						SearchAddress.class), REQUEST_CODE);
				break;
			case R.id.addr_dialog_map:
				Intent intent = new Intent(getActivity(), LocationActivity.class);
				Bundle args = new Bundle();
				LatLng latlng = null;
				String addr = null;
				// The map screen gets flag 1 for the start and 2 for both the end and waypoints,
				// along with the known coordinate and text. Coordinate and address are sent only
				// when a coordinate exists.
				switch (CHOOSE_LOCATION_FLAG) {
				case 1:
					args.putInt("flag", 1);
					latlng = lalngMap.get("start");
					addr = orderStart.getText().toString();
					break;
				case 2:
					args.putInt("flag", 2);
					latlng = lalngMap.get("end");
					addr = orderEnd.getText().toString();
					break;
				case 3:
					args.putInt("flag", 2);
					latlng = lalngMap.get(TAG + "");
					TextView tv = map.get(TAG);
					addr = tv.getText().toString();
					break;
				}
				if (latlng != null) {
					args.putDouble("lat", latlng.latitude);
					args.putDouble("lng", latlng.longitude);
					args.putString("addr", addr);
				}
				intent.putExtras(args);
				startActivityForResult(intent, REQUEST_CODE);
				showLocationDialog();
				break;
			case R.id.addr_dialog_cur:
				// The progress stays up and the address dialog stays open until the
				// reverse-geocode callback answers, which closes both.
				showProgress(getActivity(), "正在获取当前位置信息");
				mLocationManagerProxy.requestLocationData(
						"lbs", -1, 15,
						myAMapLocationListener);
				// Locates over the network provider rather than GPS.
				mLocationManagerProxy.setGpsEnable(false);
				break;
			case R.id.addr_dialog_common:
				// Saved addresses are offered only for the start or the end; for a waypoint the
				// dialog just closes.
				if (CHOOSE_LOCATION_FLAG == 1) {
					startActivityForResult(new Intent(getActivity(),
							DeliveryAddress.class),
							REQUEST_CODE_COMMON_ADDRESS);
				} else if (CHOOSE_LOCATION_FLAG == 2) {
					startActivityForResult(new Intent(getActivity(),
							ShippingAddress.class),
							REQUEST_CODE_COMMON_ADDRESS);
				}
				showLocationDialog();
				break;
			case R.id.time_dialog_ok:
				// The picker's time string also goes to the order, so setOderInfo and onResume see
				// the same value.
				orderDate.setText(wheelMain.getTime());
				orderInfo.setGo_time(wheelMain.getTime());
				showTimeDialog();
				break;
			case R.id.format_ok:
				formatSubmit();
				break;
			case R.id.models_dialog_ok:
				modelsSubmit();
			}
		}
	};

	/**
	 * Every show method toggles: it closes the dialog when shown and opens it otherwise. The
	 * vehicle dialog opens only once the parameters have loaded and built it.
	 */
	private void showTimeDialog() {
		// Each toggle checks isShowing first. Time, address and cargo dialogs are built in
		// onCreateView, so show() has a dialog to open.
		if (timeDialog != null && timeDialog.isShowing()) {
			timeDialog.dismiss();
		} else {
			timeDialog.show();
		}
	}

	private void showLocationDialog() {
		if (addrDialog != null && addrDialog.isShowing()) {
			addrDialog.dismiss();
		} else {
			addrDialog.show();
		}
	}

	private void showFormatDialog() {
		if (formatDialog != null && formatDialog.isShowing()) {
			formatDialog.dismiss();
		} else {
			formatDialog.show();
		}
	}

	private void showModelsDialog() {
		if (modelsDialog != null && modelsDialog.isShowing()) {
			modelsDialog.dismiss();
		} else if (modelsDialog != null) {
			modelsDialog.show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result is ignored, leaving fields unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE) {
				logMsg("CHOOSE_LOCATION_FLAG", CHOOSE_LOCATION_FLAG);
				// Search and map results carry addr, lat and lng. The returned coordinate is
				// stored first, then forward geocoding of the text replaces it if that lookup
				// succeeds.
				String addr = data.getExtras().getString("addr");
				double lat = data.getExtras().getDouble("lat");
				double lng = data.getExtras().getDouble("lng");
				LatLng ll = new LatLng(lat, lng);

				switch (CHOOSE_LOCATION_FLAG) {
				case 1:
					orderStart.setText(addr);
					orderInfo.setStart_place(addr);
					lalngMap.put("start", ll);
					break;
				case 2:
					orderEnd.setText(addr);
					orderInfo.setEnd_place(addr);
					lalngMap.put("end", ll);
					break;
				case 3:
					// A waypoint's text is saved to the order only through setOderInfo, which
					// gathers all waypoint texts.
					map.get(TAG).setText(addr);
					lalngMap.put(TAG + "", ll);
					break;
				}
				GeocodeQuery query = new GeocodeQuery(addr, null);
				geocodeSearch.getFromLocationNameAsyn(query);
			} else if (requestCode == REQUEST_CODE_COMMON_ADDRESS) {
				// A saved address carries no coordinate here, so its coordinate comes only from
				// geocoding the address text.
				AddressInfo addressInfo = (AddressInfo) data.getExtras()
						.getSerializable("addressInfo");
				switch (CHOOSE_LOCATION_FLAG) {
				case 1:
					orderStart.setText(addressInfo.getAddress());
					orderInfo.setStart_place(addressInfo.getAddress());
					break;
				case 2:
					orderEnd.setText(addressInfo.getAddress());
					// Choosing a saved end address also fills the receiver's name and phone.
					orderReceiver.setText(addressInfo.getName());
					orderPhone.setText(addressInfo.getPhone());
					orderInfo.setEnd_place(addressInfo.getAddress());
					break;
				case 3:
					map.get(TAG).setText(addressInfo.getAddress());
					break;
				}
				// The catch handles only exceptions thrown while building or sending the query; a
				// failed lookup is reported by onGeocodeSearched.
				try {
					GeocodeQuery query = new GeocodeQuery(
							addressInfo.getAddress(), null);
					geocodeSearch.getFromLocationNameAsyn(query);
				} catch (Exception e) {
					toastMsg(getActivity(), "请输入正确的地址");
				}
			}
		}
	}

	/**
	 * 车辆信息配置器
	 * */
	public class CountryAdapter extends AbstractWheelTextAdapter {
		private String countries[];

		protected CountryAdapter(Context context, String countries[]) {
			// Rows inflate models_item, and the text goes into its models_item_text view.
			super(context, R.layout.models_item, NO_RESOURCE);
			this.countries = countries;
			setItemTextResource(R.id.models_item_text);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			return countries.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Index must lie within the array given to the constructor.
			return countries[index];
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		try{
			// Uses the first match. Any failure, such as a null result or an empty list, goes to
			// the catch, which clears the target field so that an address without a coordinate is
			// not kept.
			GeocodeAddress addr = result.getGeocodeAddressList().get(0);
			logMsg("发货地经纬度", addr.getLatLonPoint().getLatitude() + ","
					+ addr.getLatLonPoint().getLongitude());
			LatLng ll = new LatLng(addr.getLatLonPoint().getLatitude(), addr
					.getLatLonPoint().getLongitude());
			// The target is chosen by the current flag, so the coordinate goes to whichever field
			// was being edited when the answer arrived.
			switch (CHOOSE_LOCATION_FLAG) {
			case 1:
				lalngMap.put("start", ll);
				break;
			case 2:
				lalngMap.put("end", ll);
				break;
			case 3:
				lalngMap.put(TAG + "", ll);
				break;
			}
		}catch(Exception e){
			switch (CHOOSE_LOCATION_FLAG) {
			case 1:
				orderStart.setText("");
				break;
			case 2:
				orderEnd.setText("");
				break;
			case 3:
				map.get(TAG).setText("");
				break;
			}
			toastMsg(getActivity(), "该地址不存在");
		}
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// A failed lookup fills no field; the address dialog stays open for another choice.
		if (rCode != 0 || result == null) {
			toastMsg(getActivity(), "获取当前位置失败");
			dismissTheProgress();
			return;
		}
		// rCode 0 is taken as success; the formatted address fills the target field, and its
		// coordinate was already stored by the location listener.
		String addr = result.getRegeocodeAddress().getFormatAddress();
		switch (CHOOSE_LOCATION_FLAG) {
		case 1:
			orderStart.setText(addr);
			orderInfo.setStart_place(addr);
			break;
		case 2:
			orderEnd.setText(addr);
			orderInfo.setEnd_place(addr);
			break;
		case 3:
			map.get(TAG).setText(addr);
			break;
		}
		dismissTheProgress();
		// Closes the address dialog that stayed open while the current location was looked up.
		showLocationDialog();
	}

	/**
	 * 获取系统参数
	 */
	private void getParams() {
		showProgress(getActivity(), "加载中...");
		OwnerServer.getInstance(getActivity()).getParam(new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				logMsg("获取系统参数", responseInfo.result);
				// Only a successful response fills the three lists and builds the vehicle dialog.
				// On failure the lists stay null and the vehicle field stays inactive.
				if (isSuccess(responseInfo.result)) {
					// Reads data.car_type, data.style and data.car_length from the same response
					// into SystemInfo lists; they are parsed again here from the raw string.
					modelsList = JSON.parseArray(JSON
							.parseObject(responseInfo.result)
							.getJSONObject("data").getJSONArray("car_type")
							.toString(), SystemInfo.class);
					styleList = JSON.parseArray(JSON
							.parseObject(responseInfo.result)
							.getJSONObject("data").getJSONArray("style")
							.toString(), SystemInfo.class);
					lengthList = JSON.parseArray(JSON
							.parseObject(responseInfo.result)
							.getJSONObject("data").getJSONArray("car_length")
							.toString(), SystemInfo.class);
					initModelsDialog();
				}
				// The loading progress is dismissed on both paths, success or not.
				dismissTheProgress();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				toastMsg(getActivity(), msg);
				dismissTheProgress();
			}

		});
	}

	/**
	 * 获取当前位置经纬度逆地理编码
	 * */
	private class MyAMapLocationListener implements AMapLocationListener {

		/**
		 * Only the AMapLocation callback does work; the plain Location and provider callbacks are
		 * left empty.
		 */
		@Override
		public void onLocationChanged(Location arg0) {
		}

		@Override
		public void onProviderDisabled(String arg0) {
		}

		@Override
		public void onProviderEnabled(String arg0) {
		}

		@Override
		public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		}

		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			// Error code 0 means a usable fix. The coordinate is stored for the current target
			// right away, then reverse geocoding turns it into the address text.
			if (amapLocation != null
					&& amapLocation.getAMapException().getErrorCode() == 0) {
				Double geoLat = amapLocation.getLatitude();
				Double geoLng = amapLocation.getLongitude();
				LatLonPoint latLonPoint = new LatLonPoint(geoLat, geoLng);
				LatLng ll = new LatLng(geoLat, geoLng);
				switch (CHOOSE_LOCATION_FLAG) {
				case 1:
					lalngMap.put("start", ll);
					break;
				case 2:
					lalngMap.put("end", ll);
					break;
				case 3:
					lalngMap.put(TAG + "", ll);
					break;
				}
				RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
						"autonavi");// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
				geocodeSearch.getFromLocationAsyn(query);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Location updates are stopped before the fragment is torn down, so the listener gets no
		// more callbacks.
		stopLocation();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void stopLocation() {
		// 停止定位
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(myAMapLocationListener);
			mLocationManagerProxy.destory();
		}
		// The proxy is set to null even when it was already null, so a second call does nothing.
		mLocationManagerProxy = null;
	}
}
