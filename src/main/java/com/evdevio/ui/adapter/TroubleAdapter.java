/*
 * Binds a list of stored Trouble records to list rows, each showing the fault text and its time as
 * yyyy-MM-dd HH:mm:ss. The whole list is handed in by setTroubles, and rows appear after the
 * caller's notifyDataSetChanged. getView reuses recycled rows through a ViewHolder kept in each
 * row's tag.
 */
package com.evdevio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdevio.bean.Trouble;
import com.evdevio.bicyclet.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TroubleAdapter extends BaseAdapter{

	private   List<Trouble> mTroubles = new ArrayList<Trouble>();
	private Context mContext;
	public TroubleAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * Keeps the caller's list object itself, not a copy, and does not notify, so the caller must
	 * call notifyDataSetChanged afterwards; a later clear empties that same list object.
	 */
	public void setTroubles(List<Trouble> troubles) {
		this.mTroubles = troubles;
	}
	public void clear(){
		mTroubles.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mTroubles.size();
	}

	@Override
	public Trouble getItem(int position) {
		return mTroubles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_trouble, null,false);
			holder = new ViewHolder();
			holder.trouble = convertView.findViewById(R.id.tv_trouble);
			holder.time = convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		Trouble obj = mTroubles.get(position);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		holder.trouble.setText(obj.getTrouble());
		// getTime is read as milliseconds since the epoch and printed in the device's default time
		// zone.
		holder.time.setText(simpleDateFormat.format(new Date(obj.getTime())));
		return convertView;
	}

	private static class ViewHolder {
		TextView trouble;
		TextView time;
	}
}
