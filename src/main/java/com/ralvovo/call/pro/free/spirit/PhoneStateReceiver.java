/*
 * Reacts to phone-state broadcasts, acts only on the ringing state, and launches the caller screen
 * with the incoming number.
 */
package com.ralvovo.call.pro.free.spirit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Opens IncomingCallerScreen when the phone rings. A hidden number comes without the number
 * extra and is handed on as "null".
 */
public class PhoneStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Comparing against the constant first means a broadcast without the state extra cannot
        // throw here.
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
            Intent screen = new Intent(context, IncomingCallerScreen.class);
            // A receiver's Context has no activity task, so NEW_TASK is required to start an
            // activity from it.
            screen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            screen.putExtra("incoming_phone_number",
                    "" + intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
            context.startActivity(screen);
        }
    }
}
