/*
 * Holds one filter row's animated widget and name label for the filters list.
 */
package com.melsazo.hereactivelistening.filters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.widgets.FilterAnimWidget;

public class FilterViewHolder extends RecyclerView.ViewHolder {

	@Bind(R.id.filter_widget)
	public FilterAnimWidget mFilterAnimWidget;

	@Bind(R.id.filter_name)
	public TextView mNameTextView;

	public FilterViewHolder(View itemView) {
		super(itemView);
		// Fills both fields from itemView before the holder is used.
		ButterKnife.bind(this, itemView);
	}
}
