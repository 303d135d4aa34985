/*
 * Wraps a native voice engine behind the VoiceManager contract by sending each operation as a JSON
 * request through VoiceEngine.handleActionSync or handleActionAsync. initVoice must run first. It
 * stores the openID, configures the engine with four requests in a row, and sets the static
 * recording and download paths that startRecord uses. Results of asynchronous work come back
 * through the static OnGVoiceServiceNotify, which reposts to the main thread and dispatches by
 * event name. The handlers update the shared enabled flag or report text to the last callback
 * given to startRecord, and the cancel flag set by stopRecord drops the next recognition event.
 */
package com.tencent.grobot.gcloud;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.grobot.api.system.AppContexts;
import com.tencent.grobot.api.system.Threads;
import com.tencent.grobot.common.ToastUtils;
import com.tencent.grobot.core.VoiceCallback;
import com.tencent.grobot.jni.VoiceEngine;
import com.tencent.grobot.voice.VoiceDelegate;
import com.tencent.grobot.voice.VoiceManager;
import com.tencent.up.nb.core.utils.TLog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests are JSON built by concatenation, prefix + api body + suffix. For example,
 * commonInPrefix + initApi + commonSuffix gives
 * {"version":"1","type":"in","api":{"name":"Init","args":{}}}. Values are inserted unescaped, so
 * paths, openID and fileID must not contain quotes. Most state is static and shared by every
 * instance.
 */
public class GVoiceManager extends VoiceManager {
    /**
     * Milliseconds, sent as msTimeout or nTimeoutMS in requests.
     */
    private static final int GVOICE_TIME_OUT = 10000;
    private static final String TAG = "voice.manager";
    private static final String appID = "YOUR_APP_ID";
    private static final String appKey = "YOUR_APP_KEY";
    private static final String commonInPrefix = "{\"version\":\"1\",\"type\":\"in\",\"api\":{";
    private static final String commonOutPrefix = "{\"version\":\"1\",\"type\":\"out\",\"api\":{";
    private static final String commonSuffix = "}}";
    /**
     * Static, so it is shared across instances; only the first initVoice on an instance writes it.
     */
    private static String openID = "";
    private static String recordingPath;
    private static String downloadPath;
    /**
     * Only the callback from the most recent startRecord receives results; it is static so the
     * static event handlers can reach it.
     */
    private static VoiceCallback callback;
    /**
     * Set by stopRecord(1); the next OnSpeechToText or OnStreamSpeechToText event resets it to
     * false instead of delivering its result.
     */
    private static boolean isCancel = false;
    private static VoiceEngine voiceEngine;
    /**
     * Written by initVoice, by startRecord when permission is missing and by OnApplyMessageKey;
     * read by isVoiceEnabled.
     */
    private static boolean isVoiceFuncEnabled = false;
    private String applyApi;
    private Context context;
    private boolean hasInit = false;
    /**
     * Per instance; stopRecord acts only when this is true, so a stop without a successful start
     * returns false.
     */
    private boolean isRecording = false;
    private String initApi;
    private String modeApi;

    /**
     * The handlers below pass the literals -1 and 0 to the callback, which match these values.
     */
    public interface VoiceResult {
        public static final int VOICE_NOT_RECOGNIZED = -1;
        public static final int VOICE_SUCCEED = 0;
    }

    /**
     * Request bodies are built once; applyApi embeds the timeout, giving "msTimeout":10000.
     */
    public GVoiceManager() {
        this.initApi = "\"name\":\"Init\",\"args\":{}";
        this.modeApi = "\"name\":\"SetMode\",\"args\":{\"mode\":3}";
        this.applyApi = "\"name\":\"ApplyMessageKey\",\"args\":{\"msTimeout\":" + GVOICE_TIME_OUT + "}";
    }

