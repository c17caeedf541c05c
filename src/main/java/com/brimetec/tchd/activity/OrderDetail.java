/*
 * Shows one order and the actions that its status and the current user's identity (cargo owner or
 * driver) allow. The order passed in the intent is only used for its id: post() fetches the full
 * order, stores it on TruckApplication, marks the screen loaded, then rebuilds the actions and
 * recreates the current tab. Accepting with a quote, status changes, both kinds of cancellation
 * and appraisal all send their request with reloadCallBack, so each successful reply runs post()
 * again and the screen follows the new status. Owners pay freight through WeChat after an optional
 * coupon is offered, and the TchdCallBack singleton lets other components ask this screen to
 * reload.
 */
package com.brimetec.tchd.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brimetec.tchd.R;
import com.brimetec.tchd.application.TruckApplication;
import com.brimetec.tchd.call.TchdCallBack;
import com.brimetec.tchd.config.Config;
import com.brimetec.tchd.domin.OrderInfo;
import com.brimetec.tchd.fragment.DriverFragment;
import com.brimetec.tchd.fragment.FareFragment;
import com.brimetec.tchd.fragment.LogisticsFragment;
import com.brimetec.tchd.fragment.OrderDetailFragment;
import com.brimetec.tchd.http.DriverServer;
import com.brimetec.tchd.http.OrderServer;
import com.brimetec.tchd.http.OwnerServer;
import com.brimetec.tchd.util.RemindDialog;
import com.brimetec.tchd.util.SharepreferenceUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 订单详情：详情、司机（货主）或运费（司机）、物流，以及按订单状态和身份可做的操作。
 * 状态：1 等待接单，2 已委托待装货，3 运输中，4 已到达，5 已完成，0 已取消，7 已过期。
 */
