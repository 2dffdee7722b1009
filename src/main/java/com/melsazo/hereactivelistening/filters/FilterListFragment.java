/*
 * Lists the filters of one category under a collapsing toolbar with a backdrop image, and toggles
 * a filter on the active or demo device when it is tapped. newInstance stores the category id,
 * onCreate resolves it to a category and builds the adapter, onStart and onStop start and stop the
 * adapter, and onViewCreated wires up the toolbar, the list and the shared-element and window
 * transitions. Bus events and clicks redraw adapter rows. The transitionEnded flag is set in
 * onSharedElementEnd and read in onMapSharedElements, so pruning of shared elements only starts
 * after the enter transition has finished.
 */
package com.melsazo.hereactivelistening.filters;

import android.animation.Animator;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.transition.Transition;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;

import com.melsazo.here.model.events.DeviceEvents;
import com.melsazo.here.model.impl.FilterCategoryImpl;
import com.melsazo.here.model.impl.FilterImpl;
import com.melsazo.here.model.interfaces.DeviceUtils;
import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.here.model.interfaces.IDevice;
import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.analytics.IAnalyticsEngine;
import com.melsazo.hereactivelistening.dashboard.presenters.FilterItemPresenter;
import com.melsazo.hereactivelistening.hacks.filterimages.FilterImages;
import com.melsazo.hereactivelistening.hacks.sharedelements.LeakFreeSupportSharedElementCallback;
import com.melsazo.hereactivelistening.infra.BaseFragment;
import com.melsazo.hereactivelistening.infra.ContentView;
import com.melsazo.hereactivelistening.infra.HereCollapsingToolbarLayout;
import com.melsazo.hereactivelistening.toasts.ToastStateManager;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@ContentView(R.layout.fragment_filter_list)
public class FilterListFragment extends BaseFragment
		implements FilterItemPresenter.FilterItemHandler {
	/**
	 * The id goes into the arguments Bundle, which the framework restores together with the
	 * fragment, so onCreate can read it after recreation too.
	 */
	public static FilterListFragment newInstance(int categoryId) {
		FilterListFragment f = new FilterListFragment();
		final Bundle args = new Bundle();
		args.putInt(ARG_CATEGORY_ID, categoryId);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection comes first because the next lines read the app model, and the adapter also
		// needs the bus.
		getAppGraphComponent().inject(FilterListFragment.this);

		// getInt gives 0 if the key is absent.
		int categoryId = getArguments().getInt(ARG_CATEGORY_ID);
		category = findFilterCategory(categoryId);
		adapter = new FiltersAdapter(getAppModel(), getBus(), this, categoryId);
	}

	/**
	 * A linear search in which the first category with a matching id wins; if no id matches, the
	 * method returns null.
	 */
	FilterCategoryImpl findFilterCategory(int categoryId) {
		FilterCategoryImpl category = null;
		for (FilterCategoryImpl c : getAppModel().getFilterCategories()) {
			if (categoryId == c.getCategoryId()) {
				category = c;
				break;
			}
		}
		return category;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with adapter.onStop in onStop, so the adapter is only active while the fragment
		// is started.
		adapter.onStart();

		// The map holds exactly one entry, the category's internal name, which goes with the
		// screen-view event.
		Map<String, String> moreFilters = new HashMap<>(1);
		moreFilters.put("filters_tab_name", category.getInternalName());
		getHereAnalyticsEngine().navigatedTo(IAnalyticsEngine.Screen.FiltersTab, null, moreFilters);
	}

	@Override
	public void onStop() {
		super.onStop();
		adapter.onStop();
	}

	@Override
	public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		getToastViewManager().setToastsToIgnore(ToastStateManager.ToastType.FilterEnabled);
		getToastViewManager().setToastView(getChildFragmentManager(), R.id.toast_area);

		Picasso.with(v.getContext())
				.load(FilterImages.getFilterImageCategory(category.getCategoryId()))
				.into(mBackdropImage);

		// Transition names for the view above the image and for the backdrop; the enter callback
		// below matches on the same constants.
		ViewCompat.setTransitionName(mTransitionAbove, TRANSITION_NAME_ABOVE);
		ViewCompat.setTransitionName(mBackdropImage, TRANSITION_NAME_IMAGE);

		AppCompatActivity ac = (AppCompatActivity) getActivity();
		// Once the toolbar is set as the support action bar, getSupportActionBar returns a bar for
		// it, which is then given the up arrow and the localized category name.
		ac.setSupportActionBar(mToolbar);

		ActionBar actionBar = ac.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(category.getLocalizedName());

		RecyclerView.LayoutManager layoutManager =
				new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setAdapter(adapter);
		// Returning true lets DefaultItemAnimator animate a notifyItemChanged (as in
		// onFilterClick) on the same holder instead of cross-fading to a new one.
		mRecyclerView.setItemAnimator(new DefaultItemAnimator() {
			@Override
			public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
				return true;
			}
		});

		// Below Lollipop both title colors are set to white here.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			mCollapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE);
			mCollapsingToolbarLayout.setExpandedTitleColor(Color.WHITE);
		}

		// The toolbar's navigation (up) icon acts like the system back button.
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onToolbarBackClicked();
			}
		});

		// Adjusts the shared elements of this activity's transitions: the view above the image
		// copies the snapshot's background at the start, takes on the snapshot's height at the
		// end, and after the enter has finished, list rows not fully on screen are dropped from
		// the mapping.
		ActivityCompat.setEnterSharedElementCallback(getActivity(),
				new LeakFreeSupportSharedElementCallback() {
					@Override
					public void onSharedElementStart(List<String> sharedElementNames,
													 List<View> sharedElements,
													 List<View> sharedElementSnapshots) {
						super.onSharedElementStart(sharedElementNames, sharedElements, sharedElementSnapshots);
						// indexOf gives -1 when this transition does not share the view above the
						// image. Otherwise the live view takes the snapshot's background; with a
						// null snapshot, as in onSharedElementEnd, it keeps its own.
						int idx = sharedElementNames.indexOf(TRANSITION_NAME_ABOVE);
						if (idx != -1 && sharedElementSnapshots.get(idx) != null) {
							sharedElements.get(idx).setBackground(sharedElementSnapshots.get(idx).getBackground());
						}
					}

					@Override
					public void onSharedElementEnd(List<String> sharedElementNames,
												   List<View> sharedElements,
												   List<View> sharedElementSnapshots) {
						super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);

						int idx = sharedElementNames.indexOf(TRANSITION_NAME_ABOVE);
						if (idx != -1) {
							// With a snapshot 120 px high, the live view gets a height of 120 and
							// a translationY of -120, so it sits fully above its laid-out top.
							final View snapshot = sharedElementSnapshots.get(idx);
							if(snapshot != null) {
								int height = snapshot.getHeight();
								sharedElements.get(idx).getLayoutParams().height = height;
								sharedElements.get(idx).setTranslationY(-height);
							}
						}

						// From now on, onMapSharedElements may prune the shared elements.
						transitionEnded = true;
					}

					@Override
					public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
						super.onMapSharedElements(names, sharedElements);

						// Pruning applies only after the enter transition has ended and while the
						// collapsing toolbar shows its scrim.
						if (transitionEnded && mCollapsingToolbarLayout.isScrimShown()) {
							LinearLayoutManager lm = (LinearLayoutManager) mRecyclerView.getLayoutManager();
							// A copy, since rows are removed from the map inside the loop.
							for (View v : new ArrayList<>(sharedElements.values())) {
								// Only direct children of the list are rows, and getPosition needs
								// such a child. With rows 3 to 7 fully visible, a row at position
								// 2 or 8 is removed from the map, while one at position 5 stays.
								if (v != null && mRecyclerView.equals(v.getParent())) {
									final int pos = lm.getPosition(v);
									if (pos < lm.findFirstCompletelyVisibleItemPosition()
											|| pos > lm.findLastCompletelyVisibleItemPosition()) {
										sharedElements.remove(ViewCompat.getTransitionName(v));
									}
								}
							}

							// While the scrim is shown, the header's two shared elements are
							// removed from the map as well.
							sharedElements.remove(TRANSITION_NAME_ABOVE);
							sharedElements.remove(TRANSITION_NAME_IMAGE);
						}
					}
				});

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			// block all touches on the list until the enter transition has ended
			final RecyclerView.OnItemTouchListener disableTouchListener = new RecyclerView.OnItemTouchListener() {
				@Override
				public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
					// Intercepting every event keeps it from reaching the rows, and onTouchEvent
					// then ignores it.
					return true;
				}

				@Override
				public void onTouchEvent(RecyclerView rv, MotionEvent e) {
				}

				@Override
				public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
				}
			};

			mRecyclerView.addOnItemTouchListener(disableTouchListener);
			getActivity().getWindow().getEnterTransition().addListener(new Transition.TransitionListener() {
				@Override
				public void onTransitionStart(Transition transition) {
					// The copy takes the backdrop's drawable and scale type while it stays hidden,
					// so it matches the backdrop when it is shown later.
					mDummyBackdrop.setVisibility(View.INVISIBLE);
					mDummyBackdrop.setImageDrawable(mBackdropImage.getDrawable());
					mDummyBackdrop.setScaleType(mBackdropImage.getScaleType());
				}

				@Override
				public void onTransitionEnd(Transition transition) {
					// Kept in a final local so the animator listener below can use it.
					final ImageView dummyBackdrop = mDummyBackdrop;
					// Touches reach the list again once the enter transition has ended.
					mRecyclerView.removeOnItemTouchListener(disableTouchListener);
					// The copy appears at full opacity over the backdrop, fades to alpha 0, and is
					// then set to GONE when the animation ends.
					dummyBackdrop.setVisibility(View.VISIBLE);
					dummyBackdrop.animate()
							.alpha(0)
							.setListener(new Animator.AnimatorListener() {
								@Override
								public void onAnimationStart(Animator animation) {
								}

								@Override
								public void onAnimationEnd(Animator animation) {
									dummyBackdrop.setVisibility(View.GONE);
								}

								@Override
								public void onAnimationCancel(Animator animation) {
								}

								@Override
								public void onAnimationRepeat(Animator animation) {
								}
							});
				}

				@Override
				public void onTransitionCancel(Transition transition) {
				}

				@Override
				public void onTransitionPause(Transition transition) {
				}

				@Override
				public void onTransitionResume(Transition transition) {
				}
			});
		}
	}

	/**
	 * Subscribed to active-device changes, but does nothing with them.
	 */
	@Subscribe
	public void onDeviceActivityEvent(IAppModel.ActiveDeviceChangedEvent event) {
	}

	@Subscribe
	public void onActiveFiltersChanged(DeviceEvents.FiltersUpdatedEvent event) {
		// Any filter update redraws every row, not only the rows that changed.
		adapter.notifyDataSetChanged();
	}

	/**
	 * The event args tag the EQ and effect changes as coming from a filter, and the filter change
	 * as manual. Tapping an active filter disables the filters and reloads the EQ. Tapping any
	 * other filter first logs that one previously active filter was turned off, then toggles the
	 * tapped filter and redraws its row.
	 */
	@Override
	public void onFilterClick(FilterImpl filter, FilterViewHolder holder) {
		IDevice device = getAppModel().getActiveOrDemoDevice();

		DeviceEvents.EventArgs args = DeviceEvents.EventArgs.with(IAnalyticsEngine.EqChangedReason.class, IAnalyticsEngine.EqChangedReason.Filter)
				.put(IAnalyticsEngine.EffectChangedReason.class, IAnalyticsEngine.EffectChangedReason.Filter)
				.put(IAnalyticsEngine.FilterChangedReason.class, IAnalyticsEngine.FilterChangedReason.Manual);

		if (isFilterActive(filter)) {
			DeviceUtils.disableFiltersAndReloadEq(device, args);
		} else {
			Set<FilterImpl> activeFilters = device.getActiveFilters();
			// Only the first filter the set's iterator returns is logged as replaced.
			if (activeFilters.size() > 0) {
				// If the user selects another filter, log the deactivation of the current selected filter
				FilterImpl previousFilter = activeFilters.iterator().next();
				getHereAnalyticsEngine().setFilter(previousFilter, IAnalyticsEngine.FilterChangedReason.OtherFilterSelected, false);
			}
			DeviceUtils.toggleFilter(device, filter, args);
			adapter.notifyItemChanged(holder.getAdapterPosition());
		}

		// refresh the item views of the active filters
		Set<FilterImpl> activeFilters = getAppModel().getActiveOrDemoDevice().getActiveFilters();
		// The active set is read again after the change, so these rows show the new state.
		for (FilterImpl f: activeFilters) {
			adapter.updateFilterItemView(f);
		}
	}

	@Override
	public boolean isFilterActive(FilterImpl filter) {
		// Reads the state from the device on every call, so rows always reflect the current active
		// or demo device.
		return getAppModel().getActiveOrDemoDevice().isFilterActive(filter);
	}

	public void onToolbarBackClicked() {
		// The same back handling as the system back button, including any return transition.
		getActivity().onBackPressed();
	}

	private static final String ARG_CATEGORY_ID = "ARG_CATEGORY_ID";

	/**
	 * The names are prefixed with the class's simple name, giving for example
	 * "FilterListFragment:trans_above".
	 */
	public static final String TRANSITION_NAME_ABOVE = FilterListFragment.class.getSimpleName() + ":trans_above";
	public static final String TRANSITION_NAME_IMAGE = FilterListFragment.class.getSimpleName() + ":trans_image";

	FiltersAdapter adapter;
	FilterCategoryImpl category;
	/**
	 * False until the first onSharedElementEnd, so nothing is pruned before then.
	 */
	boolean transitionEnded;

	/**
	 * These fields are filled by FilterListFragment$$ViewBinder and are cleared again by its
	 * unbind.
	 */
	@Bind(R.id.transition_above)
	View mTransitionAbove;

	@Bind(R.id.recycler_view)
	RecyclerView mRecyclerView;

	@Bind(R.id.toolbar)
	Toolbar mToolbar;

	@Bind(R.id.collapsing_toolbar)
	HereCollapsingToolbarLayout mCollapsingToolbarLayout;

	@Bind(R.id.backdrop)
	ImageView mBackdropImage;

	@Bind(R.id.dummyBackdrop)
	ImageView mDummyBackdrop;
}
