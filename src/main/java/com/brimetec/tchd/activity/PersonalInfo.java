/*
 * Shows and edits the current user's profile. An owner gets editable name, phone, company and
 * address fields; a driver gets read-only vehicle details and a grid of credential images. The
 * profile object arrives as a serializable extra, chosen by the user type stored in preferences.
 * The avatar download and the profile save both run on background threads and report back through
 * mHandler with codes 0 (avatar loaded), 1 (save reply) and 2 (empty phone). A new avatar picked
 * from the camera or gallery waits in photoList and is uploaded with the next save.
 */
package com.brimetec.tchd.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brimetec.tchd.R;
import com.brimetec.tchd.adapter.DriverInfoAdapter;
import com.brimetec.tchd.config.Config;
import com.brimetec.tchd.config.HttpConfig;
import com.brimetec.tchd.domin.DriverInfo;
import com.brimetec.tchd.domin.ImageInfo;
import com.brimetec.tchd.domin.PhotoInfo;
import com.brimetec.tchd.domin.UserInfo;
import com.brimetec.tchd.http.HttpUtil;
import com.brimetec.tchd.util.BitmapUtil;
import com.brimetec.tchd.util.SharepreferenceUtil;
import com.brimetec.tchd.util.TimeUtil;
import com.brimetec.tchd.view.CircleImageView;
import com.brimetec.tchd.view.DrawerDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalInfo extends BaseActivity {

	@ViewInject(R.id.personalHead)
	private CircleImageView personalHead;
	@ViewInject(R.id.personalSave)
	private Button personalSave;
	@ViewInject(R.id.personalName)
	private EditText personalName;
	@ViewInject(R.id.personalPhone)
	private EditText personalPhone;
	@ViewInject(R.id.personalCompany)
	private EditText personalCompany;
	@ViewInject(R.id.personalAddress)
	private EditText personalAddress;
	@ViewInject(R.id.ownerInfoLinear)
	private LinearLayout ownerInfoLinear;

	@ViewInject(R.id.driverInfoLinear)
	private LinearLayout driverInfoLinear;
	@ViewInject(R.id.driverInfoHead)
	private ImageView driverInfoHead;
	@ViewInject(R.id.driverInfoName)
	private TextView driverInfoName;
	@ViewInject(R.id.driverInfoPhone)
	private TextView driverInfoPhone;
	@ViewInject(R.id.driverInfoTime)
	private TextView driverInfoTime;
	@ViewInject(R.id.driverInfoCarNum)
	private TextView driverInfoCarNum;
	@ViewInject(R.id.driverInfoModels)
	private TextView driverInfoModels;
	@ViewInject(R.id.driverInfoStyle)
	private TextView driverInfoStyle;
	@ViewInject(R.id.driverInfoTonnage)
	private TextView driverInfoTonnage;
	@ViewInject(R.id.driverInfoLength)
	private TextView driverInfoLength;
	@ViewInject(R.id.driverInfoCredentials)
	private GridView driverInfoCredentials;

	/**
	 * Only one of userInfo and driverInfo is filled, depending on the user type read in initData.
	 */
	private UserInfo userInfo = null;
	private DriverInfo driverInfo = null;
	/**
	 * Written by the download thread; read in handMessage after message 0.
	 */
	private Bitmap bitmapHead = null;

	private Dialog headDialog = null;
	/**
	 * Set when the camera is opened and read back in onActivityResult for TAKE_PICTURE.
	 */
	private Uri photoUri = null;
	private String path = null;

	/**
	 * Holds at most one entry: onActivityResult clears it before adding, and a save reply clears
	 * it again.
	 */
	private List<PhotoInfo> photoList = new ArrayList<PhotoInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		setTitleText("个人资料");

		initData();
		initDialog();
	}

	@Override
	public void initData() {
		// 判断当前是司机还是货主
		final int currentIdentity = SharepreferenceUtil.newInstance(this).getCurUserType();
		// Any user type other than IDENTITY_OWNER is shown with the driver layout.
		if (currentIdentity == Config.IDENTITY_OWNER) {
			// Requires the starting intent to carry extras with a "userInfo" entry; the driver
			// branch needs "driverInfo" in the same way.
			userInfo = (UserInfo) getIntent().getExtras().getSerializable("userInfo");
			ownerInfoLinear.setVisibility(View.VISIBLE);
			personalName.setText(userInfo.getName());
			personalPhone.setText(userInfo.getPhone());
			personalCompany.setText(userInfo.getCompany());
			personalAddress.setText(userInfo.getAddress());
		} else {
			driverInfoLinear.setVisibility(View.VISIBLE);
			driverInfo = (DriverInfo) getIntent().getExtras().getSerializable("driverInfo");
			// imgs is a JSON array string, parsed into ImageInfo items for the credentials grid.
			List<ImageInfo> array = JSON.parseArray(driverInfo.getImgs(), ImageInfo.class);
			DriverInfoAdapter driverInfoAdapter = new DriverInfoAdapter(this, array);
			driverInfoCredentials.setAdapter(driverInfoAdapter);

			driverInfoName.setText(driverInfo.getName());
			driverInfoPhone.setText(driverInfo.getPhone());
			driverInfoTime.setText("注册时间：" + TimeUtil.getYMDTime(driverInfo.getAdd_time()));
			driverInfoCarNum.setText(driverInfo.getPlate_num());
			driverInfoModels.setText(driverInfo.getCar_type());
			driverInfoStyle.setText(driverInfo.getStyle());
			driverInfoTonnage.setText(driverInfo.getTonnage() + "吨");
			driverInfoLength.setText(driverInfo.getCar_length() + "米");

		}

		// The head image is fetched off the main thread. On a malformed URL or an IO error, the
		// trace is printed and bitmapHead stays null, but message 0 is still sent.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					if (currentIdentity == Config.IDENTITY_OWNER)
						bitmapHead = BitmapUtil.getHttpBitmap(userInfo.getHead_img());
					else
						bitmapHead = BitmapUtil.getHttpBitmap(driverInfo.getHead_img());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				mHandler.sendEmptyMessage(0);
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * 初始化更改头像的dialog
	 */
	private void initDialog() {
		View view = getLayoutInflater().inflate(R.layout.dialog_drawer, null);
		TextView photograph = (TextView) view.findViewById(R.id.photograph);
		TextView localPhoto = (TextView) view.findViewById(R.id.localPhoto);
		TextView photoCancel = (TextView) view.findViewById(R.id.photoCancel);

		// The inflated view becomes the content of the drawer dialog; headDialog is still null on
		// this first call.
		headDialog = DrawerDialog.getDialog(this, view, headDialog);
		photograph.setOnClickListener(ocl);
		localPhoto.setOnClickListener(ocl);
		photoCancel.setOnClickListener(ocl);
	}

	View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every button dismisses the dialog first, so by the time the cancel case checks
			// isShowing, the dialog is already hidden.
			headDialog.dismiss();
			switch (v.getId()) {
			case R.id.photograph:// 拍照
				// The returned Uri is kept because the camera result intent is not used to find
				// the photo.
				photoUri = BitmapUtil.openCamera3(PersonalInfo.this);
				break;
			case R.id.localPhoto:// 本地
				BitmapUtil.localUpload(PersonalInfo.this);
				break;
			case R.id.photoCancel:
				if (headDialog != null && headDialog.isShowing())
					headDialog.dismiss();
				break;
			}
		}
	};

	@OnClick({ R.id.personalSave, R.id.personalHead })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.personalSave:
			// The progress dialog is shown on the main thread. saveInfo then runs on a worker
			// thread because the upload is a blocking call.
			showProgress(this);
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					saveInfo();
				}
			};
			new Thread(runnable).start();
			break;
		case R.id.personalHead:
			showDialog();
			break;
		}
	}

	/**
	 * 保存个人信息
	 * */
	private void saveInfo() {
		String name = personalName.getText().toString();
		String phone = personalPhone.getText().toString();
		String company = personalCompany.getText().toString();
		String address = personalAddress.getText().toString();

		// Phone is the only required field; when it is empty, message 2 is sent and nothing is
		// uploaded.
		if (TextUtils.isEmpty(phone)) {
			mHandler.sendEmptyMessage(2);
		} else {
			Map<Integer, File> files = new HashMap<Integer, File>();
			Map<String, String> params = new HashMap<String, String>();
			params.put("user_id", SharepreferenceUtil.newInstance(PersonalInfo.this).getUserId());
			params.put("name", name);
			params.put("phone", phone);
			params.put("company", company);
			params.put("address", address);

			try {
				String result;
				// Each pending photo is shrunk, written as a JPEG at quality 50 to external
				// storage under "<current millis>.jpg", and stored under its list index. A single
				// head photo gives files {0: that file}.
				if (photoList.size() > 0) {
					for (int i = 0; i < photoList.size(); i++) {
						Bitmap bitmap = BitmapUtil.compressSmallBmp(photoList.get(i).getUri());

						String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + System.currentTimeMillis()
								+ ".jpg";
						FileOutputStream fos = new FileOutputStream(new File(path));
						// 压缩
						bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
						fos.close();
						File file = new File(path);
						files.put(i, file);
						// The bitmap is recycled once it has been written, since only the file on
						// disk is uploaded.
						if (!bitmap.isRecycled())
							bitmap.recycle();
					}
					// photoList and files are passed together, matched by index.
					result = HttpUtil.uploadSubmit(HttpConfig.UPDATE_USER, params, photoList, files);
				} else
					result = HttpUtil.uploadSubmit(HttpConfig.UPDATE_USER, params, null, null);

				logMsg("提交资料有图片", result);
				// An empty reply counts as a failed save.
				if (TextUtils.isEmpty(result)) {
					dismissTheProgress();
					toastMsg("提交失败");
				} else {
					// A non-empty reply goes to the main thread as message 1, with the body under
					// the key "result".
					Message msg = new Message();
					msg.what = 1;
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				dismissTheProgress();
				toastMsg("提交失败");
			}
		}
	}

	private void showDialog() {
		if (headDialog != null && headDialog.isShowing())
			headDialog.dismiss();
		else
			headDialog.show();
	}

	@Override
	public void handMessage(Message msg) {
		// Every message clears the progress dialog first, including message 0 from the avatar
		// load.
		dismissTheProgress();
		switch (msg.what) {
		case 0:
			// The target view is chosen again from the stored user type, which matches the branch
			// taken in initData.
			if (SharepreferenceUtil.newInstance(this).getCurUserType() == Config.IDENTITY_OWNER) {
				if (bitmapHead != null)
					personalHead.setImageBitmap(bitmapHead);
			} else {
				if (bitmapHead != null)
					driverInfoHead.setImageBitmap(bitmapHead);
			}
			break;
		case 1:
			String result = msg.getData().getString("result");
			// Shows the server's msg field. The list is cleared for any non-empty reply, so the
			// same avatar is not sent again on the next save.
			toastMsg(JSON.parseObject(result).getString("msg"));
			
			photoList.clear();
			break;
		case 2:
			toastMsg("手机号不能为空");
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bitmap = null;
		String real = null;
		// Results other than RESULT_OK, such as a cancelled picker, leave the current avatar and
		// photoList untouched.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case Config.TAKE_PICTURE:// 拍照
				// Without a stored camera Uri, this returns before photoList is touched.
				if (photoUri == null) {
					toastMsg("未找到该照片");
					return;
				}
				real = BitmapUtil.getRealFilePath(PersonalInfo.this, photoUri);
				bitmap = BitmapUtil.compressSmallBmp(real);
				break;
			case Config.RESULT_LOAD_IMAGE:// 本地
				Uri originalUri = data.getData();
				if (originalUri != null) {
					real = BitmapUtil.getRealFilePath(PersonalInfo.this, originalUri);
					bitmap = BitmapUtil.compressSmallBmp(real);
				}
				break;
			}
			// The entry named head_img replaces any earlier pick. If the gallery returned no Uri,
			// real stays null and the entry is still added.
			photoList.clear();
			PhotoInfo photo = new PhotoInfo();
			photo.setName("head_img");
			photo.setUri(real);
			photoList.add(photo);
			// The preview updates only when compression produced a bitmap.
			if (bitmap != null)
				personalHead.setImageBitmap(bitmap);
		}
	}
}
