package com.melsazo.here.model.impl;

import com.melsazo.here.model.ble.BleUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.UUID;

/**
 * A characteristic of a service, named by its type, as listed under the service's "attrs".
 */
public class Attribute {

  @Expose
  @SerializedName("type")
  String mType;
  @Expose
  @SerializedName("uuid")
  String mRawUUID;

  /**
   * Worked out on first use from mRawUUID, which may be short or 128-bit.
   */
  private UUID mUuid;

  public String getType() {
    return mType;
  }

  public UUID getUuid() {
    if (mUuid == null) {
      mUuid = BleUtils.getUuidFromString(mRawUUID);
    }
    return mUuid;
  }
}
