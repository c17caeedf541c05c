/*
 * Stand-in for the WeChat SDK's BaseResp: WeChat's answer to a request. errCode 0 is success,
 * 1 a failure and 2 a cancel, as WXPayEntryActivity reads them.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

	public int errCode;
	private final int type;

	public BaseResp(int type, int errCode) {
		this.type = type;
		this.errCode = errCode;
	}

	public int getType() {
		return type;
	}
}
