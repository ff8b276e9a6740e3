package com.Bean;

import android.content.Context;

import com.quaviTor.R;

import java.util.List;

/** A cell of R.layout.grid_item per downloaded file, its name in R.id.itemText. */
public class GridMyStoreAdapter extends GridAdapter {

	public GridMyStoreAdapter(Context context) {
		// The list is null until setList is called, and getCount throws before then.
		super(context, null, R.layout.grid_item, R.id.itemText);
	}

	public void setList(List<LoseWeight> list) {
		this.list = list;
	}
}
