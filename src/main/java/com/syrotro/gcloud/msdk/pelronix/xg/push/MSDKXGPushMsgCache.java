/*
 * Queues push callbacks as XGPushMsg objects in a static list and replays them later on a handler.
 * push appends to the list, and execute empties it and calls each message's replay, which switches
 * on the method constant to call the matching handler method. Both lock the class, so pushes from
 * other threads wait while a replay runs.
 */
package com.syrotro.gcloud.msdk.pelronix.xg.push;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the push events that arrive while no IMSDKXGPushReceiverInterface is set, in arrival
 * order, and replays them once into the handler passed to execute.
 */
public class MSDKXGPushMsgCache {
    private static final List<XGPushMsg> messages = new ArrayList<>();

    /**
     * The constant names match the handler methods one to one, and replay needs a case for each
     * constant.
     */
    public enum XGReceiverMethod {
        onRegisterResult, onUnregisterResult, onSetTagResult, onDeleteTagResult, onQueryTagsResult,
        onSetAccountResult, onDeleteAccountResult, onSetAttributeResult, onDeleteAttributeResult,
        onTextMessage, onNotificationClickedResult, onNotificationShowedResult
    }

    /** One queued callback: its method and the arguments after the Context, in callback order. */
    public static class XGPushMsg {
        private final XGReceiverMethod method;
        private final Context context;
        private final Object[] args;

        /**
         * args must follow the handler's parameter order and types, with ints boxed as Integer and
         * result objects passed as they are.
         */
        public XGPushMsg(XGReceiverMethod method, Context context, Object... args) {
            this.method = method;
            this.context = context;
            this.args = args;
        }

        @SuppressWarnings("unchecked")
        private <T> T arg(int i) {
            return (T) args[i];
        }

        private void replay(IMSDKXGPushReceiverInterface r) {
            switch (method) {
                case onRegisterResult: r.onRegisterResult(context, arg(0), arg(1)); break;
                case onUnregisterResult: r.onUnregisterResult(context, arg(0)); break;
                case onSetTagResult: r.onSetTagResult(context, arg(0), arg(1)); break;
                case onDeleteTagResult: r.onDeleteTagResult(context, arg(0), arg(1)); break;
                case onQueryTagsResult: r.onQueryTagsResult(context, arg(0), arg(1), arg(2)); break;
                case onSetAccountResult: r.onSetAccountResult(context, arg(0), arg(1)); break;
                case onDeleteAccountResult: r.onDeleteAccountResult(context, arg(0), arg(1)); break;
                case onSetAttributeResult: r.onSetAttributeResult(context, arg(0), arg(1)); break;
                case onDeleteAttributeResult: r.onDeleteAttributeResult(context, arg(0), arg(1)); break;
                case onTextMessage: r.onTextMessage(context, arg(0)); break;
                case onNotificationClickedResult: r.onNotificationClickedResult(context, arg(0)); break;
                case onNotificationShowedResult: r.onNotificationShowedResult(context, arg(0)); break;
            }
        }
    }

    public static synchronized void push(XGPushMsg msg) {
        messages.add(msg);
    }

    public static synchronized void execute(IMSDKXGPushReceiverInterface receiver) {
        // The list is copied and cleared before replaying, so a message pushed from a handler on
        // this thread lands in the emptied list for the next execute instead of changing the list
        // being looped over.
        List<XGPushMsg> queued = new ArrayList<>(messages);
        messages.clear();
        for (XGPushMsg msg : queued) {
            msg.replay(receiver);
        }
    }
}
