/*
 * A broadcast receiver whose onReceive compares the incoming intent's action with one fixed action
 * string; an intent with no action throws there.
 */
package cn.com.tortalix.ecare.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 *闹钟对应的receiver
 */
public  class Alarmreceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction().equals("arui.alarm.action");
    }

}
