/*
 * Robolectric tests that hand made-up FCM data messages straight to MyFirebaseMessagingService and
 * follow each one through the app. The tests check the notification it posts, the
 * PushDialogActivity it starts, and what the dialog's open button leads to: a WebViewActivity
 * page, an outside ACTION_VIEW link or CasaWebViewActivity. receive feeds a message and notified
 * reads it back, clearing the manager as it goes. openPush and startWith then carry a push from
 * the dialog into the activity. The inherited context, server, user(), page() and start() link the
 * app's side to the stub server's record of requests and read pushes.
 */
package com.sytalix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.sytalix.android.common.SharedData;
import com.sytalix.android.fcm.MyFirebaseMessagingService;
import com.sytalix.android.ta00003.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import shopserver.AppStart;

/** Push messages, their detail and the couponland window */
public class PushTest extends AppTestBase {

    private void receive(String pushKey, String contentsType) {
        // Each call builds and creates a new service instance, so no state is held in the service
        // between messages. Every message gets the same push_id, title, text and link, and only
        // push_key and contents_type vary.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("x@gcm.googleapis.com").addData("push_key", pushKey).addData("push_id", "1")
                        .addData("title", "お知らせ").addData("text", "本文").addData("contents_type", contentsType)
                        .addData("link", "http://app-api.example/sns").build());
    }

    /** The text of the one notification posted since the last look */
    private String notified() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        // Checking for exactly one notification only works because the cancelAll below empties the
        // manager after each look.
        assertEquals(1, notifications.getAllNotifications().size());
        String text = notifications.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // Without this the next notified() call would see the old notification as well and its
        // size check would fail.
        manager.cancelAll();
        return text;
    }

    @Test
    public void pushIsNotifiedAndOpensDialog() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        receive("news1", "1");
        assertEquals("お知らせ", notified());
        // A push whose contents_type is "1" starts the dialog with its key and also stores the key
        // in SharedData.
        Intent dialog = app.getNextStartedActivity();
        assertEquals(PushDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("news1", dialog.getStringExtra("push_key"));
        assertEquals("news1", SharedData.getPushKey(context));

        // With an empty contents_type the notification shows the text, not the title, and no
        // dialog is started.
        receive("chat4", "");
        assertEquals("本文", notified());
        assertNull(app.getNextStartedActivity());

        // With the message setting turned off, the same push that opened a dialog above now only
        // notifies.
        SharedData.setMessage(context, false);
        receive("news1", "1");
        assertEquals("お知らせ", notified());
        assertNull(app.getNextStartedActivity());

        // A message that has only a title and no push_key is still notified, with the title as its
        // text.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("x@gcm.googleapis.com").addData("title", "鍵なし").build());
        assertEquals("鍵なし", notified());

        // two notifications showing open with their own messages
        receive("news1", "1");
        // Sleeps until 10 ms past the next whole second. At a clock of ...1234 ms it sleeps 1000 -
        // 234 + 10 = 776 ms and wakes at ...2010, so the second push comes in a later second than
        // the first.
        Thread.sleep(1000 - System.currentTimeMillis() % 1000 + 10);
        receive("site2", "1");
        Set<String> keys = new HashSet<>();
        for (Notification n : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Each notification's PendingIntent keeps the intent it would start, and that intent's
            // push_key shows which message it opens.
            keys.add(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("push_key"));
        }
        assertEquals(new HashSet<>(Arrays.asList("news1", "site2")), keys);
    }

    /** Receives a push, and presses the open button of the dialog that it opens */
    private Intent openPush(String pushKey, String contentsType) {
        receive(pushKey, contentsType);
        // This is the dialog intent that receive just caused.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PushDialogActivity dialog = Robolectric.buildActivity(PushDialogActivity.class, intent).setup().get();
        // An SNS push shows its title in the dialog, and any other push shows the fixed
        // new-message line.
        assertEquals("SNS".equals(contentsType) ? "お知らせ" : "新しいメッセージが届きました。",
                ((TextView) dialog.findViewById(R.id.push_text)).getText().toString());
        dialog.findViewById(R.id.btn_open).performClick();
        assertTrue(dialog.isFinishing());
        // The dialog has finished by now, so whatever its open button started is read from the
        // dialog's own shadow.
        return shadowOf(dialog).getNextStartedActivity();
    }

    private WebViewActivity startWith(Intent intent) throws Exception {
        SharedData.setFirstSegment(context, false);
        return start(WebViewActivity.class, intent);
    }

    @Test
    public void pushDetailOpensItsLinkInWebView() throws Exception {
        WebViewActivity activity = startWith(openPush("news1", "1"));
        // The expected page is not the link the push carried, so this checks that the page comes
        // after the push/detail request asserted below.
        assertEquals("http://api.shopapp.example/page/event?sid=3", page(activity));
        assertTrue(activity.findViewById(R.id.tab_push).isSelected());
        assertTrue(user().pushesRead.contains("news1"));
        assertTrue(server.requests.contains("https://app-api.example/api/push/detail"));
    }

    @Test
    public void pushDetailOpensOutsideOrCouponland() throws Exception {
        Intent sns = openPush("sns9", "SNS");
        // An SNS push goes straight to a view intent for its own link and starts no
        // WebViewActivity.
        assertEquals(Intent.ACTION_VIEW, sns.getAction());
        assertEquals("http://app-api.example/sns", sns.getDataString());

        startWith(openPush("site2", "1"));
        // For site2 the outside link is opened after WebViewActivity starts, as the application's
        // next activity.
        Intent outside = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://app-api.example/outside/2", outside.getDataString());

        WebViewActivity activity = startWith(openPush("land3", "1"));
        // For land3 the WebViewActivity itself starts CasaWebViewActivity.
        Intent couponland = shadowOf(activity).getNextStartedActivity();
        assertEquals(CasaWebViewActivity.class.getName(), couponland.getComponent().getClassName());
        CasaWebViewActivity casa = start(CasaWebViewActivity.class, couponland);
        assertEquals("http://app-api.example/redirect/event/id/41", page(casa));
        assertTrue(AppStart.fetch(page(casa)).contains("クーポンランド"));
    }

    @Test
    public void unknownPushKeyLeavesTopPage() throws Exception {
        // The stub answers push/detail with status 201 for a key it does not know, and the
        // activity stays on the top page.
        WebViewActivity activity = startWith(openPush("gone", "1"));
        assertTrue(page(activity).contains("/page/top?"));
        assertTrue(activity.findViewById(R.id.tab_top).isSelected());
    }
}
