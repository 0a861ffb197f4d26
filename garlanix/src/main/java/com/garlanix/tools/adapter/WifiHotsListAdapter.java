package com.garlanix.tools.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlanix.tools.R;
import com.garlanix.tools.bean.WlanInfo;

import java.util.ArrayList;

/**
 * One row per network of the list it was given: name, signal step and a lock for an encrypted
 * network. The list is kept, not copied, so notifyDataSetChanged shows its changes.
 */
public class WifiHotsListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<WlanInfo> mList;
	private int[] mSignalImages = {R.drawable.signal0, R.drawable.signal1, R.drawable.signal2,
			R.drawable.signal3, R.drawable.signal4};

	public WifiHotsListAdapter(Context context, ArrayList<WlanInfo> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.wifibridge_list_item, parent, false);
		}
		WlanInfo info = mList.get(position);
		((TextView) view.findViewById(R.id.wifi_name)).setText(info.getSsid());
		// The same steps as NetworkFragment: 0, 1-20, 21-40, 41-80, above 80.
		int rssi = info.getRssi();
		int signal = rssi <= 0 ? 0 : rssi <= 20 ? 1 : rssi <= 40 ? 2 : rssi <= 80 ? 3 : 4;
		((ImageView) view.findViewById(R.id.wifi_signal)).setImageResource(mSignalImages[signal]);
		view.findViewById(R.id.wifi_pass_img).setVisibility(info.getEncryption().equals("NONE") ? View.INVISIBLE : View.VISIBLE);
		return view;
	}
}
