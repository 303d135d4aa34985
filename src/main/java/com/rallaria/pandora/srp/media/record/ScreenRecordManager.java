/*
 * Drives screen recording for an activity by picking a recording service and starting it with an
 * intent that carries the output settings. prepareRecordEnv checks free disk space and then takes
 * one of two paths. For system capture it either binds a service, when both the app's target SDK
 * and the device are above level 28, or creates one directly, and it asks for screen-capture
 * consent unless a kept consent intent is reused. For texture or surface capture it creates a
 * matching service and posts handleActivityResult with an empty intent. handleActivityResult fills
 * that intent from user settings and starts the service, and stopRecord later stops it, unbinds
 * and waits briefly for the projection to be released. mService and mData are the state these
 * calls share, and failures go to mSRListener.onRecordResult.
 */
package com.rallaria.pandora.srp.media.record;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.opengl.EGL14;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.rallaria.pandora.nsr.IRecorderProtocol;
import com.rallaria.pandora.nsr.RecordService;
import com.rallaria.pandora.srp.cache.DefaultSettings;
import com.rallaria.pandora.srp.cache.UserSettings;
import com.rallaria.pandora.srp.media.info.AudioSource;
import com.rallaria.pandora.srp.media.info.MediaInfo;
import com.rallaria.pandora.srp.media.info.VideoQuality;
import com.rallaria.pandora.srp.sdk.MMCodecSdk;
import com.rallaria.pandora.srp.util.PathUtil;
import com.rallaria.pandora.srp.util.log.LogUtil;

public class ScreenRecordManager extends IRecorderProtocol {
    /**
     * The checks against this use a strict greater-than, so the bound-service path needs level 29
     * or higher on both the target SDK and the device.
     */
    private final static int ANDROID_P = 28;
    private static String TAG = "PSR ScreenRecordManager";
    /**
     * Static, so it is shared by all instances; if the package lookup fails it stays 0, which
     * always selects the directly created service.
     */
    private static int mTargetSdkVer = 0;
    private boolean mIsReuseScreenPermission;
    /**
     * Holds the consent result intent after a system-capture start; while it is non-null,
     * prepareRecordEnv replays it instead of prompting the user again.
     */
    private Intent mData;
    private RecordService mService;
    /**
     * Set when bindService is called, not when the connection arrives, so stopServiceIfNeed can
     * unbind even if the service never connected.
     */
    private boolean mIsServiceBound;

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // On the bound path the service exists only from this callback on, so a reused consent
            // is replayed here rather than in prepareRecordEnv.
            if(isCaptureSystem()) {
                RecordService.RecordBinder binder = (RecordService.RecordBinder) service;
                mService = binder.getService();
                if(mIsReuseScreenPermission) {
                    if(mData != null) {
                        ScreenRecordManager.this.handleActivityResult(111, Activity.RESULT_OK, mData);
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if(isCaptureSystem()) {
                mService = null;
            }
        }
    };

    public ScreenRecordManager(Activity activity) {
        super(activity);
        initRecordEnv(activity);
    }

    @Override
    public void initRecordEnv(Activity activity) {
        super.initRecordEnv(activity);
        try {
            // Any failure here is ignored and leaves the earlier static value in place.
            mTargetSdkVer = mAct.getPackageManager().getPackageInfo(mAct.getPackageName(), 0).applicationInfo
                            .targetSdkVersion;
        } catch (Exception e) {
        }
    }

    @Override
    public void prepareRecordEnv(int type) {
        LogUtil.i(TAG, "prepareRecordEnv start");
        // Reports -19 and returns before mRecordType is changed.
        if(!super.isFreeDiskSpaceEnough()) {
            if(mSRListener != null) {
                mSRListener.onRecordResult(1, -19, "");
            }
            return;
        }
        mRecordType = type;
        if(isCaptureSystem()) {
            // When reuse is turned off, any kept consent is dropped, which forces a fresh prompt
            // further down.
            mIsReuseScreenPermission = UserSettings.getBoolean(100026, false);
            if(!mIsReuseScreenPermission) {
                mData = null;
            }
            if((mTargetSdkVer > ANDROID_P) && (Build.VERSION.SDK_INT > ANDROID_P)) {
                Intent intent = new Intent();
                intent.setClass(mGameAct, ScreenRecordService.class);
                // Binding is asynchronous; the service is assigned and a reused consent is
                // replayed in onServiceConnected.
                mGameAct.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
                mIsServiceBound = true;
            } else {
                // An existing service is kept across preparations; stopRecord is what clears it.
                if(null == mService) {
                    mService = new ScreenRecordService(mGameAct);
                }
                if(mIsReuseScreenPermission) {
                    if(mData != null) {
                        // Posted to the UI thread, so the replay runs after prepareRecordEnv
                        // returns.
                        mGameAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ScreenRecordManager.this.handleActivityResult(111, Activity.RESULT_OK, mData);
                            }
                        });
                    }
                }
            }

