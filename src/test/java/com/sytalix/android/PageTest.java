/*
 * Tests what start-up, the footer, access logging, coupons and chat send to the server and show.
 * Each test starts WebViewActivity and lets AppStart.settle finish the queued requests. It then
 * checks the server's requests and logs, SharedData, the stored shop row or the last loaded page.
 */
package com.sytalix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.android.volley.NetworkDispatcher;
import com.sytalix.android.common.SharedData;
import com.sytalix.android.db.DataProvider;
import com.sytalix.android.ta00003.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import shopserver.AppStart;

/** The start's server calls, the footer, the logs, coupons and chat */
public class PageTest extends AppTestBase {

    /** Volley's network threads alive in this JVM */
    private static long dispatchers() {
        // Counts Volley's NetworkDispatcher threads, so a test can tell whether new request queues
        // were started.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void startKeepsShopRow() throws Exception {
        startMember();
        // Start-up's shop request stores the row for shop 3 through the content provider.
        try (Cursor c = context.getContentResolver().query(DataProvider.URI_M_SHOP, null, "id = ?", new String[]{"3"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("サンプル工務店", c.getString(c.getColumnIndex("name")));
            assertEquals("UA-0000-1", c.getString(c.getColumnIndex("tracking_id")));
        }
    }

    @Test
    public void memberCheckStoresProfileAndShowsNotice() throws Exception {
        SharedData.setUUID(context, "member-check");
        // The profile is put on the server before start, so the user check can copy it into
        // SharedData.
        server.user("member-check").profile.put("name", "山田");
        startMember();
        assertEquals("山田", SharedData.getName(context));
        assertEquals("1", SharedData.getFooterChat(context));
        // The latest alert carries the notice title from the server.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("年末年始の営業のお知らせ", shadowOf(alert).getTitle().toString());
        assertTrue(server.requests.contains("https://api.shopapp.example/api/user/check"));
    }

    @Test
    public void footerMarksFollowWhatIsUnread() throws Exception {
        SharedData.setFirstSegment(context, false);
        // Built without start() to keep the controller for pausing and resuming.
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class).setup();
        AppStart.settle();
        WebViewActivity activity = controller.get();
        // Each pause and resume runs onResume, which re-reads the chat flag and reloads the footer
        // marks.
        controller.pause().resume();
        AppStart.settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chat_tab).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.new_push).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.new_event).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.new_chat).getVisibility());

        tab(activity, R.id.tab_event);
        // Opening both event items clears the event mark while the push mark stays.
        click(activity, "app://access?div=event&mid=41");
        click(activity, "app://access?div=event&mid=42");
        controller.pause().resume();
        AppStart.settle();
        assertEquals(View.GONE, activity.findViewById(R.id.new_event).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.new_push).getVisibility());

        // Flag "0" hides the chat tab at the next resume.
        SharedData.setFooterChat(context, "0");
        controller.pause().resume();
        AppStart.settle();
        assertEquals(View.GONE, activity.findViewById(R.id.chat_tab).getVisibility());
    }

    @Test
    public void tabsAndDivisionLinksAreLogged() throws Exception {
        WebViewActivity activity = startMember();
        // The thread count is taken before any tab or link is used.
        long dispatchers = dispatchers();
        String uid = SharedData.getUUID(context);
        tab(activity, R.id.tab_stamp);
        // The page URL joins the tab name, shop 3 and this device's UUID.
        assertEquals("https://api.shopapp.example/page/stamp?sid=3&uid=" + uid, page(activity));
        assertTrue(activity.findViewById(R.id.tab_stamp).isSelected());
        tab(activity, R.id.tab_top);
        // Access links log the division and load the page named by their url parameter.
        click(activity, "app://access?div=house");
        assertEquals("http://api.shopapp.example/page/house?sid=3&uid=" + uid, page(activity));
        // Tab clicks and access links leave separate entries in the server log.
        assertTrue(server.logs.contains(uid + " access stamp"));
        assertTrue(server.logs.contains(uid + " access/house 1"));
        assertTrue("the logs start no request threads of their own", dispatchers() <= dispatchers);
    }

    @Test
    public void couponIsUsedAndPageReloaded() throws Exception {
        WebViewActivity activity = startMember();
        click(activity, "app://coupon?id=31");
        assertTrue(user().couponsUsed.contains("31"));
        // Using a coupon reloads the page exactly once, and the reloaded page shows the coupon as
        // used.
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
        assertTrue(AppStart.fetch(page(activity)).contains("粗品プレゼント 使用済み"));
    }

    @Test
    public void chatMessageReachesShop() throws Exception {
        WebViewActivity activity = startMember();
        tab(activity, R.id.tab_chat);
        // The message is encoded in the link and must reach the shop with its space intact after
        // overrideLink encodes it again.
        tap(activity, "app://chat?owner=3&m=" + Uri.encode("見学したい です"));
        assertEquals("[3: 見学したい です]", user().chats.toString());
        // The chat push goes to its own server, not the page host.
        assertTrue(server.requests.contains("https://app-api.example/api/chat/push"));
    }
}
