/*
 * Drives a single progress notification for the app. startProgressNotify creates a low-importance
 * channel on API 26+, posts the notification and then sets its progress to 0. updateProgressData
 * and setProgressVal re-post under the same id using the shared builder. clearNotify cancels it
 * and drops that state. isInited enforces the order: the other calls do nothing before start, and
 * start does nothing again until clearNotify has run.
 */
package com.tencent.tmgp.wuxia;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class QSUpdateNotify
{
    public Context context;

    public NotificationManagerCompat notificationManagerCompat;

    public NotificationCompat.Builder builder;

    public String lastChannelID;

    /**
     * The id used for every notify and for cancel, so all updates replace one notification.
     */
    public int lastNotificationId = 0;

    /**
     * Gates every method. It is true only between a completed startProgressNotify and clearNotify.
     */
    public boolean isInited = false;

    public QSUpdateNotify(Activity context)
    {
        this.context = context;

    }

    private void createNotificationChannel(String channelID, String name, String description)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // IMPORTANCE_LOW together with the vibration switch-off keeps repeated progress posts
            // quiet.
            NotificationChannel channel = new NotificationChannel(channelID, name, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(description);
            channel.enableVibration(false);

            NotificationManager notificationManager =  this.context.getSystemService(NotificationManager.class);
            Log.d("QSUpdateNotify","channelID=" + channelID + " name=" + name + " description="+description);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void startProgressNotify(String channelID, int notificationId, String title, String content)
    {

        // A second start while active is ignored, even with a different channel or id.
        if ( isInited )
        {
            return;
        }

        Log.d("QSUpdateNotify", "startProgressNotify");
        this.lastChannelID = channelID;

        this.lastNotificationId = notificationId;

        this.notificationManagerCompat = NotificationManagerCompat.from(this.context);

        createNotificationChannel(channelID,title,content);

        ApplicationInfo applicationInfo = this.context.getApplicationInfo();

        // Uses the app's own launcher icon as the small icon.
        this.builder = new NotificationCompat.Builder(this.context, channelID)
                .setSmallIcon(applicationInfo.icon)
                .setContentTitle(title)
                .setContentText(content)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        this.notificationManagerCompat.notify(lastNotificationId,this.builder.build());


        isInited = true;

        // The first post has no bar. This call adds a 0 of 100 bar and posts again; it runs after
        // isInited is set because setProgressVal checks that flag.
        setProgressVal(0);
    }

    public  void updateProgressData(String title , String content)
    {
        if ( !isInited )
        {
            return;
        }

        this.builder.setContentTitle(title);
        this.builder.setContentText(content);
        this.notificationManagerCompat.notify(lastNotificationId,this.builder.build());
        Log.d("QSUpdateNotify", "updateProgressData title:" + title + " content:" + content);
    }

    public void setProgressVal(int val)
    {
        if ( !isInited )
        {
            return;
        }

        Log.d("QSUpdateNotify", "setProgressVal:"+val);
        // The maximum is fixed at 100, so val reads as a percentage; for example, 45 draws the bar
        // 45% full. val is not clamped here.
        this.builder.setProgress(100,val, false);
        this.notificationManagerCompat.notify(lastNotificationId,this.builder.build());
    }

    public void stopNotify()
    {
        // Same effect as clearNotify.
        clearNotify();
    }

    public void clearNotify()
    {
        if ( !isInited )
        {
            return;
        }

        // After cancelling, the id, manager and builder are reset so a later startProgressNotify
        // can build afresh.
        this.notificationManagerCompat.cancel(this.lastNotificationId);
        this.lastNotificationId = 0;
        this.notificationManagerCompat = null;
        this.builder = null;
        isInited = false;
    }

}
