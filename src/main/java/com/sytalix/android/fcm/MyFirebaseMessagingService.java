/*
 * Turns incoming FCM data messages into system notifications that open PushDialogActivity.
 * onMessageReceived hands a non-empty data map to sendNotification, which reads the push fields
 * and rewrites them for chat pushes. sendNotification then records the push key in SharedData,
 * builds the launch Intent through createIntent, and posts a notification under a time-derived id.
 * When the stored message setting is on, non-chat pushes also open the activity at once. Messages
 * that carry only a notification payload are logged and never shown by this code.
 */
package com.sytalix.android.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.sytalix.android.PushDialogActivity;
import com.sytalix.android.common.SharedData;
import com.sytalix.android.common.StringUtil;
import com.sytalix.android.ta00003.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Implementation of FirebaseMessagingService to receive notifications messages.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * メッセージ受信時にディスパッチ
     * DATAキーの場合に動作
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "From: " + message.getFrom());

        // Check if message contains a data payload.
        if (message.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + message.getData());
            // Only the data map drives the notification; the notification payload checked below is
            // logged and otherwise ignored.
            sendNotification(message.getData());
        }

        // Check if message contains a notification payload.
        if (message.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + message.getNotification().getBody());
        }
    }

    private void sendNotification(Map<String,String> parameter) {
        // push_key and contents_type go through StringUtil.null2string because contains and equals
        // are called on them below; the other fields are read raw.
        String PUSH_KEY = StringUtil.null2string(parameter.get("push_key"));
        String TEXT = parameter.get("text");
        String PUSH_ID = parameter.get("push_id");
        String TITLE = parameter.get("title");
        String CONTENTS_TYPE = StringUtil.null2string(parameter.get("contents_type"));
        String LINK = parameter.get("link");
        // A push key containing "chat" forces the contents type and link to "chat" and keeps the
        // message text; any other push shows its title as the notification text instead.
        if (PUSH_KEY.contains("chat")) {
            CONTENTS_TYPE = "chat";
            LINK = "chat";
        } else {
            TEXT = TITLE;
        }
        SharedData.setPushKey(MyFirebaseMessagingService.this, PUSH_KEY);

        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("ddkkmmss"); // 時刻を表すフォーマットを指定してSimpleDateFormatを作成
        // The day, 1–24 hour, minute and second digits are read as one integer: the 5th at
        // 14:03:27 gives "05140327", parsed as 5140327, and the largest, "31245959", still fits in
        // an int.
        int notificationId = Integer.valueOf(sdf.format(date)); // 通知IDは時刻

        // All notifications share one channel, named after the app.
        final String NOTIFICATION_CHANNEL_ID = getPackageName();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification Channel 設定
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later a notification must name a channel; registering a channel
            // with an existing id again does not create a second one.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Intent intent = new Intent(MyFirebaseMessagingService.this, PushDialogActivity.class);
        intent = createIntent(intent,TEXT,CONTENTS_TYPE,PUSH_ID,PUSH_KEY,LINK);
        boolean message = SharedData.getMessage(this);
        // With the message setting on, non-chat pushes open the dialog immediately as well as
        // posting the notification; chat pushes only post the notification.
        if(message && !PUSH_KEY.contains("chat")){
            startActivity(intent);
        }
        // The notification id as request code keeps each notification's own extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, notificationId , intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(TEXT)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    private Intent createIntent(Intent intent,String text,String contents,String push_id,String push_key,String link ){
        // NEW_TASK is needed because the activity is started from a service context, and
        // MULTIPLE_TASK lets each push open its own task instead of reusing one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.putExtra("push_id", push_id);
        intent.putExtra("push_key", push_key);
        intent.putExtra("contents_type",contents);
        // Only SNS pushes carry the title and link extras; for other types the activity receives
        // just push_id, push_key and contents_type.
        if(contents.equals("SNS")){
            intent.putExtra("title", text);
            intent.putExtra("link", link);
            intent.putExtra("contents_type","SNS");
        }
        return intent;
    }
}
