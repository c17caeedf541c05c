/*
 * Fills item_set rows with an icon and a name from each SetInfo in mList. A new row is inflated
 * only when no recycled view is passed in; its ImageView and TextView are then cached in an Info
 * tag and reused on later calls for any position.
 */
package com.brimetec.tchd.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimetec.tchd.R;
import com.brimetec.tchd.domin.SetInfo;

import java.util.List;

public class SetAdapter extends TCBaseAdapter<SetInfo> {

	public SetAdapter(Activity context, List<SetInfo> mList) {
		super(context, mList);
	}

	@Override
	public View getView(int position, View hold, ViewGroup parent) {

		Info info = null;
		if (hold == null) {
			hold = inflater.inflate(R.layout.item_set, null);
			info = new Info();
			info.icon = (ImageView) hold.findViewById(R.id.item_set_icon);
			info.name = (TextView) hold.findViewById(R.id.item_set_name);
			hold.setTag(info);
		} else {
			info = (Info) hold.getTag();
		}

		SetInfo setInfo = mList.get(position);
		info.icon.setImageResource(setInfo.getResouce());
		info.name.setText(setInfo.getName());
		return hold;
	}

	class Info {
		ImageView icon;
		TextView name;
	}
}
