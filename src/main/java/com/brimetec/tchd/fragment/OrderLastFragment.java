/*
 * Runs the last step of building a transport order. On each resume it takes the shared order from
 * the application object and asks the server for a fare. The user can then set the time window,
 * price, floors to carry up and people riding along, and can attach one goods photo to each of
 * three slots. Clicks go through onClick and the shared listener ocl, which pick a branch by view
 * id and by DIALOG_FLAG or PHOTO_FLAG, each set just before a dialog opens. Submitting runs post()
 * on a new thread, and post() reports back only through handler messages.
 */
package com.brimetec.tchd.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brimetec.tchd.R;
import com.brimetec.tchd.activity.OrderDetail;
import com.brimetec.tchd.activity.TryLuckActivity;
import com.brimetec.tchd.adapter.AbstractWheelTextAdapter;
import com.brimetec.tchd.application.TruckApplication;
import com.brimetec.tchd.call.TchdCallBack;
import com.brimetec.tchd.config.Config;
import com.brimetec.tchd.config.HttpConfig;
import com.brimetec.tchd.domin.OrderInfo;
import com.brimetec.tchd.domin.PhotoInfo;
import com.brimetec.tchd.http.HttpUtil;
import com.brimetec.tchd.http.OwnerServer;
import com.brimetec.tchd.util.BitmapUtil;
import com.brimetec.tchd.util.RemindDialog;
import com.brimetec.tchd.util.SharepreferenceUtil;
import com.brimetec.tchd.util.TimeUtil;
import com.brimetec.tchd.view.AddressDialog;
import com.brimetec.tchd.view.DrawerDialog;
import com.brimetec.tchd.view.OnWheelChangedListener;
import com.brimetec.tchd.view.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements TextWatcher only for the price dialog's edit field, which is the one field registered
 * with this fragment; only onTextChanged does any work.
 */
public class OrderLastFragment extends BaseFragment implements TextWatcher {

	@ViewInject(R.id.orderFare)
	private TextView orderFare;// 运费
	@ViewInject(R.id.orderDistance)
	private TextView orderDistance;// 距离
	@ViewInject(R.id.orderTime)
	private TextView orderTime;// 预算时效
	@ViewInject(R.id.goods1)
	private ImageView goods1;
	@ViewInject(R.id.goods2)
	private ImageView goods2;
	@ViewInject(R.id.goods3)
	private ImageView goods3;
	@ViewInject(R.id.orderContent)
	private EditText orderContent;

	@ViewInject(R.id.changetime)
	private LinearLayout changetime;

	@ViewInject(R.id.changeprice)
	private LinearLayout changeprice;

	@ViewInject(R.id.orderupgoods)
	private CheckBox orderupgoods;// 是否需要装货

