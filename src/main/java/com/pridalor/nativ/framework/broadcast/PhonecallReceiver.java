package com.pridalor.nativ.framework.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pridalor.nativ.NativApplication;
import com.pridalor.nativ.ui.activities.video.MainActivity;

/**
 * Tracks call state changes and brings MainActivity forward whenever a call ends.
 */
public class PhonecallReceiver extends BroadcastReceiver {

    /**
     * Kept across broadcasts, as the system makes a new receiver for each. Starts as idle, so the
     * first idle broadcast is ignored as an unchanged state.
     */
    private static int lastCallState = TelephonyManager.CALL_STATE_IDLE;
    private static boolean wasRinging;

    @Override
    public void onReceive(Context context, Intent intent) {

        //We listen to two intents.  The new outgoing call only tells us of an outgoing call.
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            // Outgoing-call broadcasts are only logged and do not change the tracked state.
            Log.d("test", "outgoing_call");

        } else {

            String stateStr = "";
            String number   = "";
            if (intent.hasExtra(TelephonyManager.EXTRA_STATE))
                stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);

            if (intent.hasExtra(TelephonyManager.EXTRA_INCOMING_NUMBER))
                number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

            // A missing or unrecognised state extra is treated as idle.
            int state = TelephonyManager.CALL_STATE_IDLE;

            if (stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)){
                state = TelephonyManager.CALL_STATE_IDLE;
            }
            else if (stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
                state = TelephonyManager.CALL_STATE_OFFHOOK;
            }
            else if (stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)){
                state = TelephonyManager.CALL_STATE_RINGING;
            }


            onCallStateChanged(context, state, number);
        }
    }

    public void onCallStateChanged(Context context, int state, String number) {
        // Repeated broadcasts carrying the same state are dropped.
        if (lastCallState == state) {
            //No change, debounce extras
            return;
        }

        switch (state) {

            //incoming call
            case TelephonyManager.CALL_STATE_RINGING:
                wasRinging = true;
                break;

            //outgoing call, incoming call answered, on call state
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // wasRinging survives only a ringing-to-offhook move, meaning an answered incoming
                // call.
                if (lastCallState != TelephonyManager.CALL_STATE_RINGING) {
                    wasRinging = false;
                }
                break;

            //incoming call ended, call rejected, outgoing call and when user hang up
            case TelephonyManager.CALL_STATE_IDLE:
                // Missed, answered and outgoing calls all end the same way: the app is brought
                // forward.
                if (lastCallState == TelephonyManager.CALL_STATE_RINGING) {
                    //Ring but no pickup - a miss
                    launchMainActivity();
                }
                else if (wasRinging == true) {
                    //incoming call answered call ended
                    launchMainActivity();
                }
                else {
                    //outgoing call
                    launchMainActivity();
                }

                break;
        }//end switch

        // Updated after the switch, so the cases above compare against the previous state.
        lastCallState = state;
    }

    /**
     * bring the app to front when a call ends
     */
    private void launchMainActivity() {
        Intent startIntent = new Intent(NativApplication.getAppContext(), MainActivity.class);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        NativApplication.getAppContext().startActivity(startIntent);
    }
}
