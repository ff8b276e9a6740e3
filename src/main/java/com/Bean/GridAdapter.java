/*
 * Turns a list of LoseWeight entries into views for an AdapterView, one inflated view per entry
 * whose text view shows the entry's name. The public constructor fixes the layout and text id; the
 * protected one lets a subclass choose both, and the protected list lets a subclass swap the data
 * after construction.
 */
package com.Bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaviTor.R;

import java.util.List;

/** A row of R.layout.main_item per entry, its name in R.id.Name_text. */
public class GridAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Read on every getCount, getItem and getView call, so it must be non-null before the adapter
	 * is asked for its count.
	 */
	protected List<LoseWeight> list;
	private int layout;
	private int textId;

	public GridAdapter(Context context, List<LoseWeight> list) {
		this(context, list, R.layout.main_item, R.id.Name_text);
	}

	protected GridAdapter(Context context, List<LoseWeight> list, int layout, int textId) {
		this.context = context;
		this.list = list;
		this.layout = layout;
		this.textId = textId;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The position doubles as the id, so an id follows the slot and not the entry if the list
	 * changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when the framework has no recycled view to reuse; attachToRoot is false
		// because the AdapterView adds the returned view itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		((TextView) convertView.findViewById(textId)).setText(list.get(position).getName());
		return convertView;
	}
}