            // The consent screen is requested only when no consent intent is kept; its result is
            // expected to come back through handleActivityResult with request code 111.
            if(null == mData) {
                MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) mAct.getSystemService(
                                Context.MEDIA_PROJECTION_SERVICE);
                if(null != mediaProjectionManager) {
                    Intent intent = mediaProjectionManager.createScreenCaptureIntent();
                    // Both the resolve check and the activity-info check report -17 when no
                    // activity can handle the capture intent.
                    if(mAct.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
                            == null) {
                        mSRListener.onRecordResult(1, -17, "");
                    } else {
                        if(null != intent.resolveActivityInfo(mAct.getPackageManager(), 0)) {
                            mAct.startActivityForResult(intent, 111);
                        } else {
                            mSRListener.onRecordResult(1, -17, "");
                        }
                        LogUtil.i(TAG, "prepareRecordEnv end");
                    }
                } else {
                    mSRListener.onRecordResult(1, -17, "cant get MediaProjectionManager");
                }
            }
        } else {
            // Texture is checked before surface; if neither applies, mService stays null and
            // handleActivityResult fills the intent but starts nothing.
            if (mService == null) {
                if (isCaptureTexture()) {
                    mService = new RenderTextureRecordService();
                } else if (isCaptureSurface()) {
                    mService = new SurfaceRecordService();
                }
            }
            mGameAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    // The empty intent only carries the extras that handleActivityResult adds.
                    ScreenRecordManager.this.handleActivityResult(111, Activity.RESULT_OK, intent);
                }
            });
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.v(TAG, "onActivityResult:resultCode=" + resultCode + ",data=" + data);
        // Results for any other request code are ignored.
        if(111 == requestCode) {
            if(resultCode != Activity.RESULT_OK) {
                if(mSRListener != null) {
                    mSRListener.onRecordResult(1, -15, "permission request cancel by user");
                }
                return;
            }
            if(!MMCodecSdk.getInstance().isSystemLoadSuccess()) {
                mSRListener.onRecordResult(1, 1003, "fail to start record");
                return;
            }
            try {
                // A record type of -1 is refused with code 1003 before any output path is created.
                if(-1 == mRecordType) {
                    mSRListener.onRecordResult(1,
                                    1003, "type is -1");
                    return;
                }
                int videoQuality = UserSettings.getInt(100001, 2);
                VideoQuality quality = new VideoQuality(videoQuality);
                mVideoPathTmp = PathUtil.createVideoFilePathTmp(mRecordType);
                int videoBitRate = MediaInfo.getBitRate(quality.mType);
                int videoOrientationType = UserSettings.getInt(100022, 2);
                // Orientation 2 puts the longer side first: a quality of 720 by 1280 gives width
                // 1280 and height 720, while any other value gives width 720 and height 1280.
                if(videoOrientationType == 2) {
                    mVideoWidth = Math.max(quality.mVideoWidth, quality.mVideoHeight);
                    mVideoHeight = Math.min(quality.mVideoWidth, quality.mVideoHeight);
                } else {
                    mVideoWidth = Math.min(quality.mVideoWidth, quality.mVideoHeight);
                    mVideoHeight = Math.max(quality.mVideoWidth, quality.mVideoHeight);
                }
                LogUtil.d(TAG, "handleActivityResult start");

                // The result code, file path, bit rate, size and type travel to the service as
                // extras on the same intent that startRecord receives.
                data.putExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_RESULT_CODE", resultCode);
                data.putExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_VIDEO_FILE_PATH", mVideoPathTmp);
                data.putExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_VIDEO_BIT_RATE", videoBitRate);
                data.putExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_VIDEO_FORMAT_WIDTH", mVideoWidth);
                data.putExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_VIDEO_FORMAT_HEIGHT", mVideoHeight);
                data.putExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_VIDEO_TYPE", mRecordType);

                // The audio source extra is added only when the game supports in-game music; user
                // setting 100008 decides which source is used.
                if (DefaultSettings.getInstance().getSupportMusicInGame()) {
                    AudioSource audioSource = new AudioSource(
                                    UserSettings.getBoolean(100008, false));
                    data.putExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_AUDIO_SOURCE", audioSource.type);

                    // The engine-type extra is added only for audio source 2 and an engine name
                    // that equals Wwise, ignoring case.
                    if (2 == audioSource.type) {
                        String playerEngineName = DefaultSettings.getInstance().getMusicEngineInGame().toLowerCase();
                        String wwiseEngineName = "Wwise".toLowerCase();
                        //该游戏采用wwise引擎
                        if (TextUtils.equals(wwiseEngineName, playerEngineName)) {
                            data.putExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_AUDIO_ENGINE_TYPE", 2);
                        }
                    }
                }

                if (mService != null) {
                    mService.setScreenRecordListener(mSRListener);
                    mService.startRecord(data);
                }
                // Only a system-capture consent result is kept for reuse, even when no service
                // exists yet.
                if (isCaptureSystem()) {
                    // Kept even when no service exists yet, so a later prepareRecordEnv with reuse
                    // turned on can replay it.
                    mData = data;
                }
                LogUtil.i(TAG, "handleActivityResult end");
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
                mSRListener.onRecordResult(1, -7, "");
            }
        }
    }

    @Override
    public void stopRecord() {
        // The service is stopped before the binding is released.
        if (mService != null) {
            mService.stopRecord();
        }
        if(isCaptureSystem()) {
            if(!mIsReuseScreenPermission) {
                mData = null;
            }
            stopServiceIfNeed();
            synchronized(MediaScreenEncoder.mSyncProjectReleaseLock) {
                //监听projection的释放时机
                try{
                    // Waits at most 100 ms for the encoder to signal that the projection was
                    // released; a timeout or an interrupt simply lets the method go on.
                    MediaScreenEncoder.mSyncProjectReleaseLock.wait(100);
                }catch(Exception e) {
                }
            }
        }
        // Cleared for every capture type, so the next prepareRecordEnv creates or binds a new
        // service.
        mService = null;
        UserSettings.put(102202, 0);
    }

    @Override
    public void stopServiceIfNeed() {
        if (mService != null) {
            // Only the bound-path service is stopped here; the directly created one is dropped
            // when stopRecord clears mService.
            if ((mTargetSdkVer > ANDROID_P) && (Build.VERSION.SDK_INT > ANDROID_P)) {
                mService.stopSelf();
                mService = null;
            }
        }
        // The binding is released even when the service never connected or has disconnected.
        if (mIsServiceBound) {
            mIsServiceBound = false;
            mGameAct.unbindService(mServiceConnection);
        }
    }

    @Override
    public void resumeRecord() {
        if (mService != null) {
            mService.resumeRecord();
        }
    }

    @Override
    public void pauseRecord() {
        if (mService != null) {
            mService.pauseRecord();
        }
    }

    @Override
    public void onPostRender() {
        // Reads the field once, so the null check and the call use the same reference even if
        // mService is cleared in between.
        RecordService service = mService;
        if (service != null) {
            service.onPostRender();
        }
    }

    @Override
    public void setShareRenderContext() {
        // Saves the EGL context that is current on the calling thread under key 102201, so it must
        // be called from the thread that holds the render context.
        UserSettings.put(102201, EGL14.eglGetCurrentContext());
    }
}
