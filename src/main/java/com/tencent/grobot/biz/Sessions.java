/*
 * Process-wide map of sessions by key, plus a factory that picks the business class matching a
 * session's concrete type.
 */
package com.tencent.grobot.biz;

import com.tencent.grobot.biz.gcloud.GCloudBusiness;
import com.tencent.grobot.biz.gcloud.GCloudSession;
import com.tencent.grobot.biz.other.OtherBusiness;
import com.tencent.grobot.biz.other.OtherSession;
import com.tencent.grobot.biz.xy.XYBusiness;
import com.tencent.grobot.biz.xy.XYSession;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The sessions by key ("current_session" is the open one) and the business of each form. */
public class Sessions {
    /**
     * ConcurrentHashMap rejects null, so put with a null key or session throws
     * NullPointerException.
     */
    private static final Map<String, Session> sessions = new ConcurrentHashMap<>();

    public static Session get(String key) {
        return sessions.get(key);
    }

    public static void put(String key, Session session) {
        sessions.put(key, session);
    }

    public static SessionBusiness<?> newBusiness(Session session) {
        // Each instanceof test picks the business whose constructor takes that exact form.
        if (session instanceof GCloudSession) return new GCloudBusiness((GCloudSession) session);
        if (session instanceof XYSession) return new XYBusiness((XYSession) session);
        if (session instanceof OtherSession) return new OtherBusiness((OtherSession) session);
        // Any other Session subclass gets no business, so callers must handle null.
        return null;
    }
}
