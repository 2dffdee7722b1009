/*
 * Hosts a single FilterListFragment for the category id passed in its intent, and delays the
 * window's enter transition until the first frame is about to draw.
 */
package com.melsazo.hereactivelistening.filters;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.melsazo.here.model.impl.FilterCategoryImpl;
import com.melsazo.hereactivelistening.infra.BaseActivity;

public class FilterListActivity extends BaseActivity {
	@Override
	public void onCreateEx(Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);

		// The check is strictly greater than LOLLIPOP, so API 21 itself skips postponing;
		// FilterListFragment uses the same check for its own transition handling.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			postponeEnterTransition();
			final View decor = getWindow().getDecorView();

			decor.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@TargetApi(Build.VERSION_CODES.LOLLIPOP)
				@Override
				public boolean onPreDraw() {
					// The listener removes itself, so the postponed transition is started once, at
					// the first pre-draw only.
					decor.getViewTreeObserver().removeOnPreDrawListener(this);
					FilterListActivity.this.startPostponedEnterTransition();
					return true;
				}
			});
		}

		// When the state is restored, the fragment manager brings back the earlier fragment, so a
		// new one is only added on a fresh start.
		if (savedInstanceState == null) {
			// Without the extra the id is -1, which FilterListFragment then looks up like any
			// other id.
			int categoryId = getIntent().getIntExtra(FilterListActivity.FILTER_CATEGORY_EXTRA, -1);

			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, FilterListFragment.newInstance(categoryId))
					.commit();
			// Runs the commit at once instead of queuing it on the main thread.
			getSupportFragmentManager().executePendingTransactions();
		}
	}

	/**
	 * The intent carries only the category id, and onCreateEx reads it back under the same key.
	 */
	public static Intent getNavigationIntent(final Context context, final FilterCategoryImpl category) {
		Intent intent = new Intent(context, FilterListActivity.class);
		intent.putExtra(FILTER_CATEGORY_EXTRA, category.getCategoryId());
		return intent;
	}

	private static final String FILTER_CATEGORY_EXTRA = "FILTER_CATEGORY_EXTRA";
}
