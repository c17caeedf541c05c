/*
 * Binds a list of OrderInfo records to item_order_record rows, choosing which extra fields appear
 * from the flag given at construction. getView inflates a row only when no recycled view is passed
 * in, caches its TextViews in an Info holder stored as the view's tag, and reads that holder back
 * on later calls. Every row then shows the formatted add time and both places before the
 * flag-specific branch runs.
 */
package com.brimetec.tchd.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimetec.tchd.R;
import com.brimetec.tchd.config.Config;
import com.brimetec.tchd.domin.OrderInfo;
import com.brimetec.tchd.util.SharepreferenceUtil;
import com.brimetec.tchd.util.TimeUtil;

import java.util.List;

public class OrderRecordAdapter extends TCBaseAdapter<OrderInfo> {

	/**
	 * Compared against Config.ORDER_RECORD_PROCESS, COMPLETE and CANCEL; any other value, such as
	 * ORDER_RECORD_TAKE, shows only the common fields.
	 */
	private int flag = 0;

	public OrderRecordAdapter(Activity context, List<OrderInfo> mList, int flag) {
		super(context, mList);
		this.flag = flag;
	}

	@Override
	public View getView(int position, View hold, ViewGroup parent) {

		Info info = null;
		if (hold == null) {
			hold = inflater.inflate(R.layout.item_order_record, null);
			info = new Info();
			info.time = (TextView) hold.findViewById(R.id.orderItemTime);
			info.start = (TextView) hold.findViewById(R.id.orderItemStart);
			info.end = (TextView) hold.findViewById(R.id.orderItemEnd);
			info.msg = (TextView) hold.findViewById(R.id.orderItemMsg);
			info.line = (TextView) hold.findViewById(R.id.orderItemLine);
			info.status = (TextView) hold.findViewById(R.id.orderItemStatus);
			info.completeMsg = (TextView) hold
					.findViewById(R.id.orderItemCompleted);
			hold.setTag(info);
		} else {
			info = (Info) hold.getTag();
		}

		OrderInfo ocInfo = mList.get(position);
		info.time.setText(TimeUtil.getMDTime(ocInfo.getAdd_time()));
		info.start.setText(ocInfo.getStart_place());
		info.end.setText(ocInfo.getEnd_place());

		switch (flag) {
		case Config.ORDER_RECORD_PROCESS: {
			// The push and accepted-driver counts are shown only when the stored user type equals
			// Config.IDENTITY_OWNER.
			if (SharepreferenceUtil.newInstance(context).getCurUserType() == Config.IDENTITY_OWNER) {
				info.line.setVisibility(View.VISIBLE);
				info.msg.setVisibility(View.VISIBLE);
				info.msg.setText("已推送给" + ocInfo.getPush_num() + "位司机，"
						+ ocInfo.getDriver_num() + "人已接单");
			}
			break;
		}
		case Config.ORDER_RECORD_COMPLETE: {
			info.completeMsg.setVisibility(View.VISIBLE);
			info.line.setVisibility(View.VISIBLE);
			info.completeMsg.setText(TimeUtil.getMDTime(ocInfo.getFinish_order_time()) + "\t\t\t完成");
			break;
		}
		case Config.ORDER_RECORD_CANCEL: {
			// Status 0 and status 7 each get their own label, and the status view is made visible
			// for any status.
			int status = ocInfo.getStatus();
			if (status == 0) {
				info.status.setText("已取消");
			} else if (status == 7) {
				info.status.setText("已过期");
			}
			info.status.setVisibility(View.VISIBLE);
			break;
		}
		}

		return hold;
	}

	class Info {
		TextView time;
		TextView start;
		TextView end;
		TextView msg;
		TextView line;
		TextView status;
		TextView completeMsg;
	}
}
