/*
 * A broadcast receiver that can be registered for intents but whose onReceive takes no action on
 * the intents it receives.
 */
package com.melsazo.here.model.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HereBleBudPairingReceiver extends BroadcastReceiver {

  private static final String TAG = HereBleBudPairingReceiver.class.getSimpleName();

  public HereBleBudPairingReceiver() {
  }

  @Override
  public void onReceive(Context context, Intent intent) {
  }
}
