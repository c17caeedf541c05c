/*
 * Shows one notice, passed in as the serialized "msgInfo" extra: its title, its body indented by
 * three tabs, and its date formatted by TimeUtil.getMDTime.
 */
package com.brimetec.tchd.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.brimetec.tchd.R;
import com.brimetec.tchd.domin.MessagInfo;
import com.brimetec.tchd.util.TimeUtil;

/**
 * Description: 公告详情
 */
public class NoticeDetailActivity extends BaseActivity {
	@ViewInject(R.id.notice_detail_title)
	private TextView title;
	@ViewInject(R.id.notice_detail_content)
	private TextView content;
	@ViewInject(R.id.notice_detail_date)
	private TextView date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);
		setTitleText("公告详情");
		// The extra must be present; without it msgInfo is null and the next line throws.
		MessagInfo msgInfo = (MessagInfo) getIntent().getSerializableExtra("msgInfo");
		title.setText(msgInfo.getTitle());
		content.setText("\t\t\t" + msgInfo.getContent());
		date.setText(TimeUtil.getMDTime(msgInfo.getAdd_time()));
	}
}
