/*
 * Backs a list of filter keys, one row per key showing its name in a single TextView. addDatas
 * replaces the contents and addTop inserts one key, and both re-sort the list by filter_word_id,
 * highest first, using the inner comparator; removeFilterKey drops a key without re-sorting. None
 * of these methods call notifyDataSetChanged, so the caller must do it after any change.
 */
package com.lannerio.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannerio.android.R;
import com.lannerio.android.bean.FilterKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddFilterAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private List<FilterKey> datas;
	private FilterKeyComperator mComperator;

	public AddFilterAdapter(Context context) {
		super();
		this.datas = new ArrayList<FilterKey>();
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		mComperator = new FilterKeyComperator();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so row ids can't tell keys apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.listitem_add_filter_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.filterKeyTv = (TextView) convertView.findViewById(R.id.tv_filter_key);
			convertView.setTag(viewHolder);
		}

		viewHolder.filterKeyTv.setText(datas.get(position).name);
		return convertView;
	}

	public void addDatas(List<FilterKey> data) {
		this.datas.clear();
		this.datas.addAll(data);
		// The copy is re-sorted with larger ids first, e.g. ids 3, 9, 5 come out as 9, 5, 3.
		Collections.sort(datas, mComperator);
	}

	public void addTop(FilterKey data) {
		// The sort that follows undoes the insert at index 0, so the new key ends up where its id
		// places it.
		this.datas.add(0, data);
		Collections.sort(datas, mComperator);
	}

	public void removeFilterKey(FilterKey data) {
		this.datas.remove(data);
	}

	public class FilterKeyComperator implements Comparator<FilterKey> {

		@Override
		public int compare(FilterKey lhs, FilterKey rhs) {
			// Null keys and equal ids give 0, so Collections.sort, being stable, leaves them in
			// their current order.
			int cmp = 0;
			if (lhs != null && rhs != null) {
				if (lhs.filter_word_id > rhs.filter_word_id) {
					cmp = -1;
				} else if (lhs.filter_word_id < rhs.filter_word_id) {
					cmp = 1;
				}
			}
			return cmp;
		}
	}

	class ViewHolder {
		public TextView filterKeyTv;
	}
}
