/*
 * Lists help questions in item_use_help rows, using a tag-cached holder so a recycled row reuses
 * its title TextView instead of looking it up again.
 */
package com.brimetec.tchd.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimetec.tchd.R;
import com.brimetec.tchd.domin.QuestionInfo;

import java.util.List;

public class UseHelpAdapter extends TCBaseAdapter<QuestionInfo> {

	public UseHelpAdapter(Activity context, List<QuestionInfo> mList) {
		super(context, mList);
	}

	@Override
	public View getView(int position, View hold, ViewGroup parent) {
		
		Info info = null;
		if (hold == null) {
			hold = inflater.inflate(R.layout.item_use_help, null);
			info = new Info();
			info.title = (TextView) hold.findViewById(R.id.item_help_title);
			hold.setTag(info);
		} else {
			info = (Info) hold.getTag();
		}
		
		QuestionInfo qinfo = mList.get(position);
		// Number and question are joined by a dot and two tabs, so number 3 with question Q shows
		// as 3, a dot, two tabs, then Q.
		info.title.setText(qinfo.getNo() + ".\t\t" + qinfo.getQuestion());
		return hold;
	}

	class Info {
		TextView title;
	}
}
