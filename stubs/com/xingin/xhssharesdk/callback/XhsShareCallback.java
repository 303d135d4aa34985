package com.xingin.xhssharesdk.callback;

/** Stand-in for the note-share SDK's share result callback. */
public interface XhsShareCallback {
    void onSuccess(String sessionId);

    @Deprecated
    void onError(String sessionId, int errorCode, String errorMessage, Throwable throwable);

    void onError2(String sessionId, int errorCode, int subErrorCode, String errorMessage, Throwable throwable);
}
