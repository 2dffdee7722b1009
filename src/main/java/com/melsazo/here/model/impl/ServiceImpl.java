/*
 * Describes one service read from JSON by Gson: the type, attrs, enabled and uuid keys map onto
 * the @Expose fields. The string and UUID forms of the uuid are derived lazily from the raw value
 * through BleUtils and then cached.
 */
package com.melsazo.here.model.impl;

import com.melsazo.here.model.ble.BleUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Represents the service of a product.
 */
public class ServiceImpl {

  //OTA service type
  public static final String OTA_PRIMARY_SERVICE_TYPE = "otaPrimaryService";
  public static final String OTA_TYPE = "ota";
  public static final String ADVERTISEMENT_TYPE = "advertisement";

  @Expose @SerializedName("type")
  String mType;
  @Expose
  @SerializedName("attrs")
  List<Attribute> mAttributes;
  @Expose
  @SerializedName("enabled")
  boolean mIsEnabled;
  @Expose
  @SerializedName("uuid")
  String mRawUUID;

  /**
   * Service UUID string
   */
  private String mUuidString;
  private UUID mUuid;

  public String getType() {
    return mType;
  }

  public ServiceImpl() {

  }

  /**
   * Converts mRawUUID on the first call and caches the result, so later changes to mRawUUID are
   * not reflected here.
   */
  public String getUuidString() {
    if (mUuidString == null) {
      mUuidString = BleUtils.getFullUuidString(mRawUUID);
    }
    return mUuidString;
  }

  /**
   * Built from getUuidString, so the first call fills both cached fields.
   */
  public UUID getUuid() {
    if (mUuid == null) {
      mUuid = BleUtils.getUuidFromString(getUuidString());
    }
    return mUuid;
  }

  public boolean isEnabled() {
    return mIsEnabled;
  }

  /**
   * Returns the first attribute whose type equals the argument, or null when none matches; the
   * attrs list must have been deserialized.
   */
  public Attribute getAttribute(String attributeType) {
    Attribute matchingAttribute = null;
    Iterator<Attribute> iterator = mAttributes.iterator();
    while (iterator.hasNext()) {
      Attribute attribute = iterator.next();
      if (attribute.getType().equals(attributeType)) {
        matchingAttribute = attribute;
        break;
      }
    }
    return matchingAttribute;
  }


  public List<Attribute> getAttributes() {
    return mAttributes;
  }

}
