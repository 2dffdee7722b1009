/*
 * Fills a RecyclerView with a list of devices, one inflated row per device, showing each device's
 * name and whether it is the active or demo device or is connecting. Rows get their views through
 * DeviceViewHolder, whose constructor binds them with ButterKnife. Tapping a row reports the
 * device id to the optional OnItemClickedListener. Tapping the info view opens DeviceInfoActivity
 * for that device.
 */
package com.melsazo.hereactivelistening.settings.devices;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsazo.here.ContextProvider;
import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.here.model.interfaces.IDevice;
import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.settings.DeviceInfoActivity;

import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {

    /**
     * Kept by reference, not copied: changes the caller makes to this list show up only after the
     * adapter is notified.
     */
    private final List<IDevice> devices;
    private final IAppModel appModel;

    private final OnItemClickedListener itemClickedListener;

    public DeviceAdapter(@NonNull List<IDevice> devices, OnItemClickedListener itemClickedListener) {
        this.devices = devices;
        // The app model is fetched once here and then queried on every bind for the connected and
        // connecting state.
        this.appModel = ContextProvider.getModelComponent().getAppModel();
        this.itemClickedListener = itemClickedListener;
    }
    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but with attachToRoot false gives the row the parent's layout
        // params, while RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_list_item, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        final IDevice device = devices.get(position);
        boolean isConnected = device.equals(appModel.getActiveOrDemoDevice());
        final boolean deviceConnecting = appModel.isDeviceConnecting(device.getId());
        // A connecting device also shows the indicator, with the connection animation set on it;
        // for example, a device that is not the active one but is connecting still gets a visible,
        // animated indicator.
        if(deviceConnecting) {
            isConnected = true;
            Animation a = AnimationUtils.loadAnimation(holder.itemView.getContext(), R.anim.anim_connection_indicator);
            holder.mDeviceConnectedIndicator.setAnimation(a);
        } else {
            // Holders are reused across positions, so an animation left over from a previous
            // connecting device must be cleared here.
            holder.mDeviceConnectedIndicator.clearAnimation();
        }
        // INVISIBLE rather than GONE keeps the indicator's space, so names stay aligned across
        // rows.
        holder.mDeviceConnectedIndicator.setVisibility(isConnected ? View.VISIBLE : View.INVISIBLE);
        holder.mDeviceName.setText(device.getName());
        // Both listeners are set again on each bind because the holder may now show a different
        // device; each anonymous class captures this bind's device.
        holder.mMoreInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getContext().startActivity(DeviceInfoActivity.getNavigationIntent(v.getContext(),device.getId()));
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; row taps are then ignored.
                if(itemClickedListener != null) {
                    itemClickedListener.onItemClicked(device.getId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.device_list_item_connected_indicator)
        View mDeviceConnectedIndicator;
        @Bind(R.id.device_list_item_name)
        TextView mDeviceName;
        @Bind(R.id.device_list_item_info)
        View mMoreInfoView;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }
    }

    public interface OnItemClickedListener {
        public void onItemClicked(String deviceId);
    }
}
