/*
 * Lets a driver fill in and submit a profile: head photo, real name, census region, ID number,
 * plate number, vehicle type, style, tonnage and compartment length. On creation it loads
 * parameter lists from the server to build three pick dialogs, and starts a location request whose
 * result is reverse-geocoded to prefill the census field. A head photo chosen by camera or gallery
 * comes back through onActivityResult into photoList. Submitting runs post() on a new thread,
 * which validates the form, re-encodes the photo, uploads it with the form fields and reports each
 * outcome to the UI-thread handler.
 */
package com.brimetec.tchd.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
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
import com.brimetec.tchd.call.TchdCallBack;
import com.brimetec.tchd.config.Config;
import com.brimetec.tchd.config.HttpConfig;
import com.brimetec.tchd.domin.PhotoInfo;
import com.brimetec.tchd.domin.SystemInfo;
import com.brimetec.tchd.http.HttpUtil;
import com.brimetec.tchd.http.OwnerServer;
import com.brimetec.tchd.util.BitmapUtil;
import com.brimetec.tchd.util.IdcardUtils;
import com.brimetec.tchd.util.SharepreferenceUtil;
import com.brimetec.tchd.view.CircleImageView;
import com.brimetec.tchd.view.DrawerDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DriverEditInfo extends BaseFragment implements
		GeocodeSearch.OnGeocodeSearchListener {
	private Dialog headDialog = null;// 上传头像弹出框
	private Uri photoUri = null;// 头像拍照保存路径
	private List<SystemInfo> cityList = null;
	/**
	 * Filled from the parameter reply in getParams(); each dialog's tapped index maps back into
	 * the matching list.
	 */
	private List<SystemInfo> modelsList = null;
	private List<SystemInfo> styleList = null;
	private List<SystemInfo> lengthList = null;
	private AlertDialog.Builder cityDialog = null;
	/**
	 * These builders stay null until getParams() succeeds, which is why onClick() checks them
	 * before calling show().
	 */
	private AlertDialog.Builder modelsDialog = null;
	private AlertDialog.Builder styleDialog = null;
	private AlertDialog.Builder lengthDialog = null;
	@ViewInject(R.id.driver_edit_head)
	private CircleImageView driver_edit_head = null;
	@ViewInject(R.id.driverName)
	private EditText driverName = null;
	@ViewInject(R.id.driverCensus)
	private EditText driverCensus = null;
	@ViewInject(R.id.driverId)
	private EditText driverId = null;
	@ViewInject(R.id.driverCarNum)
	private EditText driverCarNum = null;
	@ViewInject(R.id.driverModels)
	private TextView driverModels = null;
	@ViewInject(R.id.driverStyle)
	private TextView driverStyle = null;
	@ViewInject(R.id.driverTonnage)
	private EditText driverTonnage = null;
	@ViewInject(R.id.driverLength)
	private TextView driverLength = null;
	private int CITY = 0;
	/**
	 * Codes of the chosen entries, sent by post() as car_type, style and car_length; each is set
	 * together with its text field, so an empty field stops the post before a 0 code is sent.
	 */
	private int MODELS = 0;
	private int LENGTH = 0;
	private int STYLE = 0;

	/**
	 * Receives reverse-geocode queries from the location listener; results come back through
	 * onRegeocodeSearched().
	 */
	private GeocodeSearch geocodeSearch;

	/**
	 * The head photo picked for upload, only the latest pick. post() requires it.
	 */
	private List<PhotoInfo> photoList = new ArrayList<PhotoInfo>();

	private MyAMapLocationListener myAMapLocationListener;
	/**
	 * Location updates run from onCreateView() until stopLocation(), called from onDestroy(),
	 * removes the listener and releases the proxy.
	 */
	private LocationManagerProxy mLocationManagerProxy;

	/**
	 * Shared by the three entries of the head-photo drawer; the camera case keeps the returned
	 * file Uri so onActivityResult() can read the picture written there.
	 */
	View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			headDialog.dismiss();
			switch (v.getId()) {
			case R.id.photograph:
				photoUri = openCamera();
				break;
			case R.id.localPhoto:
				localUpload();
				break;
			case R.id.photoCancel:
				if (headDialog != null && headDialog.isShowing()) {
					headDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Created on the UI thread, so post() on its worker thread reports back through here. what 1
	 * is success with the server reply under "result"; 2 to 11 are validation failures; 12 is a
	 * failed upload. Every message hides the progress first.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			dismissTheProgress();
			switch (msg.what) {
			// 提交成功
			case 1:
				String result = msg.getData().getString("result");
				toastMsg(getActivity(), JSON.parseObject(result).getString(
						"msg"));
				// After the server's msg is shown, the registered driver-edit callback moves on to
				// the next page.
				TchdCallBack.getInstance().callDriverEditInfo.changePage();
				break;
			case 2:
				toastMsg(getActivity(), "请上传头像");
				break;
			case 3:
				toastMsg(getActivity(), "请填写真实姓名");
				break;
			case 4:
				toastMsg(getActivity(), "请选择户籍");
				break;
			case 5:
				toastMsg(getActivity(), "请填写身份证号");
				break;
			case 6:
				toastMsg(getActivity(), "请填写车牌号码");
				break;
			case 7:
				toastMsg(getActivity(), "请选择车型");
				break;
			case 8:
				toastMsg(getActivity(), "请选择样式");
				break;
			case 9:
				toastMsg(getActivity(), "请填写吨位");
				break;
			case 10:
				toastMsg(getActivity(), "请填写厢长");
				break;
			case 11:
				toastMsg(getActivity(), "身份证号码有误");
				break;
			case 12:
				toastMsg(getActivity(), "提交失败");
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_driver_edit_info, null);
		// 绑定注释的id和方法
		ViewUtils.inject(this, view);
		// Builds the head dialog before any tap on the head view can open it.
		initDialog();
		geocodeSearch = new GeocodeSearch(getActivity());
		geocodeSearch.setOnGeocodeSearchListener(this);
		myAMapLocationListener = new MyAMapLocationListener();
		// 获取当前城市信息
		mLocationManagerProxy = LocationManagerProxy.getInstance(getActivity());
		// Requests network-based location with the listener; GPS is switched off right after.
		mLocationManagerProxy.requestLocationData("lbs", -1, 15, myAMapLocationListener);
		mLocationManagerProxy.setGpsEnable(false);
		// 获取系统参数
		getParams();
		return view;
	}

	/**
	 * Builds the head-photo drawer from dialog_drawer and wires its three entries to ocl;
	 * DrawerDialog.getDialog receives the current headDialog, which is null on first creation.
	 */
	private void initDialog() {
		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		View dialogView = layoutInflater
				.inflate(R.layout.dialog_drawer, null);
		TextView photograph = (TextView) dialogView
				.findViewById(R.id.photograph);
		TextView localPhoto = (TextView) dialogView
				.findViewById(R.id.localPhoto);
		TextView photoCancel = (TextView) dialogView
				.findViewById(R.id.photoCancel);
		headDialog = DrawerDialog.getDialog(getActivity(), dialogView,
				headDialog);
		photograph.setOnClickListener(ocl);
		localPhoto.setOnClickListener(ocl);
		photoCancel.setOnClickListener(ocl);
	}

	// 获取系统参数
	private void getParams() {
		// The progress shown here is hidden on both success and failure.
		showProgress(getActivity(), "加载中...");
		OwnerServer.getInstance(getActivity()).getParam(
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						logMsg("获取系统参数", response.result);
						if (isSuccess(response.result)) {
							modelsList = JSON.parseArray(
									JSON.parseObject(response.result)
											.getJSONObject("data")
											.getJSONArray("car_type")
											.toString(), SystemInfo.class);
							styleList = JSON.parseArray(
									JSON.parseObject(response.result)
											.getJSONObject("data")
											.getJSONArray("style").toString(),
									SystemInfo.class);
							lengthList = JSON.parseArray(
									JSON.parseObject(response.result)
											.getJSONObject("data")
											.getJSONArray("car_length")
											.toString(), SystemInfo.class);
							// The dialogs are built only on a successful reply; otherwise the
							// builders stay null and tapping the pick fields does nothing.
							initModelsDialog();
							initStyleDialog();
							initLengthDialog();
						}
						dismissTheProgress();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						toastMsg(getActivity(), msg);
						dismissTheProgress();
					}
				});
	}

	// 完善资料
	private void post() {

		// Runs on a worker thread started from onClick(); every outcome goes to handler, which
		// also hides the progress.
		String reName = driverName.getText().toString();
		String census = driverCensus.getText().toString();
		String cardId = driverId.getText().toString();
		String carNum = driverCarNum.getText().toString();
		String models = driverModels.getText().toString();
		String style = driverStyle.getText().toString();
		String tonnage = driverTonnage.getText().toString();
		String length = driverLength.getText().toString();
		// isCorrect() returning anything but 0 counts as an invalid ID number.
		IdcardUtils idcardUtils = new IdcardUtils(cardId);

		// Checks run in a fixed order and only the first failure is reported; for example, no
		// photo and an empty name yields message 2, not 3, and the ID format check (11) comes
		// right after the empty-ID check (5).
		if (photoList.size() <= 0) {
			handler.sendEmptyMessage(2);
		} else if (TextUtils.isEmpty(reName)) {
			handler.sendEmptyMessage(3);
		} else if (TextUtils.isEmpty(census)) {
			handler.sendEmptyMessage(4);
		} else if (TextUtils.isEmpty(cardId)) {
			handler.sendEmptyMessage(5);
		} else if (idcardUtils.isCorrect() != 0) {
			handler.sendEmptyMessage(11);
		} else if (TextUtils.isEmpty(carNum)) {
			handler.sendEmptyMessage(6);
		} else if (TextUtils.isEmpty(models)) {
			handler.sendEmptyMessage(7);
		} else if (TextUtils.isEmpty(style)) {
			handler.sendEmptyMessage(8);
		} else if (TextUtils.isEmpty(tonnage)) {
			handler.sendEmptyMessage(9);
		} else if (TextUtils.isEmpty(length)) {
			handler.sendEmptyMessage(10);
		} else {
			// map holds, under each photo's index, the re-encoded file passed to uploadSubmit
			// together with photoList.
			Map<Integer, File> map = new HashMap<>();
			Map<String, String> params = new HashMap<>();
			params.put("user_id", SharepreferenceUtil.newInstance(getActivity())
					.getUserId());
			params.put("real_name", reName);
			params.put("city", census);
			params.put("id_card", cardId);
			params.put("plate_num", carNum);
			// Selections are sent as numeric codes, while the typed fields are sent as entered.
			params.put("car_type", MODELS + "");
			params.put("style", STYLE + "");
			params.put("tonnage", tonnage);
			params.put("car_length", LENGTH + "");
			try {
				for (int i = 0; i < photoList.size(); i++) {
					photoList.get(i).setName("head_img");
					// Each picked image is reloaded, written as a JPEG at quality 50 to a new
					// timestamp-named file in the external storage root, and that file is
					// uploaded; the bitmap is recycled afterwards.
					Bitmap bitmap = BitmapUtil.compressSmallBmp(photoList.get(i).getUri());
					String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
							+ System.currentTimeMillis() + ".jpg";
					FileOutputStream fos = new FileOutputStream(new File(fileName));
					bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
					fos.close();
					File file = new  File(fileName);
					map.put(i, file);
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
				// A blocking upload, which is why post() runs off the UI thread.
				String result = HttpUtil.uploadSubmit(HttpConfig.APPLY_DRIVER, params, photoList,map);
				logMsg("提交资料有图片", result);
				// An empty reply means the upload failed.
				if (TextUtils.isEmpty(result)) {
					handler.sendEmptyMessage(12);
				} else {
					Message msg = new Message();
					msg.what = 1;
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(12);
			}
		}

	}

	/**
	 * Lists names in modelsList order so the tapped index picks the same entry; for example,
	 * tapping the second item stores modelsList.get(1)'s code in MODELS and shows its name.
	 */
	private void initModelsDialog() {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < modelsList.size(); i++) {
			list.add(modelsList.get(i).getName());
		}
		String[] item = list.toArray(new String[list.size()]);
		modelsDialog = new AlertDialog.Builder(getActivity());
		modelsDialog.setItems(item, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MODELS = modelsList.get(which).getCode();
				driverModels.setText(modelsList.get(which).getName());
			}
		});
	}

	/**
	 * Same pattern as initModelsDialog(), using styleList and storing the code in STYLE.
	 */
	private void initStyleDialog() {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < styleList.size(); i++) {
			list.add(styleList.get(i).getName());
		}
		String[] item = list.toArray(new String[list.size()]);
		styleDialog = new AlertDialog.Builder(getActivity());
		styleDialog.setItems(item, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				STYLE = styleList.get(which).getCode();
				driverStyle.setText(styleList.get(which).getName());
			}
		});
	}

	/**
	 * Same pattern as initModelsDialog(), using lengthList and storing the code in LENGTH.
	 */
	private void initLengthDialog() {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < lengthList.size(); i++) {
			list.add(lengthList.get(i).getName());
		}
		String[] item = list.toArray(new String[list.size()]);
		lengthDialog = new AlertDialog.Builder(getActivity());
		lengthDialog.setItems(item, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LENGTH = lengthList.get(which).getCode();
				driverLength.setText(lengthList.get(which).getName());
			}
		});
	}

	/**
	 * xUtils binds this method to the six listed views; driverCensus is listed but has no case, so
	 * tapping it does nothing here.
	 */
	@OnClick({ R.id.driver_edit_head, R.id.driverSubmit, R.id.driverModels,
			R.id.driverStyle, R.id.driverCensus, R.id.driverLength })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.driver_edit_head:
			showDialog();
			break;
		case R.id.driverModels:
			if (modelsDialog != null) {
				modelsDialog.show();
			}
			break;
		case R.id.driverStyle:
			if (styleDialog != null) {
				styleDialog.show();
			}
			break;
		case R.id.driverLength:
			if (lengthDialog != null) {
				lengthDialog.show();
			}
			break;
		case R.id.driverSubmit:
			// The progress is shown on the UI thread before post() starts on a new thread; the
			// handler hides it.
			showProgress(getActivity(), "加载中...");
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					post();
				}
			};
			new Thread(runnable).start();
			break;
		}
	}

	/**
	 * Both cases end with a file path and a reduced bitmap; for the camera, the path comes from
	 * photoUri, which openCamera() set.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bitmap = null;
		String filePath = null;
		// A cancelled or failed pick leaves photoList and the shown head unchanged.
		if (Activity.RESULT_OK == resultCode) {
			Uri uri = null;
			switch (requestCode) {
			case Config.TAKE_PICTURE:// 相机
				filePath = BitmapUtil.getRealFilePath(getActivity(), photoUri);
				bitmap = BitmapUtil.compressSmallBmp(filePath);
				break;
			case Config.RESULT_LOAD_IMAGE:// 相册
				// The gallery reply may carry no Uri; the bitmap then stays null and nothing
				// changes.
				uri = data.getData();
				if (null != uri) {
					filePath = BitmapUtil.getRealFilePath(getActivity(), uri);
					bitmap = BitmapUtil.compressSmallBmp(filePath);
				}
				break;
			}
			// 图片部分
			PhotoInfo info = new PhotoInfo();
			info.setName("head_img");
			info.setUri(filePath);
			// 显示上传后的图片；新选的头像替换之前选的，没取到图片时不变
			if (null != bitmap) {
				photoList.clear();
				photoList.add(info);
				driver_edit_head.setImageBitmap(bitmap);
			}
		}
	}

	// 上传图片弹出框
	private void showDialog() {
		// Acts as a toggle: a tap while the dialog is showing closes it.
		if (headDialog != null && headDialog.isShowing()) {
			headDialog.dismiss();
		} else {
			headDialog.show();
		}
	}

	// 本地上传头像
	public void localUpload() {
		// The reply arrives in onActivityResult() under RESULT_LOAD_IMAGE.
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, Config.RESULT_LOAD_IMAGE);
	}

	// 打开相机拍照
	public Uri openCamera() {
		// The camera writes to a timestamp-named file in a tchd folder on external storage, which
		// is created when missing; the returned Uri is how onActivityResult() finds the picture.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file1 = new File(Environment.getExternalStorageDirectory()
				.toString() + "/tchd");
		if (!file1.exists()) {
			file1.mkdirs();
		}
		File file = new File(file1, System.currentTimeMillis() + ".jpg");
		Uri imageUri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, Config.TAKE_PICTURE);
		return imageUri;
	}

	/**
	 * Forward geocoding is not used; only reverse lookups are issued.
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// A failed lookup leaves the field for the user to fill.
		if (rCode != 0 || result == null) {
			return;
		}
		String str = result.getRegeocodeAddress().getFormatAddress();// 具体位置
		// Keeps at most the first three characters. For example, "广东省广州市…" becomes "广东省".
		String census = str.substring(0, Math.min(3, str.length()));
		logMsg("当前城市", result.getRegeocodeAddress().getFormatAddress());
		driverCensus.setText(census);
	}

	/**
	 * Only the AMapLocation overload acts; the platform Location callbacks are left empty.
	 */
	private class MyAMapLocationListener implements AMapLocationListener {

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
		public void onLocationChanged(AMapLocation aLocation) {
			if (aLocation != null) {
				logMsg("获取位置", aLocation.getAMapException().getErrorCode());
			}
			// An error code of 0 marks a usable fix; only then is a reverse-geocode query sent for
			// the point, with a 200-meter radius and the autonavi coordinate type.
			if (aLocation != null && aLocation.getAMapException().getErrorCode() == 0) {
				Double geoLat = aLocation.getLatitude();
				Double geoLng = aLocation.getLongitude();
				LatLonPoint point = new LatLonPoint(geoLat, geoLng);
				RegeocodeQuery query = new RegeocodeQuery(point, 200, "autonavi");
				geocodeSearch.getFromLocationAsyn(query);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Stops location updates before the fragment is torn down.
		stopLocation();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	// 停止定位
	private void stopLocation() {
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(myAMapLocationListener);
			mLocationManagerProxy.destory();
		}
		// Nulling the proxy makes a repeated stopLocation() skip the release.
		mLocationManagerProxy = null;
	}
}