public class OrderDetail extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
		TchdCallBack.OrderDetailListener, TchdCallBack.OrderDetailWxPay {

	@ViewInject(R.id.order_detail_group)
	private RadioGroup order_detail_group;
	@ViewInject(R.id.order_detail_driver)
	private RadioButton order_detail_driver;
	@ViewInject(R.id.orderStatus)
	private TextView orderStatus;
	@ViewInject(R.id.orderChangeStatus)
	private LinearLayout orderChangeStatus;
	@ViewInject(R.id.orderChangeImg)
	private ImageView orderChangeImg;
	@ViewInject(R.id.orderStatusText)
	private TextView orderStatusText;
	@ViewInject(R.id.oder_edit_price)
	private Button oder_edit_price;

	/**
	 * Starts as the intent's copy and is replaced by the server's version after each successful
	 * load.
	 */
	private OrderInfo orderInfo = null;
	private String userId = null;
	/**
	 * Compared against Config.IDENTITY_OWNER; every other value takes the driver path in
	 * showActions and showFragment.
	 */
	private int userType = 0;
	/** 订单是否已加载，加载前不显示页签内容 */
	private boolean isLoaded = false;
	/**
	 * Holds whichever dialog is currently open; the click listeners dismiss through this field at
	 * click time, so each dialog must be stored here after it is created.
	 */
	private Dialog dialog = null;
	/** 支付时选用的优惠券，null 为不用 */
	private String couponId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		setTitleText("订单详情");
		initData();
	}

	@Override
	public void initData() {
		orderInfo = (OrderInfo) getIntent().getExtras().getSerializable("orderInfo");
		userId = SharepreferenceUtil.newInstance(this).getUserId();
		userType = SharepreferenceUtil.newInstance(this).getCurUserType();
		// Drivers see a fare tab in place of the driver tab; the button id stays
		// order_detail_driver, and showFragment chooses the fragment by identity.
		if (userType == Config.IDENTITY_DRIVER) {
			order_detail_driver.setText(R.string.fare);
		}
		order_detail_group.setOnCheckedChangeListener(this);
		// Registers this screen on the singleton, which is how onRefresh and wxPayRefresh reach
		// post().
		TchdCallBack.getInstance().setOrderDetailListener(this);
		TchdCallBack.getInstance().setOrderDetailWxPay(this);
		post();
	}

	/**
	 * 加载订单详情
	 */
	private void post() {
		showProgress(this);
		// Only the order id is taken from the current orderInfo; the rest comes from the reply.
		OrderServer.getInstance(this).orderInfo(userId, userType, orderInfo.getOrder_id(), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				logMsg("订单详情", responseInfo.result);
				if (isSuccess(responseInfo.result)) {
					// The reply's data object is parsed into a new OrderInfo that replaces the
					// local one.
					orderInfo = JSON.parseObject(JSON.parseObject(responseInfo.result).getString("data"), OrderInfo.class);
					// Published on the application object before the tab is recreated below.
					TruckApplication.getInstance().setOrderDetail(orderInfo);
					isLoaded = true;
					showActions();
					// Recreates the tab that is checked now, so it is built after the new order
					// has been stored.
					showFragment(order_detail_group.getCheckedRadioButtonId());
				} else {
					httpToast(responseInfo.result);
				}
				dismissTheProgress();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissTheProgress();
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Tab changes before the first load are ignored; post() shows the checked tab once the
		// order arrives.
		if (isLoaded) {
			showFragment(checkedId);
		}
	}

	/**
	 * 每次重新创建页签内容，使其读到最新的订单
	 */
	private void showFragment(int checkedId) {
		Fragment fragment;
		// The driver button gives owners DriverFragment and drivers FareFragment; any other id,
		// including -1 when nothing is checked, falls to OrderDetailFragment.
		if (checkedId == R.id.order_detail_driver) {
			fragment = userType == Config.IDENTITY_OWNER ? new DriverFragment() : new FareFragment();
		} else if (checkedId == R.id.order_detail_logistics) {
			fragment = new LogisticsFragment();
		} else {
			fragment = new OrderDetailFragment();
		}
		// commitAllowingStateLoss lets the replacement go through even when the reply arrives
		// after the activity saved its state.
		getSupportFragmentManager().beginTransaction().replace(R.id.order_detail_frame, fragment)
				.commitAllowingStateLoss();
	}

	/**
	 * 按状态和身份显示可做的操作
	 */
	private void showActions() {
		int status = orderInfo.getStatus();
		orderStatus.setText(getStatusText(status));
		// Every action is hidden first, so a reload after a status change leaves no stale button
		// from the previous status.
		orderChangeStatus.setVisibility(View.GONE);
		oder_edit_price.setVisibility(View.GONE);
		hideRight();
		if (userType == Config.IDENTITY_OWNER) {
			// Owner actions: cancel at status 1; at status 5, appraise when appraise_status is 0
			// and pay when pay_status is 0; other statuses show no action.
			if (status == 1) {
				setRightText("取消订单");
				setRightClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showCancelDialog();
					}
				});
			} else if (status == 5) {
				if (orderInfo.getAppraise_status() == 0) {
					setRightText("评价");
					setRightClick(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showEvaluationDialog();
						}
					});
				}
				if (orderInfo.getPay_status() == 0) {
					showChangeStatus(R.drawable.rmb_mark, "支付运费");
				}
			}
		} else {
			// Driver actions: at status 1 any driver can accept or quote; at statuses 2 to 4 only
			// the assigned driver gets the next-step button and cancel, for example status 3 shows
			// "arrived" and a tap sends 4.
			if (status == 1) {
				showChangeStatus(R.drawable.wait, "接单");
				oder_edit_price.setVisibility(View.VISIBLE);
			} else if (status >= 2 && status <= 4 && userId.equals(orderInfo.getDriver_id())) {
				if (status == 2) {
					showChangeStatus(R.drawable.truck, "已装货");
				} else if (status == 3) {
					showChangeStatus(R.drawable.arrive, "已到达");
				} else {
					showChangeStatus(R.drawable.parcel, "已送达");
				}
				setRightText("取消订单");
				setRightClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDriverCancelDialog();
					}
				});
			}
		}
	}

	private void showChangeStatus(int resId, String text) {
		orderChangeImg.setImageResource(resId);
		orderStatusText.setText(text);
		orderChangeStatus.setVisibility(View.VISIBLE);
	}

	private String getStatusText(int status) {
		switch (status) {
		case 0:
			return "已取消";
		case 1:
			return "等待接单";
		case 2:
			return "待装货";
		case 3:
			return "运输中";
		case 4:
			return "已到达";
		case 5:
			return "已完成";
		case 7:
			return "已过期";
		default:
			return "";
		}
	}

	@OnClick({ R.id.orderChangeStatus, R.id.oder_edit_price })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.orderChangeStatus:
			// The same button serves every role: owners only see it for payment, so it opens the
			// coupon lookup; a driver at status 1 accepts at the current freight; otherwise the
			// status moves up one, for example 2 to 3.
			if (userType == Config.IDENTITY_OWNER) {
				getCoupons();
			} else if (orderInfo.getStatus() == 1) {
				// 按订单运费接单
				updateFreight(orderInfo.getFreight());
			} else {
				changeStatus(orderInfo.getStatus() + 1);
			}
			break;
		case R.id.oder_edit_price:
			// Only the confirm button sends the quote; any click closes the dialog afterwards,
			// except an empty confirm, which returns early and keeps it open.
			dialog = RemindDialog.showEditDialog(this, "请输入您的报价（元）", 8, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getId() == R.id.dialog_input_ok) {
						String price = RemindDialog.getEditText();
						if (TextUtils.isEmpty(price)) {
							toastMsg("请输入报价");
							return;
						}
						updateFreight(price);
					}
					dialog.dismiss();
				}
			});
			break;
		}
	}

	/**
	 * 显示进度；请求成功后提示并重新加载订单
	 */
	private RequestCallBack<String> reloadCallBack(final String tag) {
		// The progress indicator appears when the callback is built, which happens inline in each
		// request call, just before sending.
		showProgress(this);
		return new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				logMsg(tag, responseInfo.result);
				dismissTheProgress();
				// httpToast runs for every reply; only a successful one triggers a reload.
				httpToast(responseInfo.result);
				if (isSuccess(responseInfo.result)) {
					post();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissTheProgress();
			}
		};
	}

	/**
	 * 司机接单（报价）
	 */
	private void updateFreight(String price) {
		// The price is either the order's current freight (accepting) or the driver's typed quote.
		OrderServer.getInstance(this).updateFreight(userId, orderInfo.getOrder_id(), price, userType, reloadCallBack("司机报价"));
	}

	/**
	 * 司机更改订单状态：3 已装货，4 已到达，5 已送达
	 */
	private void changeStatus(int status) {
		// The status comes from onClick as the current status plus one.
		OrderServer.getInstance(this).changeStatus(userId, orderInfo.getOrder_id(), status, reloadCallBack("更改订单状态"));
	}

	/**
	 * 货主取消订单
	 */
	private void showCancelDialog() {
		dialog = RemindDialog.showDialog(this, "提示信息", "确定取消该订单吗？", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes for either button; only firstBtn sends the cancellation.
				dialog.dismiss();
				if (v.getId() == R.id.firstBtn) {
					OrderServer.getInstance(OrderDetail.this).cancelOrder(orderInfo.getOrder_id(), reloadCallBack("取消订单"));
				}
			}
		});
	}

	/**
	 * 司机填写原因取消订单
	 */
	private void showDriverCancelDialog() {
		View v = getLayoutInflater().inflate(R.layout.dialog_cancel_order, null);
		final EditText content = (EditText) v.findViewById(R.id.cancel_order_content);
		v.findViewById(R.id.cancel_order_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String reason = content.getText().toString();
				// An empty reason keeps the dialog open with a toast.
				if (TextUtils.isEmpty(reason)) {
					toastMsg("请输入取消原因");
					return;
				}
				dialog.dismiss();
				DriverServer.getInstance(OrderDetail.this).driverCancelOrder(userId, orderInfo.getOrder_id(), reason, reloadCallBack("司机取消订单"));
			}
		});
		dialog = showViewDialog(v);
	}

	/**
	 * 货主评价：一到五星（appraise_type 1-5）和评价内容
	 */
	private void showEvaluationDialog() {
		View v = getLayoutInflater().inflate(R.layout.dialog_evaluation, null);
		final RadioGroup group = (RadioGroup) v.findViewById(R.id.evaluationGroup);
		final EditText content = (EditText) v.findViewById(R.id.evaluationContent);
		v.findViewById(R.id.evaluationSubmit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The button ids map in order to types 1 to 5; if none is checked, type stays 5.
				// For example, evaluation2 gives 3.
				int[] ids = { R.id.evaluation0, R.id.evaluation1, R.id.evaluation2, R.id.evaluation3, R.id.evaluation4 };
				int type = 5;
				for (int i = 0; i < ids.length; i++) {
					if (ids[i] == group.getCheckedRadioButtonId()) {
						type = i + 1;
					}
				}
				// The comment text may be empty; only the star type has a default.
				dialog.dismiss();
				OwnerServer.getInstance(OrderDetail.this).orderAppraise(userId, orderInfo.getOrder_id(), type, userType,
						content.getText().toString(), reloadCallBack("订单评价"));
			}
		});
		dialog = showViewDialog(v);
	}

	/**
	 * 与 RemindDialog 相同样式的对话框
	 */
	private Dialog showViewDialog(View v) {
		Dialog viewDialog = new Dialog(this, R.style.remind_dialog);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The dialog width is the screen width divided by 1.2, for example 1080 px gives 900 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (dm.widthPixels / 1.2), LinearLayout.LayoutParams.WRAP_CONTENT);
		viewDialog.setCancelable(true);
		viewDialog.setCanceledOnTouchOutside(true);
		viewDialog.addContentView(v, params);
		viewDialog.show();
		return viewDialog;
	}

	/**
	 * 查询优惠券后显示支付对话框
	 */
	private void getCoupons() {
		showProgress(this);
		OwnerServer.getInstance(this).getCoupons(userId, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				logMsg("优惠券", responseInfo.result);
				dismissTheProgress();
				JSONObject coupon = null;
				// A failed reply or an empty list leaves coupon null, and the pay dialog still
				// opens without a coupon; only the first coupon is ever offered.
				if (isSuccess(responseInfo.result)) {
					JSONArray array = JSON.parseObject(responseInfo.result).getJSONArray("data");
					if (array != null && array.size() > 0) {
						coupon = array.getJSONObject(0);
					}
				}
				showPayDialog(coupon);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissTheProgress();
			}
		});
	}

	private void showPayDialog(final JSONObject coupon) {
		// Reset so that a coupon checked in an earlier pay dialog is not carried into this
		// payment.
		couponId = null;
		// Example message: a coupon named "X" worth "10" yields "使用X抵扣10元"; with no coupon the
		// line is empty.
		String ticketMsg = coupon == null ? "" : "使用" + coupon.getString("name") + "抵扣" + coupon.getString("money") + "元";
		dialog = RemindDialog.showPayDialog(this, "支付运费", "运费：" + orderInfo.getFreight() + "元", ticketMsg, coupon != null,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (v.getId() == R.id.firstBtn) {
							wxPay();
						}
					}
				}, new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// couponId is set only while the coupon box is checked, and wxPay reads it
						// when the pay button is pressed.
						couponId = isChecked ? coupon.getString("id") : null;
					}
				});
	}

	/**
	 * 微信支付：取预支付订单后调起微信
	 */
	private void wxPay() {
		showProgress(this);
		// A null couponId asks for the prepay order without a coupon.
		OrderServer.getInstance(this).getWXOrderId(orderInfo.getOrder_id(), couponId, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				logMsg("微信预支付", responseInfo.result);
				dismissTheProgress();
				if (isSuccess(responseInfo.result)) {
					JSONObject data = JSON.parseObject(responseInfo.result).getJSONObject("data");
					PayReq req = new PayReq();
					// Every PayReq field is copied by key from the server's prepay reply; appId is
					// also used to create and register the WeChat API.
					req.appId = data.getString("appid");
					req.partnerId = data.getString("partnerid");
					req.prepayId = data.getString("prepayid");
					req.nonceStr = data.getString("noncestr");
					req.timeStamp = data.getString("timestamp");
					req.packageValue = data.getString("package");
					req.sign = data.getString("sign");
					IWXAPI api = WXAPIFactory.createWXAPI(OrderDetail.this, req.appId);
					api.registerApp(req.appId);
					api.sendReq(req);
				} else {
					httpToast(responseInfo.result);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissTheProgress();
			}
		});
	}

	@Override
	public void onRefresh() {
		post();
	}

	@Override
	public void wxPayRefresh() {
		// Reloads so that pay_status, and with it the pay button, reflect the payment.
		post();
	}
}
