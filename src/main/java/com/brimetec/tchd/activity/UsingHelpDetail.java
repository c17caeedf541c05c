/*
 * Shows one help entry: the question becomes the title and the answer the body text, both read
 * from the QuestionInfo passed under the "questionInfo" extra. The launching intent must carry
 * that extra, because the bundle and the object are used without null checks.
 */
package com.brimetec.tchd.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.brimetec.tchd.R;
import com.brimetec.tchd.domin.QuestionInfo;

/**
 * 使用帮助详细信息
 *
 */
public class UsingHelpDetail extends BaseActivity{
	
	@ViewInject(R.id.helpDetailContent)
	private TextView helpDetailContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_detail);
		Bundle bundle=getIntent().getExtras();
		QuestionInfo questionInfo=(QuestionInfo) bundle.getSerializable("questionInfo");
		setTitleText(questionInfo.getQuestion());
		// The four tab characters act as a paragraph indent in front of the answer.
		helpDetailContent.setText("\t\t\t\t"+questionInfo.getAnswer());
	}

}
