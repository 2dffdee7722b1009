/*
 * Builds a RecyclerView list of top-level filter categories. Each row shows a category image, a
 * filter count, the name with an optional badge, and up to two preview filters. The constructor
 * calls refreshCategories, which groups non-beta filters by category id and keeps only categories
 * that have filters; outside internal builds, only categories with Always visibility are
 * considered. Binding reads that cached map and fills the row's preview container with child views
 * that it inflates or reuses, each caching a presenter and a view holder in view tags. Clicks on
 * the more area go to the category handler; clicks on preview filters go through the presenters to
 * the filter item handler.
 */
package com.melsazo.hereactivelistening.dashboard.data;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsazo.here.model.impl.FilterCategoryImpl;
import com.melsazo.here.model.impl.FilterImpl;
import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.buildconfig.HereBuildConfig;
import com.melsazo.hereactivelistening.dashboard.presenters.FilterItemPresenter;
import com.melsazo.hereactivelistening.dashboard.viewholders.FilterCategoryViewHolder;
import com.melsazo.hereactivelistening.filters.FilterViewHolder;
import com.melsazo.hereactivelistening.hacks.filterimages.FilterImages;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class FilterCategoriesAdapter extends RecyclerView.Adapter<FilterCategoryViewHolder> {

    IAppModel appModel;

    FilterCategoryHandler categoryHandler;
    FilterItemPresenter.FilterItemHandler filterItemHandler;

    List<FilterCategoryImpl> categories;
    /**
     * Filled by refreshCategories for every category it considers, including those with no
     * filters, which are left out of categories; entries are overwritten on refresh but never
     * removed.
     */
    Map<Integer, List<FilterImpl>> filtersByCategoryId = new HashMap<>();

    @Inject
    public FilterCategoriesAdapter(IAppModel appModel, FilterCategoryHandler categoryHandler, FilterItemPresenter.FilterItemHandler filterItemHandler) {
        this.appModel = appModel;

        setCategoryHandler(categoryHandler);
        setFilterItemHandler(filterItemHandler);

        // Runs in the constructor so that categories is non-null and populated before RecyclerView
        // first asks for getItemCount.
        refreshCategories();
    }

    void refreshCategories() {

        List<FilterCategoryImpl> activeCategories = appModel.getTopLevelFilterCategories();
        // A fresh list on each refresh, so positions always reflect the model's latest ordering
        // and visibility.
        categories = new ArrayList<>(activeCategories.size());

        for (FilterCategoryImpl c: activeCategories) {

            // In an internal build every category passes this check; otherwise a category is
            // skipped unless its visibility is Always.
            if (c.getVisibility() != FilterCategoryImpl.FilterCategoryVisibility.Always && !HereBuildConfig.isInternalBuild()) {
                continue;
            }

            List<FilterImpl> filters = getFiltersForCategory(appModel, c);
            if (filters == null) {
                filters = new ArrayList<>(0);
            }

            filtersByCategoryId.put(c.getCategoryId(), filters);

            // No need to show categories without filters.
            if (filters.size() > 0) {
                categories.add(c);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type means a holder is only ever reused at its own
        // position, so the children and tags built up in its preview container stay tied to that
        // one row.
        return position;
    }

    @Override
    public FilterCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_category_item, parent, false);
        return new FilterCategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FilterCategoryViewHolder holder, int position) {
        // Delegates with null payloads, which are passed through unchanged to each preview
        // presenter's bind.
        onBindViewHolder(holder, position, null);
    }

    @Override
    public void onBindViewHolder(final FilterCategoryViewHolder holder, int position, List<Object> payloads) {
        Context context = holder.itemView.getContext();
        final FilterCategoryImpl category = categories.get(position);
        List<FilterImpl> filters = filtersByCategoryId.get(category.getCategoryId());
        if (filters == null) {
            filters = new ArrayList<>(0);
        }

        Picasso.with(context).load(FilterImages.getFilterImageCategory(category.getCategoryId())).into(holder.mFilterCategoryImage);
        // The plural form is chosen by the filter count, and the same count fills the format
        // argument; for example, 3 filters picks the "other" form with 3 inserted.
        holder.mFiltersCountLabel.setText(context.getResources().getQuantityString(R.plurals.filters_count, filters.size(), filters.size()));

        // The listener is replaced on every bind, so it captures this bind's category and holder.
        holder.mMoreArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                categoryHandler.onFilterCategoryMoreClicked(category, holder);
            }
        });

        // Nothing more to bind for categories without filters.
        if (filters.size() == 0) {
            return;
        }

        // With two or fewer filters, every filter already shows in the preview, so the more area
        // is hidden; for example, 2 filters gives 2 previews and no more area.
        if (filters.size() <= 2) {
            holder.mMoreArea.setVisibility(View.GONE);
        }

        SpannableStringBuilder categoryLabelWithBadge = new SpannableStringBuilder(category.getLocalizedName());

        if (!TextUtils.isEmpty(category.getBadge())) {

            SpannableStringBuilder badgeString = new SpannableStringBuilder(category.getBadge());
            // The spans cover the whole badge. Because they are EXCLUSIVE_EXCLUSIVE, text later
            // inserted at either edge is not styled. Appending badgeString carries the spans into
            // the label after a plain space.
            badgeString.setSpan(new StyleSpan(Typeface.BOLD), 0, badgeString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            badgeString.setSpan(new SuperscriptSpan(), 0, badgeString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            badgeString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(holder.itemView.getContext(), R.color.hereRedColor)), 0, badgeString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            badgeString.setSpan(new RelativeSizeSpan(0.75f), 0, badgeString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            categoryLabelWithBadge.append(" ");
            categoryLabelWithBadge.append(badgeString);
        }

        holder.mCategoryLabel.setText(categoryLabelWithBadge);

        List<FilterImpl> previewFilters = selectFiltersForPreview(filters);
        setupPreviewFilters(previewFilters, holder, payloads);
    }

    /**
     * Reads the category holder that setupPreviewFilters stores on each preview item layout; the
     * result is null if the filter holder's itemView has no such tag.
     */
    public FilterCategoryViewHolder getCategoryViewHolderFromFilterViewHolder(final FilterViewHolder holder) {
        return (FilterCategoryViewHolder)holder.itemView.getTag(R.id.filter_category_view_holder_tag);
    }

    protected void setupPreviewFilters(@NonNull final List<FilterImpl> filtersForPreview, final FilterCategoryViewHolder holder, List<Object> payloads) {

        // Add any views in addition to the starting count that the container has.
        for (int i = holder.mFilterPreviewContainer.getChildCount(); i < filtersForPreview.size(); i++) {
            // attachToRoot is true, so each inflated layout becomes a child of the container at
            // once, and getChildCount grows with each pass.
            LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.filter_list_item, holder.mFilterPreviewContainer, true);
        }

        for (int i = 0; i < holder.mFilterPreviewContainer.getChildCount(); i++) {
            View filterItemLayout = holder.mFilterPreviewContainer.getChildAt(i);

            if (i < filtersForPreview.size()) {
                filterItemLayout.setVisibility(View.VISIBLE);

                FilterItemPresenter presenter = getOrCreatePresenter(filterItemLayout, filtersForPreview.get(i));
                FilterViewHolder filterViewHolder = getOrCreateViewHolder(filterItemLayout);
                // Set on every bind so the tag points at the category holder that currently owns
                // this preview view.
                filterItemLayout.setTag(R.id.filter_category_view_holder_tag, holder);
                presenter.bind(filterViewHolder, payloads);
            } else {
                filterItemLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The first call creates a presenter with the adapter's current filterItemHandler and caches
     * it on the view. Later calls only swap the filter, so the presenter keeps the handler it was
     * created with.
     */
    private FilterItemPresenter getOrCreatePresenter(View filterItemLayout, FilterImpl filter) {
        FilterItemPresenter presenter = (FilterItemPresenter)filterItemLayout.getTag(R.id.filter_presenter_tag);
        if (presenter == null) {
            presenter = new FilterItemPresenter(filter, filterItemHandler);
            filterItemLayout.setTag(R.id.filter_presenter_tag, presenter);
        } else {
            presenter.setFilter(filter);
        }

        return presenter;
    }

    private FilterViewHolder getOrCreateViewHolder(View filterItemLayout) {
        FilterViewHolder viewHolder = (FilterViewHolder)filterItemLayout.getTag(R.id.filter_view_holder_tag);
        if (viewHolder == null) {
            viewHolder = new FilterViewHolder(filterItemLayout);
            filterItemLayout.setTag(R.id.filter_view_holder_tag, viewHolder);
        }

        return viewHolder;
    }

    protected List<FilterImpl> selectFiltersForPreview(@NonNull List<FilterImpl> filters) {
        // Sorts a copy so the list held in filtersByCategoryId keeps its model order.
        List<FilterImpl> allFilters = new ArrayList<>(filters);
        List<FilterImpl> selectedFilters = new ArrayList<>(2);

        // String.compareTo orders by UTF-16 code units, so it is case-sensitive and not
        // locale-aware; for example, "Zoo" sorts before "apple" because 'Z' (0x5A) is below 'a'
        // (0x61).
        Collections.sort(allFilters, new Comparator<FilterImpl>() {
            @Override
            public int compare(FilterImpl filter1, FilterImpl filter2) {
                return compareByLocalizedName(filter1, filter2);
            }

            public int compareByLocalizedName(FilterImpl filter1, FilterImpl filter2) {
                return filter1.getLocalizedName().compareTo(filter2.getLocalizedName());
            }
        });

        // Takes the first two names in sorted order, or fewer if the list is shorter; an empty
        // input gives an empty list.
        for (FilterImpl f: allFilters) {
            selectedFilters.add(f);

            if (selectedFilters.size() == 2) {
                break;
            }
        }

        return selectedFilters;
    }

    private List<FilterImpl> getFiltersForCategory(IAppModel appModel, FilterCategoryImpl c) {
        ArrayList<FilterImpl> result = new ArrayList<>();
        int categoryId =  c.getCategoryId();

        List<FilterImpl> filters = appModel.getFilters();
        for (FilterImpl f: filters) {
            // The null check comes first because the comparison with the int categoryId unboxes
            // the id. Beta filters are excluded here, so they count neither toward the preview nor
            // toward the count. The whole filter list is scanned once per category.
            if (f.getCategoryId() != null && f.getCategoryId() == categoryId && !f.isBeta()) {
                result.add(f);
            }
        }

        return result;
    }

    private void setCategoryHandler(FilterCategoryHandler categoryHandler) {
        // A null handler is swapped for the no-op instance, so click code can call categoryHandler
        // without a null check.
        this.categoryHandler = (categoryHandler == null) ?  FilterCategoryHandler.sNullHandler : categoryHandler;
    }

    private void setFilterItemHandler(FilterItemPresenter.FilterItemHandler filterItemHandler) {
        this.filterItemHandler = (filterItemHandler == null) ?  FilterItemPresenter.FilterItemHandler.sNullHandler : filterItemHandler;
    }

    /**
     * Linear search over the visible categories only, so hidden or empty categories return -1; a
     * null name never matches, because equals(null) is false.
     */
    public int positionForCategoryWithName(String categoryName) {
        int position = 0;
        for (FilterCategoryImpl category : categories) {
            if (category.getInternalName().equals(categoryName)) {
                return position;
            }
            ++position;
        }
        return -1;
    }

    public interface FilterCategoryHandler {

        /**
         * A no-op handler used when none is supplied.
         */
        FilterCategoryHandler sNullHandler = new FilterCategoryHandler() {
            @Override
            public void onFilterCategoryMoreClicked(FilterCategoryImpl category, FilterCategoryViewHolder holder) {

            }
        };

        void onFilterCategoryMoreClicked(FilterCategoryImpl category, FilterCategoryViewHolder holder);
    }
}