	@ViewInject(R.id.orderdowngoods)
	private CheckBox orderdowngoods;// 是否需要卸货
	@ViewInject(R.id.orderupfloor)
	private Button orderupfloor;// 上楼层数
	@ViewInject(R.id.orderwithcar)
	private Button orderwithcar;// 跟车人数
	@ViewInject(R.id.orderFrist)
	private Button orderFrist;// 返回上一页按钮
	@ViewInject(R.id.orderssq)
	private Button orderssq;// 抽奖按钮
	@ViewInject(R.id.immediatelyOrder)
	private Button immediatelyOrder;// 下单按钮
	/**
	 * Static, so the slot choice is shared by every instance of this fragment. It is 1, 2 or 3
	 * once a goods image has been tapped, and displayImg does nothing for any other value.
	 */
	private static int PHOTO_FLAG = 0;
	/**
	 * Holds the camera output Uri that openCamera returned, because the TAKE_PICTURE result gives
	 * no data and onActivityResult must read the path from here.
	 */
	private Uri photoUri = null;
	private Dialog dialog = null;
	private Dialog agingDialog = null;
	private Dialog edParice = null;
	private Dialog edfloor = null;
	private Dialog edpeople = null;
	private WheelView wheel_aging = null;
	/**
	 * photoList is rebuilt in post() from the three slot lists in slot order. Each slot list holds
	 * at most one photo because displayImg clears it before adding.
	 */
	private List<PhotoInfo> photoList = new ArrayList<PhotoInfo>();
	private List<PhotoInfo> oneList = new ArrayList<PhotoInfo>();
	private List<PhotoInfo> twoList = new ArrayList<PhotoInfo>();
	private List<PhotoInfo> threeList = new ArrayList<PhotoInfo>();
	private OrderInfo orderInfo = null;
	/**
	 * 1 means price, 2 floors and 3 people riding along; the dialog_input_ok branch of ocl uses it
	 * to decide which field the typed text belongs to.
	 */
	private int DIALOG_FLAG = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order_last, null);
		ViewUtils.inject(this, view);
		// The photo and time-window dialogs are built once each time the view is created and are
		// only shown or hidden afterwards.
		initDialog();
		initAgingDialog();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on every resume, so edits made on earlier pages are seen; the distance is shown
		// with a "KM" suffix that post() strips off again.
		orderInfo = TruckApplication.getInstance().getOrderInfo();
		countFare();
		orderDistance.setText(orderInfo.getDistance() + "KM");

	}

	/**
	 * 初始化图片上传对话框
	 */
	private void initDialog() {
		// Builds the photo source dialog, whose three entries all go to ocl.
		View contentView = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_drawer, null);
		TextView photograph = (TextView) contentView
				.findViewById(R.id.photograph);
		TextView localPhoto = (TextView) contentView
				.findViewById(R.id.localPhoto);
		TextView photoCancel = (TextView) contentView
				.findViewById(R.id.photoCancel);
		dialog = DrawerDialog.getDialog(getActivity(), contentView, dialog);
		photograph.setOnClickListener(ocl);
		localPhoto.setOnClickListener(ocl);
		photoCancel.setOnClickListener(ocl);

	}

	/**
	 * 初始化用车时效对话框
	 */
	private void initAgingDialog() {
		// Builds the time-window dialog: a looping wheel filled from R.array.hour, starting at
		// index 11, with a label that tracks the chosen entry.
		View contentView = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_choose_aging, null);
		TextView ok = (TextView) contentView.findViewById(R.id.aging_dialog_ok);
		final TextView closeTime = (TextView) contentView.findViewById(R.id.closeTime);
		wheel_aging = (WheelView) contentView.findViewById(R.id.wheel_aging);
		agingDialog = AddressDialog.getDialog(getActivity(), contentView,
				agingDialog);
		updateCities(wheel_aging, getResources().getStringArray(R.array.hour));
		wheel_aging.setCurrentItem(11);
		wheel_aging.setCyclic(true);
		wheel_aging.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue is a zero-based wheel index, so one is added before it is passed on;
				// index 11 passes 12. When the order has a go time, the closing time is worked out
				// from it with getCloseTime; otherwise getCloseTime2 is used.
				String date=null;
				if(orderInfo.getGo_time()!=null&&!TextUtils.isEmpty(orderInfo.getGo_time())){
					date=TimeUtil.getCloseTime(orderInfo.getGo_time(), newValue+1);
					
				}else{
					date=TimeUtil.getCloseTime2(newValue+1);
				}
				closeTime.setText("剩余时间："+date);
			}
		});
		ok.setOnClickListener(ocl);
	}

	/**
	 * Wraps the string array in a CountryAdapter so the wheel can show one entry per row.
	 */
	private void updateCities(WheelView cities, String[] array) {
		CountryAdapter adapter = new CountryAdapter(getActivity(), array);
		cities.setViewAdapter(adapter);
	}

	/**
	 * Toggles the dialog: a tap closes it if it is showing and opens it if not; the OK button in
	 * ocl uses this to close it.
	 */
	private void showAgingDialog() {
		if (agingDialog != null && agingDialog.isShowing()) {
			agingDialog.dismiss();
		} else {
			agingDialog.show();
		}
	}

	/**
	 * Closes the first of the three input dialogs found showing; it is called after a valid entry
	 * and on cancel.
	 */
	private void editDialog() {
		if (edParice != null && edParice.isShowing()) {
			edParice.dismiss();
		} else if (edfloor != null && edfloor.isShowing()) {
			edfloor.dismiss();
		} else if (edpeople != null && edpeople.isShowing()) {
			edpeople.dismiss();
		}

	}

	@OnClick({ R.id.changetime, R.id.changeprice, R.id.orderupfloor,
			R.id.orderwithcar, R.id.goods1, R.id.goods2, R.id.goods3,
			R.id.orderFrist, R.id.orderssq, R.id.immediatelyOrder })
	public void onClick(View view) {
		// Restricts the floor and people fields to whole numbers; the price field gets its own
		// rules from onTextChanged.
		String digits = "0123456789";

		switch (view.getId()) {
		case R.id.changetime:// 改变派单时间
			showAgingDialog();
			break;
		case R.id.changeprice:// 改变运输价格
			DIALOG_FLAG = 1;
			edParice = RemindDialog.showEditDialog(getActivity(), "修改价格", 5,
					ocl);
			// Only the price field is watched, so the decimal rules in onTextChanged never touch
			// the floor or people input.
			RemindDialog.getEditView().addTextChangedListener(this);
			break;
		case R.id.orderupfloor:// 上楼层
			DIALOG_FLAG = 2;
			edfloor = RemindDialog.showEditDialog(getActivity(), "上楼层数", 2,
					ocl);
			RemindDialog.getEditView().setKeyListener(
					DigitsKeyListener.getInstance(digits));
			break;
		case R.id.orderwithcar:// 跟车人数
			DIALOG_FLAG = 3;
			edpeople = RemindDialog.showEditDialog(getActivity(), "跟车人数", 2,
					ocl);
			RemindDialog.getEditView().setKeyListener(
					DigitsKeyListener.getInstance(digits));
			break;
		case R.id.goods1:// 货物图片1
			PHOTO_FLAG = 1;
			showDialog();
			break;
		case R.id.goods2:// 货物图片2
			PHOTO_FLAG = 2;
			showDialog();
			break;
		case R.id.goods3:// 货物图片3
			PHOTO_FLAG = 3;
			showDialog();
			break;
		case R.id.orderFrist:
			TchdCallBack.getInstance().callPageJump.changePage(2);
			break;
		case R.id.orderssq:
			startActivity(getActivity(), TryLuckActivity.class, null);
			break;
		case R.id.immediatelyOrder:
			// 提交期间不能再点，有结果后恢复
			immediatelyOrder.setEnabled(false);
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					post();

				}
			};
			// post() does file writes and a blocking upload, so it runs off the main thread and
			// sends every UI change through handler.
			new Thread(runnable).start();

			break;

		default:
			break;
		}
	}

	private void showDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		} else {
			dialog.show();
		}
	}

	/**
	 * Turns a checkbox into the "1" or "0" string that the order's loading and unloading fields
	 * hold.
	 */
	private String isChecke(CheckBox checkBox) {
		String checked = "1";
		String unchecked = "0";
		if (checkBox.isChecked()) {
			return checked;
		}
		return unchecked;

	}

	/**
	 * 判断订单是否提交，如果提交，清空缓存中的订单为空，跳转到订单详情页面
	 */
	private void post() {
		// Copies the form into orderInfo, has the handler show progress, then strips the unit
		// suffixes so the server gets bare numbers, e.g. "12.5KM" becomes "12.5" and "300元"
		// becomes "300". A fare set by countFare has no "元" and passes unchanged.
		orderInfo.setContent(orderContent.getText().toString());
		orderInfo.setUp_goods(isChecke(orderupgoods));
		orderInfo.setDown_goods(isChecke(orderdowngoods));
		handler.sendEmptyMessage(2);
		photoList.clear();
		photoList.addAll(oneList);
		photoList.addAll(twoList);
		photoList.addAll(threeList);
		orderInfo.setDistance(orderDistance.getText().toString()
				.replace("KM", ""));
		orderInfo
				.setActive_time(orderTime.getText().toString().replace("小时", ""));
		orderInfo.setFreight(orderFare.getText().toString().replace("元", ""));
		orderInfo.setUser_id(SharepreferenceUtil.newInstance(getActivity())
				.getUserId());
		// Keyed by each photo's index in photoList, which pairs every PhotoInfo with its
		// compressed file for the upload.
		Map<Integer, File> filesMap = new HashMap<>();
		try {

			String result = null;
			// Built after all setters have run, so the params reflect the current form.
			Map<String, String> params = readClassAttr(orderInfo);
			// photoList is set when the field is declared and is never reassigned, so this branch
			// runs when at least one slot has a photo.
			if (photoList == null || photoList.size() > 0) {
				for (int i = 0; i < photoList.size(); i++) {
					photoList.get(i).setName("img");
					// Each photo is scaled down, written as a JPEG at quality 50 to the external
					// storage root under a name taken from the current time in milliseconds, and
					// then its bitmap memory is freed with recycle.
					Bitmap bit = BitmapUtil.compressSmallBmp(photoList.get(i)
							.getUri());
					String filePath = Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ "/"
							+ System.currentTimeMillis()
							+ ".jpg";
					FileOutputStream out = new FileOutputStream(new File(
							filePath));
					bit.compress(Bitmap.CompressFormat.JPEG, 50, out);
					out.close();

					File f = new File(filePath);
					filesMap.put(i, f);
					if (!bit.isRecycled()) {
						bit.recycle();
					}
				}
				result = HttpUtil.uploadSubmit(HttpConfig.SAVE_ORDER, params,
						photoList, filesMap);
				logMsg("下订单有图片", result);

			} else {
				result = HttpUtil.uploadSubmit(HttpConfig.SAVE_ORDER, params,
						null, null);
				logMsg("下订单无图片", result);
			}
			// A non-empty response goes to message 1 with the raw text under "result"; an empty
			// response or any exception goes to message 3, which shows the failure and re-enables
			// the button.
			if (!TextUtils.isEmpty(result)) {
				Message msg = new Message();
				msg.what = 1;
				Bundle b = new Bundle();
				b.putString("result", result);
				msg.setData(b);
				handler.sendMessage(msg);

			} else {
				handler.sendEmptyMessage(3);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(3);
		}
	}

	/**
	 * 返回对象的属性和对应的值，存入Map集合中
	 * 
	 * @param objJavaBean
	 *            --传递一个对象给该方法
	 * @throws Exception
	 */
	public Map<String, String> readClassAttr(OrderInfo objJavaBean)
			throws Exception {
		// Reads only the fields declared on the object's own runtime class and maps each field
		// name to its string value. A null value or an empty string is stored as null, e.g. an
		// unset up_floor gives "up_floor" → null.
		Field[] fields = objJavaBean.getClass().getDeclaredFields();// 返回类的属性数组
		Map<String, String> map = new HashMap<String, String>();
		for (Field f : fields) {
			f.setAccessible(true); // 限制java语言的访问检查
			if (f.get(objJavaBean) != null
					&& !"".equals(f.get(objJavaBean).toString())) {
				map.put(f.getName(), "" + f.get(objJavaBean));// 得到属性名和属性值并存入map集合中
			} else {
				map.put(f.getName(), null);
			}

		}

		return map;
	}

	/**
	 * 获取运费
	 */
	private void countFare() {
		// Shows progress and asks the server for a price from car type, length, style and
		// distance. On a successful response it puts data.price into orderFare; on failure the old
		// fare stays. Progress is dismissed in both callbacks.
		String car_length = orderInfo.getCar_length();
		String car_type = orderInfo.getCar_type();
		String style = orderInfo.getStyle();
		showProgress(getActivity(), "正在计算费用...");
		OwnerServer.getInstance(getActivity()).countPrice(car_type, car_length,
				style, orderInfo.getDistance(),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissTheProgress();
					}

					@Override
					public void onSuccess(ResponseInfo<String> respons) {
						logMsg("计算运费", respons.result);
						if (isSuccess(respons.result)) {
							String price = JSON
									.parseObject(respons.result)
									.getJSONObject("data")
									.getString("price");
							orderFare.setText(price);
						}

						dismissTheProgress();
					}
				});
	}

	/**
	 * Both sources turn a Uri into a file path before display: the camera uses the photoUri saved
	 * when it was launched, since EXTRA_OUTPUT was set, and the gallery uses data.getData().
	 * Results that are not RESULT_OK are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Config.TAKE_PICTURE:
			if (photoList.size() < 6
					&& resultCode == Activity.RESULT_OK) {
				String path = BitmapUtil
						.getRealFilePath(getActivity(), photoUri);
				displayImg(path);
			}
			break;
		case Config.RESULT_LOAD_IMAGE:
			if (photoList.size() < 6
					&& resultCode == Activity.RESULT_OK) {
				if (data != null) {
					Uri selectedImg = data.getData();
					if (selectedImg != null) {
						String path = BitmapUtil.getRealFilePath(
								getActivity(), selectedImg);
						displayImg(path);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 显示从本地相册和拍照添加的图片
	 * 
	 * @param path
	 */
	public void displayImg(String path) {
		// Puts the chosen picture into the slot picked by PHOTO_FLAG, replacing any earlier photo
		// there, and shows a thumbnail scaled down by compressSmallBmp.
		PhotoInfo photoInfo = new PhotoInfo();
		photoInfo.setName("img");
		photoInfo.setUri(path);
		Bitmap bitmap;
		switch (PHOTO_FLAG) {
		case 1:
			oneList.clear();
			oneList.add(photoInfo);
			bitmap = BitmapUtil.compressSmallBmp(oneList.get(0).getUri());
			goods1.setImageBitmap(bitmap);
			break;
		case 2:
			twoList.clear();
			twoList.add(photoInfo);
			bitmap = BitmapUtil.compressSmallBmp(twoList.get(0).getUri());
			goods2.setImageBitmap(bitmap);
			break;
		case 3:
			threeList.clear();
			threeList.add(photoInfo);
			bitmap = BitmapUtil.compressSmallBmp(threeList.get(0).getUri());
			goods3.setImageBitmap(bitmap);
			break;
		}
	}

	/**
	 * Opens any app that can return an image; its answer comes back to onActivityResult as
	 * RESULT_LOAD_IMAGE.
	 */
	public void localUpload() {

		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		intent.setType("image/*");
		/* 使用Intent.ACTION_GET_CONTENT这个Action */
		intent.setAction(Intent.ACTION_GET_CONTENT);
		/* 取得相关资源返回的Uri */
		startActivityForResult(intent, Config.RESULT_LOAD_IMAGE);
	}

	/**
	 * 打开相机并拍照获取照片
	 * 
	 * @return 返回此次拍摄照片的Uri
	 */
	public Uri openCamera() {
		// Creates the tchdImage folder on external storage if needed and asks the camera to write
		// to a time-stamped .JPEG there. It returns null and shows a toast when storage is not
		// mounted. The local photoUri hides the field; ocl copies the return value into the field.
		Uri photoUri = null;
		try {

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 开启相机
			String state = Environment.getExternalStorageState();
			String rootPath = Environment.getExternalStorageDirectory()
					.getPath();
			String cameraPath = rootPath + "/tchdImage/";
			File rootDir = null;
			File outFile = null;

			if (Environment.MEDIA_MOUNTED.equals(state)) {
				rootDir = new File(cameraPath);
				if (!rootDir.exists()) {
					rootDir.mkdirs();
				}
				// 设置好拍照完成后的存储位置,以及图片名字
				outFile = new File(cameraPath + System.currentTimeMillis()
						+ ".JPEG");
			} else {
				toastMsg(getActivity(), "没有sd卡");
			}

			if (outFile != null) {
				photoUri = Uri.fromFile(outFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(intent, Config.TAKE_PICTURE);
			} else {
				toastMsg(getActivity(), "照片不存在");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return photoUri;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * Keeps the price to at most two decimals with one point. "12.345" is cut to "12.34", and once
	 * a point is present only digits can be typed. A lone "." becomes "0." with the cursor after
	 * it. "05" collapses to "0". Each setText fires this method again, and the rewritten text
	 * passes all checks unchanged, so the rewriting stops.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		EditText text = RemindDialog.getEditView();
		String digits = "0123456789";
		String decimals = ".0123456789";
		if (s.toString().contains(".")) {
			if (s.length() - 1 - s.toString().indexOf(".") > 2) {
				s = s.toString().subSequence(0,
						s.toString().indexOf(".") + 3);
				text.setText(s);
				text.setSelection(s.length());
			}
			RemindDialog.getEditView().setKeyListener(
					DigitsKeyListener.getInstance(digits));
		} else {
			RemindDialog.getEditView().setKeyListener(
					DigitsKeyListener.getInstance(decimals));

		}
		// The trimmed text is exactly ".", which is the only case that gets a leading zero.
		if (s.toString().trim().substring(0).equals(".")) {
			s = "0" + s;
			text.setText(s);
			text.setSelection(2);
		}

		if (s.toString().startsWith("0")
				&& s.toString().trim().length() > 1
				&& !s.toString().substring(1, 2).equals(".")) {
			text.setText(s.subSequence(0, 1));
			text.setSelection(1);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Supplies the plain strings of the hour array to the wheel, one row each, using the
	 * models_item layout.
	 */
	public class CountryAdapter extends AbstractWheelTextAdapter {
		// Countries names
		private String countries[];

		/**
		 * Constructor
		 */
		protected CountryAdapter(Context context, String[] countries) {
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
			return countries[index];
		}
	}

	/**
	 * Created with the no-argument constructor in a field initializer, so it runs messages on the
	 * looper of the thread that constructs the fragment. Message 1 carries the server response, 2
	 * shows progress and 3 reports failure.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				String result = msg.getData().getString("result");
				dismissTheProgress();
				toastMsg(getActivity(),
						JSON.parseObject(result).getString("msg"));
				immediatelyOrder.setEnabled(true);
				// On success the cached order in the application object is cleared and the new
				// order number is read from data.order_no. The detail page is opened with a new
				// OrderInfo holding only that id and status 1, and changePage(3) is called.
				if (isSuccess(result)) {
					// 清空暂存的缓存，准备进入订单详情
					TruckApplication.getInstance().orderInfo = null;

					photoList.clear();
					orderInfo.setStart_place("");
					orderInfo.setEnd_place("");

					String orderId = JSON
							.parseObject(result)
							.getJSONObject("data")
							.getString("order_no");
					OrderInfo order = new OrderInfo();
					order.setOrder_id(orderId);
					order.setStatus(1);
					Bundle bundle = new Bundle();
					bundle.putSerializable("orderInfo", order);
					startActivity(getActivity(), OrderDetail.class, bundle);
					TchdCallBack.getInstance().callPageJump.changePage(3);
				}
				break;
			case 2:
				showProgress(getActivity(), "正在提交订单..");
				break;
			case 3:// 提交失败（网络或图片出错）
				dismissTheProgress();
				toastMsg(getActivity(), "提交失败");
				immediatelyOrder.setEnabled(true);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Shared by the photo dialog, the time-window OK button and the input dialog buttons, and it
	 * branches on view id.
	 */
	View.OnClickListener ocl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Runs for every click, so the photo dialog is closed whichever dialog the click came
			// from.
			dialog.dismiss();
			switch (v.getId()) {
			case R.id.photograph:
				photoUri = openCamera();
				break;
			case R.id.localPhoto:
				localUpload();
				break;
			case R.id.photoCancel:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case R.id.aging_dialog_ok:
				String[] array = getResources().getStringArray(R.array.hour);
				// The label is the selected hour entry plus "小时"; post() strips "小时" to fill
				// active_time.
				orderTime.setText(array[wheel_aging.getCurrentItem()] + "小时");
				showAgingDialog();
				break;
			case R.id.dialog_input_ok:// 输入对话框"ok"按钮
				String txt = RemindDialog.getEditText().toString();
				// Empty input does nothing and leaves the dialog open.
				if (!TextUtils.isEmpty(txt)) {
					switch (DIALOG_FLAG) {
					case 1:
						orderFare.setText(txt+"元");
						break;
					case 2:
						// The text holds only digits because of the key listener, so valueOf
						// parses it. A value of zero shows a toast and returns before editDialog,
						// so the dialog stays open for a new entry.
						if(Integer.valueOf(txt)<=0){
							toastMsg(getActivity(), "楼层必须大于0");
							return;
						}
						Drawable up_dw = getResources().getDrawable(
								R.drawable.upstairs_gray);
						// setCompoundDrawables draws using the drawable's own bounds, so the
						// bounds must be set to the drawable's size first or the icon does not
						// appear.
						up_dw.setBounds(0, 0, up_dw.getMinimumWidth(),
								up_dw.getMinimumHeight());
						Drawable upon_dw = getResources().getDrawable(
								R.drawable.upstairs);
						upon_dw.setBounds(0, 0, upon_dw.getMinimumWidth(),
								upon_dw.getMinimumHeight());

						if (TextUtils.isEmpty(txt) || "0".equals(txt)) {
							orderInfo.setUp_floor(null);
							orderupfloor.setCompoundDrawables(null, up_dw,
									null, null);
							orderupfloor.setText("上层");
							orderupfloor.setTextColor(getResources().getColor(
									R.color.app_gray));

						} else {
							// Stores the floor count and switches the button to the active icon
							// and blue label, e.g. "3" becomes "上3层".
							orderInfo.setUp_floor(txt);
							orderupfloor.setCompoundDrawables(null, upon_dw,
									null, null);
							orderupfloor.setText("上" + txt + "层");
							orderupfloor.setTextColor(getResources().getColor(
									R.color.app_blue));
						}

						break;
					case 3:
						if(Integer.valueOf(txt)<=0){
							toastMsg(getActivity(), "人数必须大于0");
							return;
						}
						Drawable wi_dw = getResources().getDrawable(
								R.drawable.order_car_gray);
						wi_dw.setBounds(0, 0, wi_dw.getMinimumWidth(),
								wi_dw.getMinimumHeight());
						Drawable wion_dw = getResources().getDrawable(
								R.drawable.order_car);
						wion_dw.setBounds(0, 0, wion_dw.getMinimumWidth(),
								wion_dw.getMinimumHeight());

						if (TextUtils.isEmpty(txt) || "0".equals(txt)) {
							orderInfo.setFollow_car(null);
							orderwithcar.setText("跟车");
							orderwithcar.setTextColor(getResources().getColor(
									R.color.app_gray));
							orderwithcar.setCompoundDrawables(null, wi_dw,
									null, null);
							return;
						} else {
							// Stores the number of people riding along and shows it on the button,
							// e.g. "2" becomes "跟车2人".
							orderInfo.setFollow_car(txt);
							orderwithcar.setText("跟车" + txt + "人");
							orderwithcar.setTextColor(getResources().getColor(
									R.color.app_blue));
							orderwithcar.setCompoundDrawables(null, wion_dw,
									null, null);
						}

						break;
					}
					// Reached only after a valid entry, and it closes whichever input dialog is
					// open.
					editDialog();
				}

				break;
			case R.id.dialog_input_cancel:
				editDialog();
				break;
			}

		}
	};

}
