/*
 * Shows search results as item_search rows, each with a SearchInfo's address above its district.
 * getView inflates through View.inflate only on first use and keeps the two TextViews in an Info
 * holder set as the row's tag, so a recycled row skips the findViewById lookups.
 */
package com.brimetec.tchd.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimetec.tchd.R;
import com.brimetec.tchd.domin.SearchInfo;

import java.util.List;

public class SearchAdapter extends TCBaseAdapter<SearchInfo> {

	public SearchAdapter(Activity context, List<SearchInfo> mList) {
		super(context, mList);
	}

	@Override
	public View getView(int position, View hold, ViewGroup parent) {

		Info info = null;
		if (hold == null) {
			hold = View.inflate(context, R.layout.item_search, null);
			info = new Info();
			info.addr = (TextView) hold.findViewById(R.id.search_item_addr);
			info.dis = (TextView) hold.findViewById(R.id.search_item_dis);
			hold.setTag(info);
		} else {
			info = (Info) hold.getTag();
		}

		SearchInfo sinfo = mList.get(position);
		info.addr.setText(sinfo.getAddress());
		info.dis.setText(sinfo.getDistrict());
		return hold;
	}

	class Info {
		TextView addr;
		TextView dis;
	}
}
