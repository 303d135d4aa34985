/*
 * Base of a recording service that turns encoder and muxer callbacks into the recorder's
 * ScreenRecordListener answers. Subclasses implement start, stop, pause, resume and the per-frame
 * hook over the protected muxer, encoder and listener fields. startDurationTimer counts elapsed
 * seconds under the class-wide sSync lock, and mIsMuxerSuccess decides whether the muxer's stop
 * produces a final answer. It works either bound, returning a RecordBinder, or constructed
 * directly with a context.
 */
package com.rallaria.pandora.nsr;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.rallaria.pandora.srp.media.record.MediaEncoder;
import com.rallaria.pandora.srp.media.record.MediaMuxerWrapper;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A recording service: bound by the recorder on API 29 and later (see ScreenRecordManager), else
 * created as a plain object. Its listeners turn the encoders' and the muxer's events into the
 * recorder's answers.
 */
public abstract class RecordService extends Service {
    private static final String TAG = "PSR RecordService";
    private static final int NOTIFICATION_ID = 111;
    private static final int ANDROID_P = 28;

    /**
     * Static, so every instance and every timer task synchronise on one lock.
     */
    protected static final Object sSync = new Object();

    protected MediaMuxerWrapper mMuxer;
    protected MediaEncoder mMediaEncoder;
    protected IRecorderProtocol.ScreenRecordListener mSRListener;
    protected int mType = -1;
    protected Timer mTimer;
    protected int mDurationS;
    /**
     * Minimum duration in milliseconds; startDurationTimer counts seconds only up to it.
     */
    protected int mDefaultMinDurationMS = 3000;
    /**
     * Must be set true by a subclass for onMuxerStopped to answer at all.
     */
    protected boolean mIsMuxerSuccess;

    /**
     * Counts whole seconds from 0, first tick after 1 s. The timer cancels itself once mDurationS
     * reaches mDefaultMinDurationMS / 1000 (integer division, so 2500 ms stops at 2).
     */
    protected void startDurationTimer() {
        mDurationS = 0;
        mTimer = new Timer();
        // The task keeps the timer it belongs to, so it can compare it with the field when it
        // runs.
        final Timer timer = mTimer;
        // Ticks run on the Timer's own thread, which is why mTimer and mDurationS are changed only
        // under sSync.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (sSync) {
                    // Ticks of a timer already replaced by stop or a new start do nothing.
                    if (mTimer != timer) {
                        return;
                    }
                    mDurationS++;
                    if (mDurationS >= mDefaultMinDurationMS / 1_000) {
                        // Cancelling from inside the task ends its own timer; nulling the field
                        // marks that no count is running.
                        mTimer.cancel();
                        mTimer = null;
                    }
                }
            }
        }, 1000, 1000);
    }

    /**
     * Only logs: none of these events produces an answer to the recorder.
     */
    protected MediaEncoder.MediaEncoderListener mMediaEncoderListener = new MediaEncoder.MediaEncoderListener() {
        @Override
        public void onAudioRecordFail() {
            LogUtil.w(TAG, "no audio, video goes on alone");
        }

        @Override
        public void onOffScreenSurfaceFail() {
            LogUtil.e(TAG, "offscreen surface failed");
        }

        @Override
        public void onCreateWindowSurfaceFail() {
            LogUtil.e(TAG, "encoder surface failed");
        }

        @Override
        public void onStartSuccess() {
            LogUtil.i(TAG, "frames reach the encoder");
        }
    };

    /** The file is finished once every encoder has stopped; a start that failed was answered already. */
    protected MediaMuxerWrapper.MediaMuxerListener mMediaMuxerListener = new MediaMuxerWrapper.MediaMuxerListener() {
        @Override
        public void onMuxerStopped(String path, boolean written) {
            if (mIsMuxerSuccess && mSRListener != null) {
                // Phase 2 with code 0 and the file path when samples were written; otherwise code
                // 1003 with a fixed message.
                mSRListener.onRecordResult(2, written ? 0 : 1003, written ? path : "no frame recorded");
            }
        }
    };

    public RecordService() {
    }

    public RecordService(Context context) {
        // Gives a directly constructed instance a base context, so calls such as
        // getApplicationInfo and getSystemService work without the system creating the service.
        attachBaseContext(context);
    }

    public class RecordBinder extends Binder {
        public RecordService getService() {
            return RecordService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder on each bind; its getService hands this instance to the bound caller.
        return new RecordBinder();
    }

    public void setScreenRecordListener(IRecorderProtocol.ScreenRecordListener listener) {
        mSRListener = listener;
    }

    protected void logVideoConfig(int bitRate, int width, int height, String path) {
        LogUtil.i(TAG, "video " + width + "x" + height + " bitRate=" + bitRate + " path=" + path);
    }

    /**
     * Where the service is bound (the recorder's condition), a media projection needs it in the
     * foreground, after the user's consent and before the projection is taken.
     */
    protected void startForegroundIfNeed() {
        // Returns when either the device or the app's target is API 28 or lower, e.g. target 28 on
        // an API 30 device skips the foreground start.
        if (Build.VERSION.SDK_INT <= ANDROID_P || getApplicationInfo().targetSdkVersion <= ANDROID_P) {
            return;
        }
        CharSequence label = getApplicationInfo().loadLabel(getPackageManager());
        // The channel id is TAG and its name the app label, at low importance.
        getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel(TAG, label, NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, TAG)
                .setSmallIcon(getApplicationInfo().icon).setContentTitle(label).build();
        // The three-argument startForeground exists from API 29, which the check above guarantees
        // here.
        startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
    }

    public abstract void startRecord(Intent intent);

    public abstract void stopRecord();

    public abstract void pauseRecord();

    public abstract void resumeRecord();

    public abstract void onPostRender();
}
