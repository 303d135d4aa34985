/*
 * Registers itself on the given context for headset-plug, becoming-noisy and Bluetooth headset
 * connection broadcasts. Each one becomes a short route string sent to the game object GamePortal.
 * The registered flag makes register and unregister idempotent, so callers can pair them with
 * lifecycle callbacks without tracking state themselves.
 */
package com.zalneria;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Watches audio-route changes (wired headset plugged or unplugged, output becoming noisy,
 * Bluetooth headset connected or disconnected) and tells the game through
 * GamePortal.OnAudioRouteChanged: "headset_1"/"headset_0", "noisy", "bluetooth_1"/"bluetooth_0".
 */
public class QSAudioListener extends BroadcastReceiver {
    private static final String TAG = "QSAudioListener";
    private static final String BLUETOOTH_HEADSET_STATE = "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED";

    private final Context context;
    private boolean registered;

    public QSAudioListener(Context context) {
        this.context = context;
    }

    public void registerReceiver() {
        // Registering again without unregistering would add the same receiver twice; the flag
        // turns the second call into a no-op.
        if (registered) return;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction(BLUETOOTH_HEADSET_STATE);
        context.registerReceiver(this, filter);
        registered = true;
    }

    public void unregisterReceiver() {
        if (!registered) return;
        // The flag is cleared before the call, so a failed unregister still leaves the object
        // ready to register again; the exception is only logged.
        registered = false;
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "not registered", e);
        }
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        String action = intent.getAction();
        String route;
        if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
            // The plug broadcast's state extra is 1 when plugged and 0 when unplugged, giving
            // headset_1 or headset_0; a missing extra counts as 0.
            route = "headset_" + intent.getIntExtra("state", 0);
        } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            route = "noisy";
        } else if (BLUETOOTH_HEADSET_STATE.equals(action)) {
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            // Intermediate connecting and disconnecting states are dropped. Only STATE_CONNECTED
            // (bluetooth_1) and STATE_DISCONNECTED (bluetooth_0) reach the game, and a missing
            // extra defaults to disconnected.
            if (state != BluetoothProfile.STATE_CONNECTED && state != BluetoothProfile.STATE_DISCONNECTED) return;
            route = "bluetooth_" + (state == BluetoothProfile.STATE_CONNECTED ? 1 : 0);
        } else {
            return;
        }
        UnityPlayer.UnitySendMessage("GamePortal", "OnAudioRouteChanged", route);
    }
}
