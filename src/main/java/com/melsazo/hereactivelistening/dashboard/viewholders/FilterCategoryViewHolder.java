/*
 * Holds a category row's views so an adapter can fill them in without repeated lookups: the image,
 * label, filter count, preview container and "more" area.
 */
package com.melsazo.hereactivelistening.dashboard.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsazo.hereactivelistening.R;

public class FilterCategoryViewHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.filter_category_image)
    public ImageView mFilterCategoryImage;

    @Bind(R.id.category_label)
    public TextView mCategoryLabel;

    @Bind(R.id.filters_count_label)
    public TextView mFiltersCountLabel;

    @Bind(R.id.filter_item_container)
    public LinearLayout mFilterPreviewContainer;

    @Bind(R.id.filter_category_more_button)
    public View mMoreArea;

    /**
     * The fields stay null until ButterKnife.bind runs here, so they can be used as soon as the
     * constructor returns.
     */
    public FilterCategoryViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
