/*
 * Handles a delivered broadcast: each onReceive call builds a fresh Intent addressed to
 * UploadService, created from the context the system passes in.
 */
package com.pridalor.nativ.framework.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pridalor.nativ.framework.services.UploadService;

public class BootReceiver extends BroadcastReceiver {
    public BootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent uploadIntent = new Intent( context, UploadService.class );
    }
}
