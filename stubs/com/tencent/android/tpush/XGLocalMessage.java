package com.tencent.android.tpush;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

/**
 * Stand-in for the push SDK's local notification: date is yyyyMMdd; type 1 is a notification. The
 * stand-in shows a plain notification, so the style, click action and sound settings are taken
 * and not used.
 */
public class XGLocalMessage {
    int type;
    String title;
    String content;
    String date;
    String hour;
    String min;
    HashMap<String, Object> customContent;

    public void setType(int type) { this.type = type; }

    public void setTitle(String title) { this.title = title; }

    public void setContent(String content) { this.content = content; }

    public void setDate(String date) { this.date = date; }

    public void setHour(String hour) { this.hour = hour; }

    public void setMin(String min) { this.min = min; }

    public void setBuilderId(long builderId) { }

    public void setAction_type(int actionType) { }

    public void setActivity(String activity) { }

    public void setUrl(String url) { }

    public void setIntent(String intent) { }

    public void setStyle_id(int styleId) { }

    public void setRing_raw(String ringRaw) { }

    public void setCustomContent(HashMap<String, Object> customContent) { this.customContent = customContent; }

    /** The time to deliver at: date, hour and minute, or now when they do not form a time. */
    long dueTime() {
        try {
            return new SimpleDateFormat("yyyyMMdd H m", Locale.US).parse(date + " " + hour + " " + min).getTime();
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }
}
