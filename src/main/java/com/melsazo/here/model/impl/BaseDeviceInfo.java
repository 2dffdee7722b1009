package com.melsazo.here.model.impl;

/**
 * What a provider keeps about a known device. Two infos are equal when their ids are.
 */
public abstract class BaseDeviceInfo {

    public abstract String getId();
    public abstract String getName();
    public abstract String getSerialNumber();
    public abstract String getFirmwareVersion();
    public abstract String getHardwareVersion();

    @Override
    public boolean equals(Object o) {
        return o instanceof BaseDeviceInfo && getId().equals(((BaseDeviceInfo) o).getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }
}
