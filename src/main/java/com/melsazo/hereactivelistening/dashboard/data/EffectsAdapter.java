/*
 * Supplies a RecyclerView with the visible effects of the active or demo device. Each item is
 * drawn as an EffectListItem. The list is rebuilt on each ActiveDeviceChangedEvent, so it stays
 * empty until the first such event arrives while the adapter is registered on the bus between
 * onStart and onStop. Activation state, click handling and the concurrent-effect limit all come
 * from a pluggable EffectItemHandler.
 */
package com.melsazo.hereactivelistening.dashboard.data;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsazo.here.model.impl.EffectImpl;
import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.widgets.EffectListItem;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class EffectsAdapter extends RecyclerView.Adapter<EffectsAdapter.EffectViewHolder> {

  List<EffectImpl> effects;
  IAppModel appModel;
  Bus bus;
  EffectItemHandler itemHandler;

  @Inject
  public EffectsAdapter(IAppModel appModel, Bus bus) {
    this.appModel = appModel;
    this.bus = bus;
    // The no-op handler lets onBindViewHolder call itemHandler without null checks.
    this.itemHandler = EffectItemHandler.sNullHandler;

    this.effects = new ArrayList<EffectImpl>();
    // Stable ids come from getEffectId, so the effects in the list need distinct ids.
    this.setHasStableIds(true);
  }

  /**
   * Subscribes onDeviceUpdated. onStart and onStop must be paired, because Otto rejects
   * registering twice or unregistering an object that is not registered.
   */
  public void onStart() {
    bus.register(this);
  }

  public void onStop() {
    bus.unregister(this);
  }

  @Subscribe
  public void onDeviceUpdated(IAppModel.ActiveDeviceChangedEvent event) {
    // Invisible effects are filtered out, so list positions do not match positions in
    // getSupportedEffects.
    effects.clear();
    for (EffectImpl effect : appModel.getActiveOrDemoDevice().getSupportedEffects()) {
      if (effect.isVisible()) {
        effects.add(effect);
      }
    }

    notifyDataSetChanged();
  }

  @Override
  public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    Context context = parent.getContext();
    LayoutInflater inflater = LayoutInflater.from(context);
    View view = inflater.inflate(R.layout.effect_list_item, parent, false);
    return new EffectViewHolder(view);
  }

  @Override
  public void onBindViewHolder(EffectViewHolder holder, final int position) {

    final EffectImpl effect = effects.get(position);

    EffectListItem view = holder.getItem();
    final int maxConcurrentActivatedEffects = itemHandler.getMaxConcurrentActivatedEffects();
    final int activeEffectsCounter = itemHandler.getNumActiveEffects();
    final boolean effectIsActive = itemHandler.isEffectActivated(effect);

    final View.OnClickListener listener = new View.OnClickListener() {
      @Override public void onClick(final View v) {
        itemHandler.onEffectClick(effect);
      }
    };

    view.setActivated(effectIsActive);
    // An item can be tapped if it is active or the active count is not equal to the limit. With a
    // limit of 2 and 2 active effects, only the active items respond. With the default handler, 0
    // equals 0, so every item is disabled.
    view.setEnabled(effectIsActive || (activeEffectsCounter != maxConcurrentActivatedEffects));
    view.setClickable(effectIsActive || (activeEffectsCounter != maxConcurrentActivatedEffects));
    view.setOnClickListener(listener);
    view.setIconText(effect.getIcon());
    view.setLabelText(effect.getLocalizedName());
  }

  @Override
  public int getItemCount() {
    return effects.size();
  }

  @Override
  public long getItemId(final int position) {
    return effects.get(position).getEffectId();
  }

  /**
   * Passing null restores the no-op handler.
   */
  public void setEffectItemHandler(final EffectItemHandler itemHandler) {
    this.itemHandler = (itemHandler == null) ? EffectItemHandler.sNullHandler : itemHandler;
  }

  /**
   * Refreshes only the first item equal to effect, and does nothing if no item matches.
   */
  public void updateEffectItemView(final EffectImpl effect) {
    int i = 0;
    for (i = 0; i < effects.size(); i++) {
      if (effects.get(i).equals(effect)) {
        notifyItemChanged(i);
        break;
      }
    }
  }

  static class EffectViewHolder extends RecyclerView.ViewHolder {
    EffectListItem item;

    public EffectViewHolder(View itemView) {
      super(itemView);
      this.item = (EffectListItem) itemView;
    }

    public EffectListItem getItem() {
      return item;
    }
  }

  public interface EffectItemHandler {

    void onEffectClick(EffectImpl effect);

    boolean isEffectActivated(EffectImpl effect);

    int getMaxConcurrentActivatedEffects();

    int getNumActiveEffects();

    /**
     * Interface fields are implicitly public static final, so this single shared instance is the
     * adapter's default.
     */
    final EffectItemHandler sNullHandler = new EffectItemHandler() {
      @Override public void onEffectClick(final EffectImpl effect) {
      }

      @Override public boolean isEffectActivated(final EffectImpl effect) {
        return false;
      }

      @Override public int getMaxConcurrentActivatedEffects() {
        return 0;
      }

      @Override public int getNumActiveEffects() {
        return 0;
      }
    };

  }
}
