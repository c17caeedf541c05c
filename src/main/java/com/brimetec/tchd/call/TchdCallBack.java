/*
 * Acts as a lazily created shared registry holding at most one listener for each of its six
 * callback interfaces. A screen registers itself through a setter, which replaces any earlier
 * listener. Another part of the app then reads the public field from getInstance() and calls it,
 * for example callPageJump.changePage(page).
 */
package com.brimetec.tchd.call;

public class TchdCallBack {
	public static TchdCallBack tchdCallBack;

	/**
	 * Every listener field stays null until its setter runs, so callers must check for null before
	 * invoking it.
	 */
	public DownOffLineMap downOffLineMap;

	public CallPageJump callPageJump;

	public CallDriverEditInfo callDriverEditInfo;

	public DriverOrderList driverOrderList;

	public OrderDetailListener orderDetailListener;

	public OrderDetailWxPay orderDetailWxPay;

	public interface DownOffLineMap {
		public void downLoad(String city);
	}

	public interface CallPageJump {
		public void changePage(int page);
	}

	public interface CallDriverEditInfo {
		public void changePage();
	}

	public interface DriverOrderList {
		public void onRefresh();
	}
	
	public interface OrderDetailListener {
		public void onRefresh();
	}

	public interface OrderDetailWxPay {
		public void wxPayRefresh();
	}

	public static TchdCallBack getInstance() {
		if (tchdCallBack == null) {
			tchdCallBack = new TchdCallBack();
		}
		return tchdCallBack;
	}

	public void setCallPageJump(CallPageJump callPageJump) {
		this.callPageJump = callPageJump;
	}

	public void setDownOffLineMap(DownOffLineMap downOffLineMap) {
		this.downOffLineMap = downOffLineMap;
	}

	public void setCallDriverEditInfo(CallDriverEditInfo callDriverEditInfo) {
		this.callDriverEditInfo = callDriverEditInfo;
	}

	public void setDriverOrderList(DriverOrderList driverOrderList) {
		this.driverOrderList = driverOrderList;
	}

	public void setOrderDetailListener(OrderDetailListener orderDetailListener) {
		this.orderDetailListener = orderDetailListener;
	}

	public void setOrderDetailWxPay(OrderDetailWxPay orderDetailWxPay) {
		this.orderDetailWxPay = orderDetailWxPay;
	}
	
}