    @Override
    public void pollVoice() {
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void initVoice(Context context, String openID) {
        // Returning here leaves hasInit false, so a later call with a real context can still
        // initialize.
        if (context == null) {
            return;
        }
        this.context = context;
        TLog.d(TAG, "initVoice");
        // A repeat call only re-enables the engine, and openID, the paths and the enabled flag
        // keep the values from the first call.
        if (this.hasInit) {
            if (voiceEngine != null) {
                VoiceEngine.enableGVoice();
            }
            return;
        }
        this.hasInit = true;
        if (!TextUtils.isEmpty(openID)) {
            GVoiceManager.openID = openID;
        } else {
            // An empty or null openID falls back to the current time in milliseconds as a decimal
            // string.
            GVoiceManager.openID = String.valueOf(System.currentTimeMillis());
        }
        voiceEngine = VoiceEngine.getInstance();
        String setAppInfoApi = "\"name\":\"SetAppInfo\",\"args\":{\"appID\":\"" + appID + "\",\"appKey\":\"" + appKey + "\",\"openID\":\"" + GVoiceManager.openID + "\"}";
        // The four requests run in this order even when an earlier one fails; getRetCode yields 0
        // on success and -1 when the reply can't be read.
        boolean isGVoiceExist = VoiceEngine.isGVoiceExist();
        int setAppRetCode = getRetCode(commonInPrefix + setAppInfoApi + commonSuffix);
        int initRetCode = getRetCode(commonInPrefix + this.initApi + commonSuffix);
        int modeRetCode = getRetCode(commonInPrefix + this.modeApi + commonSuffix);
        int applyRetCode = getRetCode(commonInPrefix + this.applyApi + commonSuffix);
        TLog.d(TAG, "initVoice isGVoiceExist = " + isGVoiceExist + "  setAppRetCode = " + setAppRetCode + " initRetCode = " + initRetCode + "  modeRetCode = " + modeRetCode + " applyRetCode = " + applyRetCode);
        // Voice is enabled only if the engine exists and all four calls return 0;
        // OnApplyMessageKey may later overwrite this asynchronously.
        if (isGVoiceExist && setAppRetCode == 0 && initRetCode == 0 && modeRetCode == 0 && applyRetCode == 0) {
            isVoiceFuncEnabled = true;
        } else {
            isVoiceFuncEnabled = false;
        }
        File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir != null && !externalCacheDir.exists()) {
            externalCacheDir.mkdirs();
        }
        File recording = new File(externalCacheDir, "recording.dat");
        File download = new File(externalCacheDir, "download.dat");
        // Leftover files from an earlier session are removed so each session starts fresh; the
        // paths are stored either way.
        if (recording.exists()) {
            recording.delete();
        }
        if (download.exists()) {
            download.delete();
        }
        recordingPath = recording.getAbsolutePath();
        downloadPath = download.getAbsolutePath();
    }

    @Override
    public boolean startRecord(VoiceCallback callback, boolean isRecord) {
        // Stored before the permission check, so even a refused call replaces the previous
        // callback.
        GVoiceManager.callback = callback;
        if (!isPermissionGranted()) {
            isVoiceFuncEnabled = false;
            return false;
        }
        TLog.d(TAG, "startRecode callback = " + callback);
        // With isRecord false, the callback is still stored, but no request is sent.
        if (!isRecord) {
            return false;
        }
        // Uses recordingPath from initVoice, so initVoice must have run first.
        String startRecording = "\"name\":\"StartRecording\",\"args\":{\"filePath\":\"" + recordingPath + "\"}";
        if (getRetCode(commonInPrefix + startRecording + commonSuffix) == 0) {
            this.isRecording = true;
        } else {
            this.isRecording = false;
        }
        return this.isRecording;
    }

