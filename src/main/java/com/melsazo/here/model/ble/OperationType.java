/*
 * Lists the kinds of BLE operation, each tagged with a service-type string, an attribute-type
 * string and whether queued duplicates collapse. Descriptor kinds are built from a parent kind:
 * they copy its service and attribute strings and add a descriptor UUID parsed by BleUtils, which
 * is what isDescriptor tests. Several kinds share the same strings, e.g. MicGain and Reset both
 * use doppler/DEBUG, so the strings alone do not identify a kind.
 */
package com.melsazo.here.model.ble;

import java.util.UUID;

// basic operations types with attached properties
public enum OperationType {


    //-------------------
    //  Device Info
    //-------------------
    FwRev( "device_info", "FwRev", true ),
    SrlNum( "device_info", "SrlNum", true ),
    HwRev( "device_info", "HwVer", true ),
    SwRev( "device_info", "SwRev", true ),
    MnfName( "device_info", "MnfName", true ),


    //-------------
    //  Doppler Service
    //-------------
    Volume( "doppler", "VOLUME", true ),
    MicGain( "doppler", "DEBUG", true ),
    SpeakerEq( "doppler", "DEBUG", true ),
    MicEq( "doppler", "DEBUG", true ),
    PgaBoost( "doppler", "DEBUG", true ),
    TxPowerLevel( "doppler", "DEBUG", true ),

    Effects( "doppler", "EFFECTS", false ),
    EqParams( "doppler", "EQ", true ),

    Gpp( "doppler", "DEBUG", false ),
    OnOff( "doppler", "ONOFF", false ),
    Reset( "doppler", "DEBUG", false ),
    Battery( "battery", "BATTERY", true ),

    PreUpgrade( "doppler", "PREUPG", false ),

    //-------------
    //  Doppler OTA Service
    //-------------
    OtaReadMemoryMap( "otaPrimaryService", "READ_MEMORY_MAP_ATTR", false ),
    OtaNotifyNewImageAvailable( "otaPrimaryService", "NOTIFY_NEW_IMAGE_AVAILABLE_ATTR", false ),
    OtaFwPayloadAck( "otaPrimaryService", "FIRMWARE_PAYLOAD_ACK_ATTR", false ),
    /**
     * A descriptor kind must be declared after its parent, because constants are built in order; a
     * reference to a later constant would still be null here and fail in the descriptor
     * constructor.
     */
    OtaFwPayloadAckDescriptor( OtaFwPayloadAck, "2902", false ),
    OtaFwPayload( "otaPrimaryService", "FIRMWARE_PAYLOAD_ATTR", false ),
    OtaFirmwareReboot( "otaPrimaryService", "FIRMWARE_REBOOT_ATTR", false ),

    //-----------------
    //  Descriptors
    //-----------------
    GppDescriptor( Gpp, "2902", false ),
    BatteryDescriptor( OperationType.Battery, "2902", false ),
    OnOffDescriptor( OperationType.OnOff, "2902", false ),


    // Groups
    BypassOpGroup( "", "", true ),
    FilterOpGroup( "", "", true ),
    HighSplOpGroup( "", "", true ),
    EqOpGroup( "", "", true ),
    EqBand0( "", "", true ),
    EqBand1( "", "", true ),
    EqBand2( "", "", true ),
    EqBand3( "", "", true ),
    EqBand4( "", "", true ),

    OtaBurstGroup( "", "", false );



    final String mServiceType;
    final String mAttrType;
    final UUID mDescriptorId;
    /**
     * Set only by the descriptor constructor and null for every other kind.
     */
    final OperationType mDescriptorParentCharacteristic; // only if descriptor
    /** If this operation can be added into the queue multiple times then only the last one will be kept there */
    final boolean mCollapseQueuedOperations;


    OperationType( String serviceType, String attrType, boolean collapseQueuedOperations ) {
        mServiceType = serviceType;
        mAttrType = attrType;
        mDescriptorId = null;
        mCollapseQueuedOperations = collapseQueuedOperations;
        mDescriptorParentCharacteristic = null;
    }


    OperationType( OperationType descriptorParentCharacteristic, String descriptorId, boolean collapseQueuedOperations ) {
        // Copying the parent's strings makes a descriptor resolve to the same service and
        // attribute as its characteristic.
        mServiceType = descriptorParentCharacteristic.mServiceType;
        mAttrType = descriptorParentCharacteristic.mAttrType;
        mDescriptorId = BleUtils.getUuidFromString( descriptorId );
        mDescriptorParentCharacteristic = descriptorParentCharacteristic;
        mCollapseQueuedOperations = collapseQueuedOperations;
    }


    @Override public String toString() {
        // Descriptor kinds append their UUID, e.g. GppDescriptor prints as GppDescriptor[desc=
        // ...] followed by the parsed UUID.
        return !isDescriptor()
                ? super.toString()
                : super.toString() + "[desc= " + mDescriptorId + "]";
    }


    boolean isDescriptor() {
        return mDescriptorId != null;
    }
}
