/*
 * Feeds a list view with charge records from a ChargeInfoList. The list is swapped in through
 * setList, and each row is inflated or recycled, then filled with the amount, a labelled phone
 * number and the time. setList and getView are synchronized on the adapter, so replacing the list
 * waits for any row that is being built.
 */
package com.jalsaRex.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmeTra.R;
import com.jalsaRex.Data.ChargeData;
import com.jalsaRex.Data.ChargeInfoList;

/**
 * 充值列表适配器
 */
public class ChargeListAdapter  extends BaseAdapter {
private ChargeInfoList list = null;
private Context context = null;
	
public ChargeListAdapter(Context context) {
		this.context = context;
}
	
public synchronized void setList(ChargeInfoList list) {
	this.list = list;
}

@Override
public int getCount() {
	// With no list set, the adapter reports zero rows, so the list view asks for no rows at all.
	return list == null ? 0 : list.count();
}

@Override
public Object getItem(int position) {
	// Returns the boxed position, not the record, so callers that want a ChargeData must fetch it
	// from the list themselves.
	return position;
}

@Override
public long getItemId(int position) {
	return position;
}

@Override
public synchronized View getView(int position, View convertView, ViewGroup parent) {
	View v = null;
	if (list == null)
		v = null;
	else {
		final ChargeData data = list.getData(position);
		if (convertView == null ) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = (RelativeLayout) vi.inflate(R.layout.checkout_item, null, true);
		} else
			v = (RelativeLayout)convertView;
		TextView title = (TextView) v.findViewById(R.id.valueText);
		TextView time =  (TextView) v.findViewById(R.id.dateTime);
		TextView phone = (TextView) v.findViewById(R.id.chargedPhone);
		StringBuffer sb = new StringBuffer();
		// A missing or empty amount is shown as "0" rather than left blank.
		if (data.amount == null || data.amount.length() == 0)
			title.setText("0");
		else
			title.setText(data.amount);
		
		// The phone field reads label, " :  ", number. With no number it is set to empty, so a
		// recycled row does not keep an earlier record's phone.
		if (data.phone == null || data.phone.length() == 0) {
			phone.setText("");
		} else {
			sb.append(context.getString(R.string.chargePhone));
			sb.append(" :  ");
			sb.append(data.phone);
			phone.setText(sb.toString());
		}
		
		// An empty time clears the field, so a recycled row shows no earlier record's time.
		if (data.time != null && data.time.length() != 0)
			time.setText(data.time);
		else
			time.setText("");
		
	}
	return v;
}

}
