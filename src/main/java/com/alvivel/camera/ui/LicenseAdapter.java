package com.alvivel.camera.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvivel.camera.R;

import java.util.List;

/**
 * Rows of the open source licence list: library name, licence name and whether it was modified.
 */
public class LicenseAdapter extends BaseAdapter {
	private final Context context;
	private final List<LicenseEntry> entries;

	public LicenseAdapter(Context context, List<LicenseEntry> entries) {
		this.context = context;
		this.entries = entries;
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.license_item, parent, false);
		}
		LicenseEntry entry = entries.get(position);
		((TextView) view.findViewById(R.id.text_name)).setText(entry.name);
		// OpenSourceLicense reads this text back as a String to pick the licence page.
		((TextView) view.findViewById(R.id.text_license)).setText(entry.license);
		((TextView) view.findViewById(R.id.text_modify)).setText(entry.modified);
		return view;
	}
}
