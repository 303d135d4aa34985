package com.bytedance.sdk.open.aweme.common.model;

/**
 * Stand-in for the short-video open SDK's response base. The target app answers 0 when done and
 * -2 when the user cancelled; any other code is its own error.
 */
public class BaseResp {
    public int errorCode;
    public String errorMsg;

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public boolean isCancel() {
        return errorCode == -2;
    }
}
