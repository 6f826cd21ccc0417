package kr.co.galdario.toss.base;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GCMReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly specify that GCMService will handle the intent.
        ComponentName comp = new ComponentName(TossApp.packageName, GCMService.class.getName());

        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        // This only reports success to the broadcast sender. The wake lock taken by
        // startWakefulService stays held until GCMService calls completeWakefulIntent.
        setResultCode(Activity.RESULT_OK);
    }
}
