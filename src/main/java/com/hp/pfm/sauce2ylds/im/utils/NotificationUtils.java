/*
 * Posts chat-message notifications through the system NotificationManager. Both setNotiType
 * overloads turn the content text into a SpannableString with emoticon images via FaceTextUtils.
 * They build a PendingIntent that opens the given activity with the sender under "to", and post
 * with id 0. Each new notification therefore replaces the previous one, and cleanNotify removes
 * it. getInstance keeps one shared instance.
 */
package com.hp.pfm.sauce2ylds.im.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;

import com.hp.pfm.sauce2ylds.utils.PreferenceManage;

public class NotificationUtils {

    private Context mContext;
    private static NotificationUtils notificationUtils;

    private NotificationManager notificationManager;

    public NotificationUtils(Context context) {
        mContext = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Called here, ahead of the static PreferenceManage.getBoolean reads made by setNotiType.
        PreferenceManage.getInstance(context);
    }

    /**
     * The context given on the first call is the one kept; later contexts are ignored.
     */
    public static NotificationUtils getInstance(Context context) {
        if (NotificationUtils.notificationUtils == null) {
            NotificationUtils.notificationUtils = new NotificationUtils(context);
        }

        return NotificationUtils.notificationUtils;
    }

    public void setNotiType(int iconId, String contentTitle, String contentText, Class activity, String from) {

        SpannableString spannableString = FaceTextUtils.toSpannableString(mContext, StringUtil.getDataContent(contentText));

        Intent notifyIntent = new Intent(mContext, activity);
        notifyIntent.putExtra("to", from);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent whose extras are overwritten by the latest sender.
        PendingIntent appIntent = PendingIntent.getActivity(mContext, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification myNoti = new Notification();
        myNoti.flags = Notification.FLAG_AUTO_CANCEL;
        myNoti.icon = iconId;
        myNoti.tickerText = contentTitle;

        // Sound plays only while the openfire_login_first preference is false or absent.
        if (!PreferenceManage.getBoolean("openfire_login_first", false)) {
            myNoti.defaults = Notification.DEFAULT_SOUND;
        }

        myNoti.setLatestEventInfo(mContext, contentTitle, spannableString, appIntent);

        notificationManager.notify(0, myNoti);
    }

    /**
     * Same as the five-argument overload, but it also passes catory in the extras and starts the
     * activity with FLAG_ACTIVITY_NEW_TASK.
     */
    public void setNotiType(int iconId, String contentTitle, String contentText, Class activity, String from, String catory) {

        SpannableString spannableString = FaceTextUtils.toSpannableString(mContext, StringUtil.getDataContent(contentText));

        Intent notifyIntent = new Intent(mContext, activity);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putString("to", from);
        bundle.putString("catory", catory);
        notifyIntent.putExtras(bundle);

        PendingIntent appIntent = PendingIntent.getActivity(mContext, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification myNoti = new Notification();
        myNoti.flags = Notification.FLAG_AUTO_CANCEL;
        myNoti.icon = iconId;
        myNoti.tickerText = contentTitle;

        if (!PreferenceManage.getBoolean("openfire_login_first", false)) {
            myNoti.defaults = Notification.DEFAULT_SOUND;
        }

        myNoti.setLatestEventInfo(mContext, contentTitle, spannableString, appIntent);

        notificationManager.notify(0, myNoti);
    }

    public void cleanNotify() {
        notificationManager.cancel(0);
    }
}
