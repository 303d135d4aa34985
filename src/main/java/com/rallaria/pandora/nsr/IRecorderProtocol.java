package com.rallaria.pandora.nsr;

import android.app.Activity;
import android.content.Intent;

import com.rallaria.pandora.srp.ScreenRecordAssistant;

/**
 * Base of a recorder: it registers itself with {@link ScreenRecordAssistant} when constructed.
 */
public abstract class IRecorderProtocol {
    protected Activity mAct;
    protected Activity mGameAct;

    public IRecorderProtocol(Activity activity) {
        mAct = activity;
        mGameAct = activity;
        ScreenRecordAssistant.setRecorder(this);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void resumeRecord() {
    }

    public void pauseRecord() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