    private boolean isPermissionGranted() {
        // Falls back to the host context when setContext and initVoice were never called.
        if (this.context == null) this.context = AppContexts.host();
        VoiceDelegate delegate = new VoiceDelegate(this.context);
        // From Android M on, a missing runtime permission shows a toast, asks for the permission
        // and returns false, so the caller must retry after it is granted; older versions rely on
        // delegate.isAvailable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (delegate.checkVoicePermission()) {
                return true;
            }
            ToastUtils.getInstance().showTextToast(this.context, "\u8bf7\u5f00\u542f\u5f55\u97f3\u6743\u9650\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT);
            delegate.requestVoicePermission();
            return false;
        } else if (delegate.isAvailable()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean stopRecord(int code) {
        TLog.d(TAG, "stopRecode code:" + code);
        if (this.isRecording) {
            // Code 1 marks the recording as cancelled, so its recognition result is dropped; any
            // other code clears the flag.
            if (code == 1) {
                isCancel = true;
            } else {
                isCancel = false;
            }
            // Cleared before the stop request, so a failed stop still leaves this instance not
            // recording.
            this.isRecording = false;
            if (getRetCode("{\"version\":\"1\",\"type\":\"in\",\"api\":{\"name\":\"StopRecording\",\"args\":{}}}") == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void playVoice(String text, String voiceType) {
        // Built with JSONObject, so the text is escaped, unlike the concatenated requests; the
        // return code is only logged.
        if (!TextUtils.isEmpty(text)) {
            JSONObject commonJson = generateJSON();
            try {
                JSONObject api = new JSONObject();
                JSONObject args = new JSONObject();
                api.put("name", "TextToStreamSpeechStart");
                args.put("text", text);
                // An empty voiceType leaves the key out of the request.
                if (!TextUtils.isEmpty(voiceType)) {
                    args.put("voiceType", voiceType);
                }
                args.put("nTimeoutMS", GVOICE_TIME_OUT);
                api.put("args", args);
                commonJson.put("api", api);
            } catch (JSONException e) {
                TLog.d(TAG, "playVoice failed," + e);
            }
            String paramsStr = commonJson.toString();
            TLog.d(TAG, "playVoice, ret=" + getRetCode(paramsStr) + ", params=" + paramsStr);
        }
    }

    @Override
    public void stopVoice() {
        // Sent unconditionally, even if no speech is playing; the return code is only logged.
        JSONObject commonJson = generateJSON();
        try {
            JSONObject api = new JSONObject();
            api.put("name", "TextToStreamSpeechStop");
            api.put("args", new JSONObject());
            commonJson.put("api", api);
        } catch (JSONException e) {
            TLog.d(TAG, "stopVoice failed," + e);
        }
        String paramsStr = commonJson.toString();
        TLog.d(TAG, "stopVoice, ret=" + getRetCode(paramsStr) + ", params=" + paramsStr);
    }

    /**
     * Gives the common header with version as the number 1, not the string "1" used in the
     * prefixes; callers add "api".
     */
    private JSONObject generateJSON() {
        JSONObject commonJson = new JSONObject();
        try {
            commonJson.put("version", 1);
            commonJson.put("type", "in");
        } catch (JSONException e) {
            TLog.d(TAG, "generateJSON failed," + e);
        }
        return commonJson;
    }

    /**
     * Sends the request synchronously and reads api.return.ErrNo, so
     * {"api":{"return":{"ErrNo":0}}} gives 0. An empty reply, a missing key or a parse error all
     * end in -1.
     */
    public static int getRetCode(String jsonString) {
        TLog.d(TAG, "getRetCode jsonString:" + jsonString);
        try {
            JSONObject jsonApi;
            JSONObject jsonReturn;
            String retString = VoiceEngine.handleActionSync(jsonString);
            TLog.d(TAG, "getRetCode retString:" + retString);
            if (!TextUtils.isEmpty(retString)) {
                jsonApi = new JSONObject(retString).getJSONObject("api");
                if (jsonApi != null) {
                    jsonReturn = jsonApi.getJSONObject("return");
                    if (jsonReturn != null) {
                        return jsonReturn.getInt("ErrNo");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public boolean isVoiceEnabled() {
        return isVoiceFuncEnabled;
    }

    private static void uploadRecordedFile(String voicePath) {
        TLog.d(TAG, "uploadRecordedFile voicePath :" + voicePath);
        // Does nothing before initVoice has set voiceEngine; the upload result arrives later as an
        // OnUploadFile event.
        if (voiceEngine != null) {
            String uploadApi = "\"name\":\"UploadRecordedFile\",\"args\":{\"filePath\":\"" + voicePath + "\",\"msTimeout\":" + GVOICE_TIME_OUT + "}";
            VoiceEngine.handleActionAsync(commonInPrefix + uploadApi + commonSuffix);
        }
    }

    /**
     * Engine events are handled on the main thread 20 ms after posting. Parse errors are printed
     * and swallowed, and unknown event names are ignored.
     */
    public static void OnGVoiceServiceNotify(final String retString) {
        TLog.d(TAG, "OnGVoiceServiceNotify retString :" + retString);
        Threads.mainThread().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonApi = new JSONObject(retString).getJSONObject("api");
                    if (jsonApi != null) {
                        String name = jsonApi.getString("name");
                        JSONObject jsonReturn = jsonApi.getJSONObject("return");
                        if (!TextUtils.isEmpty(name)) {
                            if (name.equals("OnSpeechToText")) {
                                // Each cancel drops exactly one recognition event, then the flag
                                // is reset.
                                if (GVoiceManager.isCancel) {
                                    GVoiceManager.isCancel = false;
                                } else {
                                    GVoiceManager.OnSpeechToText(jsonReturn);
                                }
                            } else if (name.equals("OnApplyMessageKey")) {
                                GVoiceManager.OnApplyMessageKey(jsonReturn);
                            } else if (name.equals("OnUploadFile")) {
                                GVoiceManager.OnUploadFile(jsonReturn);
                            } else if (name.equals("OnStreamSpeechToText")) {
                                if (GVoiceManager.isCancel) {
                                    GVoiceManager.isCancel = false;
                                } else {
                                    GVoiceManager.OnStreamSpeechToText(jsonReturn);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 20);
    }

    /**
     * The callback is invoked from finally, so it fires even after a parse error. If "code" parses
     * but "result" is missing, the real code is reported with an empty result.
     */
    public static void OnSpeechToText(JSONObject jsonReturn) {
        TLog.d(TAG, "OnSpeechToText ");
        int code = -1;
        String result = "";
        try {
            if (jsonReturn != null) {
                code = jsonReturn.getInt("code");
                result = jsonReturn.getString("result");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            TLog.d(TAG, "onSpeechToText retString :" + code + ",result:" + result);
            if (callback != null) {
                callback.onSpeechToText(code, result);
            }
        }
    }

    /**
     * Only code 12289 enables voice; any other or missing code disables it, overriding the result
     * from initVoice.
     */
    private static void OnApplyMessageKey(JSONObject jsonReturn) {
        int completeCode = -1;
        boolean isSucceed = false;
        TLog.d(TAG, "OnApplyMessageKey ");
        try {
            if (jsonReturn != null) {
                completeCode = jsonReturn.getInt("code");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            TLog.d(TAG, "OnApplyMessageKey completeCode :" + completeCode);
            // completeCode stays -1 when jsonReturn is null or has no code, so isSucceed is false.
            isSucceed = completeCode == 12289;
            TLog.d(TAG, "OnApplyMessageKey isSucceed:" + isSucceed);
            isVoiceFuncEnabled = isSucceed;
        }
    }

    /**
     * On code 12293, a SpeechToText request is sent for the returned fileID, and its text later
     * arrives as an OnSpeechToText event.
     */
    private static void OnUploadFile(JSONObject jsonReturn) {
        int completeCode = -1;
        String filePath = "";
        String fileID = "";
        TLog.d(TAG, "OnUploadFile ");
        try {
            if (jsonReturn != null) {
                completeCode = jsonReturn.getInt("code");
                filePath = jsonReturn.getString("filePath");
                fileID = jsonReturn.getString("fileID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            TLog.d(TAG, "OnUploadFile completeCode :" + completeCode + ",filePath:" + filePath + ",fileID :" + fileID);
            if (completeCode == 12293) {
                TLog.d(TAG, "speechToText fileId :" + fileID);
                String speechToTextApi = "\"name\":\"SpeechToText\",\"args\":{\"fileID\":\"" + fileID + "\",\"msTimeout\":" + GVOICE_TIME_OUT + "}";
                // The callback gets (-1, "") at once only when the SpeechToText request itself
                // fails; on success it waits for the later event.
                if (getRetCode(commonInPrefix + speechToTextApi + commonSuffix) != 0 && callback != null) {
                    callback.onSpeechToText(-1, "");
                }
            } else if (callback != null) {
                callback.onSpeechToText(-1, "");
            }
        }
    }

    /**
     * Code 20481 reports (0, result), and any other code reports (-1, ""). Because filePath is
     * read before result, a reply with code 20481 but no filePath is reported as success with
     * empty text.
     */
    private static void OnStreamSpeechToText(JSONObject jsonReturn) {
        int completeCode = -1;
        String filePath = "";
        String result = "";
        TLog.d(TAG, "OnStreamSpeechToText ");
        try {
            if (jsonReturn != null) {
                completeCode = jsonReturn.getInt("code");
                filePath = jsonReturn.getString("filePath");
                result = jsonReturn.getString("result");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            TLog.d(TAG, "OnStreamSpeechToText OnStreamSpeechToText :" + completeCode + ",voicePath:" + filePath + ",result :" + result);
            if (completeCode == 20481) {
                TLog.d(TAG, "OnStreamSpeechToText OnStreamSpeechToText : callback = " + callback);
                if (callback != null) {
                    callback.onSpeechToText(0, result);
                }
            } else if (callback != null) {
                callback.onSpeechToText(-1, "");
            }
        }
    }
}
