/*
 * Collects a driver's document photos and vehicle photos and submits them with the user id to the
 * driver-application endpoint. Tapping a cell in either three-cell grid records which grid
 * (PHOTO_FLAG) and which cell (position) was chosen, then opens a bottom dialog that offers the
 * camera or the gallery. onActivityResult stores the picked file path in photoMap under a key for
 * that cell and shows a thumbnail in the cell. The upload button runs post on a worker thread,
 * which re-encodes each stored photo and reports back through handler. The other button asks the
 * server for the application status and opens the next screen.
 */
package com.brimetec.tchd.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brimetec.tchd.R;
import com.brimetec.tchd.activity.IdentityActivity;
import com.brimetec.tchd.activity.MainActivity;
import com.brimetec.tchd.adapter.DriverGridAdapter;
import com.brimetec.tchd.application.TruckApplication;
import com.brimetec.tchd.config.Config;
import com.brimetec.tchd.config.HttpConfig;
import com.brimetec.tchd.domin.PhotoInfo;
import com.brimetec.tchd.http.DriverServer;
import com.brimetec.tchd.http.HttpUtil;
import com.brimetec.tchd.util.BitmapUtil;
import com.brimetec.tchd.util.SharepreferenceUtil;
import com.brimetec.tchd.view.DrawerDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DriverUpPhoto extends BaseFragment implements AdapterView.OnItemClickListener {

	@ViewInject(R.id.credentials)
	private GridView credentials;
	@ViewInject(R.id.carPhoto)
	private GridView carPhoto;

	@ViewInject(R.id.uploadNow)
	private Button uploadNow;
	@ViewInject(R.id.notUpload)
	private Button notUpload;

	private DriverGridAdapter driverGridAdapter = null;
	/**
	 * Built once in initData and shared by both grids; showDialog only shows or hides it.
	 */
	private Dialog photoDialog = null;

	/**
	 * Set by openCamera so that onActivityResult can find the file the camera writes, because that
	 * target path is chosen here rather than read from the result intent.
	 */
	private Uri photoUri = null;

	private List<PhotoInfo> photoList = new ArrayList<PhotoInfo>();
	/**
	 * Maps a slot key to a local file path. There are at most six keys, one per cell, because a
	 * repeat pick for a cell overwrites its entry.
	 */
	private Map<String, String> photoMap = new HashMap<String, String>();

	/**
	 * 1 when the last tap came from the credentials grid, 2 when it came from the car grid;
	 * onActivityResult treats any value other than 1, including the initial 0, as the car grid.
	 */
	private int PHOTO_FLAG = 0;
	/**
	 * Cell index of the last tap, read back when the picked image returns.
	 */
	private int position = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_driver_up_photo, null);
		ViewUtils.inject(this, view);
		initData();
		return view;
	}

	private void initData() {
		View v = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_drawer, null);
		TextView photograph = (TextView) v.findViewById(R.id.photograph);
		TextView localPhoto = (TextView) v.findViewById(R.id.localPhoto);
		TextView photoCancel = (TextView) v.findViewById(R.id.photoCancel);

		photograph.setOnClickListener(ocl);
		localPhoto.setOnClickListener(ocl);
		photoCancel.setOnClickListener(ocl);
		photoDialog = DrawerDialog.getDialog(getActivity(), v, photoDialog);

		List<String> list = new ArrayList<String>();
		list.add("驾驶证");
		list.add("行驶证");
		list.add("营运证");
		driverGridAdapter = new DriverGridAdapter(getActivity(), list);
		credentials.setAdapter(driverGridAdapter);
		credentials.setOnItemClickListener(this);

		List<String> mList = new ArrayList<String>();
		mList.add("正面");
		mList.add("侧面");
		mList.add("背面");
		// After this line the field holds the car grid's adapter; the credentials grid keeps its
		// own adapter through setAdapter.
		driverGridAdapter = new DriverGridAdapter(getActivity(), mList);
		carPhoto.setAdapter(driverGridAdapter);
		carPhoto.setOnItemClickListener(oicl);
	}

	@OnClick({ R.id.notUpload, R.id.uploadNow })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notUpload:
			applyStatus();
			break;
		case R.id.uploadNow:
			// handler closes this progress dialog for every message that post sends, whether it
			// reports success, a missing photo or a failure.
			showProgress(getActivity(), "正在上传");
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					post();
				}
			};
			// post does file I/O and a blocking HTTP upload, so it runs off the UI thread.
			new Thread(runnable).start();
			break;
		}
	}

	View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The dialog is closed before any choice is acted on.
			photoDialog.dismiss();
			switch (v.getId()) {
			case R.id.photograph:
				// Keeps the camera's target URI; openCamera returns null when no external storage
				// is mounted, and then no camera activity starts.
				photoUri = openCamera();
				break;
			case R.id.localPhoto:
				localUpload();
				break;
			case R.id.photoCancel:
				if (photoDialog != null && photoDialog.isShowing()) {
					photoDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long arg3) {
		// 1 tells onActivityResult that the image belongs to the credentials grid.
		this.PHOTO_FLAG = 1;
		this.position = position;
		showDialog();
	}

	AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long arg3) {
			PHOTO_FLAG = 2;
			DriverUpPhoto.this.position = position;
			showDialog();
		}
	};

	/**
	 * Toggles the dialog: if it is showing it is closed, otherwise it is shown.
	 */
	private void showDialog() {
		if (photoDialog != null && photoDialog.isShowing()) {
			photoDialog.dismiss();
		} else {
			photoDialog.show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bmp = null;
		String realFilePath = null;
		ViewGroup vg;
		// A cancelled or failed result leaves photoMap and both grids unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case Config.TAKE_PICTURE:
				// For camera shots the result intent is not read; the file written to photoUri is
				// decoded instead.
				realFilePath = BitmapUtil.getRealFilePath(getActivity(),
						photoUri);
				bmp = BitmapUtil.compressSmallBmp(realFilePath);
				break;
			case Config.RESULT_LOAD_IMAGE:
				Uri originalUri = data.getData();
				if (null != originalUri) {
					realFilePath = BitmapUtil.getRealFilePath(getActivity(),
							originalUri);
					bmp = BitmapUtil.compressSmallBmp(realFilePath);
				}
				break;
			default:
				break;
			}
			// Credentials cells map 0→j_img, 1→x_img, 2→y_img. Car cells map 0→z_img, 1→b_img,
			// 2→c_img. A new pick for a slot replaces the earlier path.
			if (bmp != null) {
				if (this.PHOTO_FLAG == 1) {
					vg = (ViewGroup) credentials.getChildAt(position);
					switch (position) {
					case 0:
						photoMap.put("j_img", realFilePath);
						break;
					case 1:
						photoMap.put("x_img", realFilePath);
						break;
					case 2:
						photoMap.put("y_img", realFilePath);
						break;
					default:
						break;
					}
				} else {
					vg = (ViewGroup) carPhoto.getChildAt(position);
					switch (position) {
					case 0:
						photoMap.put("z_img", realFilePath);
						break;
					case 1:
						photoMap.put("b_img", realFilePath);
						break;
					case 2:
						photoMap.put("c_img", realFilePath);
						break;
					default:
						break;
					}
				}
				// The thumbnail goes into the first child of the tapped cell's view.
				ImageView iv = (ImageView) vg.getChildAt(0);
				iv.setImageBitmap(bmp);
			}
		}
	}

	public void localUpload() {
		Intent localIntent = new Intent();
		localIntent.setType("image/*");
		localIntent.setAction(Intent.ACTION_GET_CONTENT);
		// The chosen image comes back to onActivityResult under Config.RESULT_LOAD_IMAGE.
		startActivityForResult(localIntent, Config.RESULT_LOAD_IMAGE);
	}

	/**
	 * Creates the tchdImage folder on external storage if it is missing, names the target file
	 * after the current time in milliseconds and starts the camera with that file as EXTRA_OUTPUT.
	 * Returns the file URI, or null when storage is not mounted or an exception is caught.
	 */
	public Uri openCamera() {
		Uri uri = null;
		try {
			Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String sdcardState = Environment.getExternalStorageState();
			String sdcardPathDir = Environment.getExternalStorageDirectory()
					.getPath() + "/tchdImage/";
			File tempFile = null;
			if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {// 有sd卡
				File fileDirs = new File(sdcardPathDir);
				if (!fileDirs.exists()) {
					fileDirs.mkdirs();
				}
				tempFile = new File(sdcardPathDir + System.currentTimeMillis()
						+ ".JPEG");
			} else
				toastMsg(getActivity(), "没有sd卡");
			if (tempFile != null) {
				uri = Uri.fromFile(tempFile);
				it.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(it, Config.TAKE_PICTURE);
			} else {
				toastMsg(getActivity(), "照片不存在");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uri;
	}

	/**
	 * Message codes: 1 carries the server reply under "result"; 2, 3 and 4 report a missing j_img,
	 * x_img or y_img; 5 a failed upload. The handler runs on the thread that created the fragment.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message closes the progress dialog. post sends 5 when the reply is empty or an
			// exception is thrown.
			dismissTheProgress();
			switch (msg.what) {
			case 1:
				String result = msg.getData().getString("result");
				if (isSuccess(result)) {
					getActivity().finish();

				}
				toastMsg(getActivity(), JSON.parseObject(result)
						.getString("msg"));
				break;
			case 2:
				toastMsg(getActivity(), "请上传驾驶证");
				break;
			case 3:
				toastMsg(getActivity(), "请上传行驶证");
				break;
			case 4:
				toastMsg(getActivity(), "请上传营运证");
				break;
			case 5:
				toastMsg(getActivity(), "提交失败");
				break;
			}
		};
	};

	/**
	 * Runs on a worker thread. Builds the form from the stored user id plus empty profile fields
	 * and copies photoMap into photoList. It stops at the first missing credential, checked in the
	 * order j_img, x_img, y_img; car photos are optional. For example, if only x_img and z_img
	 * were picked, message 2 is sent and nothing is uploaded.
	 */
	private void post() {
		Map<Integer, File> fileList = new HashMap<Integer, File>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", SharepreferenceUtil.newInstance(getActivity())
				.getUserId());
		params.put("real_name", "");
		params.put("city", "");
		params.put("id_card", "");
		params.put("plate_num", "");
		params.put("car_type", "");
		params.put("style", "");
		params.put("tonnage", "");
		params.put("car_length", "");
		try {
			boolean J_IMG = false;
			boolean X_IMG = false;
			boolean Y_IMG = false;
			// Cleared so that a repeated submit does not carry over entries from an earlier
			// attempt.
			photoList.clear();
			// HashMap iteration order is not fixed, but photoList and the fileList indices below
			// are built in the same order, so index i in both refers to the same photo.
			for (Map.Entry<String, String> entry : photoMap.entrySet()) {
				PhotoInfo photoInfo = new PhotoInfo();
				if (entry.getKey().equals("j_img")) {
					J_IMG = true;
				}
				if (entry.getKey().equals("x_img")) {
					X_IMG = true;
				}
				if (entry.getKey().equals("y_img")) {
					Y_IMG = true;
				}
				photoInfo.setName(entry.getKey());
				photoInfo.setUri(entry.getValue());
				photoList.add(photoInfo);
			}
			if (!J_IMG) {
				handler.sendEmptyMessage(2);
				return;
			} else if (!X_IMG) {
				handler.sendEmptyMessage(3);
				return;
			} else if (!Y_IMG) {
				handler.sendEmptyMessage(4);
				return;
			}
			logMsg("photoList.size()", photoList.size());
			if (photoList != null) {
				// Each photo is decoded small and rewritten as a JPEG at quality 50 into a
				// timestamped file in the external storage root; that new file, not the original,
				// is what gets uploaded.
				for (int i = 0; i < photoList.size(); i++) {
					Bitmap bitmap = BitmapUtil.compressSmallBmp(photoList.get(i)
							.getUri());
					String path = Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ "/"
							+ System.currentTimeMillis()
							+ ".jpg";
					FileOutputStream fileOutputStream = new FileOutputStream(
							new File(path));
					bitmap.compress(Bitmap.CompressFormat.JPEG, 50,
							fileOutputStream);
					fileOutputStream.close();
					File file = new File(path);
					fileList.put(i, file);
					// Frees the bitmap's pixel memory once it has been written to disk.
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}

			String result = HttpUtil
					.uploadSubmit(
							HttpConfig.APPLY_DRIVER,
							params, photoList, fileList);
			logMsg("提交资料有图片", result);
			// An empty reply counts as a failure and is reported as message 5.
			if (!TextUtils.isEmpty(result)) {
				Message message = new Message();
				message.what = 1;
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				message.setData(bundle);
				handler.sendMessage(message);
			} else {
				handler.sendEmptyMessage(5);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(5);
		}
	}

	/**
	 * Asks the server for the user's application status. Status 0 opens IdentityActivity. Status 1
	 * saves the driver user type, opens MainActivity and calls exit2 on the application. Other
	 * values open nothing. On failure only the progress dialog closes.
	 */
	private void applyStatus() {
		showProgress(getActivity(), "加载中...");
		DriverServer.getInstance(getActivity()).applyStatus(
				SharepreferenceUtil.newInstance(getActivity()).getUserId(),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dismissTheProgress();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						logMsg("是否审核", arg0.result);
						if (isSuccess(arg0.result)) {
							JSONObject jsonObject = JSON.parseObject(arg0.result)
									.getJSONObject("data");
							int status = jsonObject.getIntValue("apply_status");
							String msg = jsonObject.getString("apply_name");
							Bundle bundle = new Bundle();
							bundle.putInt("param", 0);
							bundle.putInt("img", 0);
							switch (status) {
							case 0:
								startActivity(getActivity(),
										IdentityActivity.class, null);
								break;
							case 1:
								SharepreferenceUtil.newInstance(getActivity())
										.saveCurUserType(Config.IDENTITY_DRIVER);
								startActivity(getActivity(), MainActivity.class,
										null);
								TruckApplication.getInstance().exit2();
								break;
							default:
								break;
							}
						}
						// Runs even when isSuccess is false, so any successful HTTP reply closes
						// this screen.
						getActivity().finish();
						dismissTheProgress();
					}
				});
	}
}
