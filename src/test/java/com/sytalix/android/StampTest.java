package com.sytalix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ImageView;

import com.sytalix.android.common.ImageCache;
import com.sytalix.android.ta00003.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import shopserver.AppStart;

/** Stamps by code, the stamp card's reset and tickets */
public class StampTest extends AppTestBase {

    /** Opens the stamp code dialog from the stamp page and sends a code */
    private void sendStampCode(WebViewActivity activity, String code) throws Exception {
        // The stamp link is clicked from the stamp tab, and the code dialog is found under the
        // fragment tag "dialog".
        tab(activity, R.id.tab_stamp);
        click(activity, "app://stamp");
        enter(dialog(activity, "dialog"), R.id.codeText, code, R.id.btn_ok);
    }

    /** Fills the card with stamps and turns it into a ticket */
    private String earnTicket(WebViewActivity activity) throws Exception {
        // Relies on code 1111 being accepted three times and on a card size of three in the
        // server's data.
        for (int i = 0; i < 3; i++) sendStampCode(activity, "1111");
        click(activity, "app://ticketget");
        // Takes the first ticket, which is the new one only while the user has a single ticket, as
        // in each test that calls this once.
        return user().tickets.keySet().iterator().next();
    }

    @Test
    public void stampCodeShowsStampThenStampPage() throws Exception {
        // Clearing the cache means the stamp bitmap checked below has to be loaded during this
        // test.
        ImageCache.clear();
        WebViewActivity activity = startMember();
        sendStampCode(activity, "1111");
        assertEquals(1, user().stamps);
        Dialog got = dialog(activity, "getstamp");
        assertNotNull(((BitmapDrawable) ((ImageView) got.findViewById(R.id.stampImg)).getDrawable()).getBitmap());
        tab(activity, R.id.tab_top);
        // The tab is switched away first, so pressing cancel is what brings the stamp page back.
        got.findViewById(R.id.btn_cancel).performClick();
        assertTrue(page(activity).contains("/page/stamp?"));
    }

    @Test
    public void stampCodeErrors() throws Exception {
        WebViewActivity activity = startMember();
        tab(activity, R.id.tab_stamp);
        click(activity, "app://stamp");
        // A code of only a space is rejected with the enter-a-code toast.
        enter(dialog(activity, "dialog"), R.id.codeText, " ", R.id.btn_ok);
        assertEquals("コードを入力してください。", ShadowToast.getTextOfLatestToast());

        sendStampCode(activity, "9999");
        assertEquals("このコードの受付は終了しました。", ShadowToast.getTextOfLatestToast());
        // The first use of 2222 gives a stamp. The second goes over its limit of one, and the
        // message carries that limit.
        sendStampCode(activity, "2222");
        sendStampCode(activity, "2222");
        assertEquals("このコードは1回まで利用できます。すでに1回利用しています。", ShadowToast.getTextOfLatestToast());
        // The stub resets its count of wrong codes on any known code, even a closed one. So 0000,
        // 0001 and 0002 are three misses in a row, which locks stamping.
        sendStampCode(activity, "0000");
        assertEquals("コードが正しくありません。", ShadowToast.getTextOfLatestToast());
        sendStampCode(activity, "0001");
        sendStampCode(activity, "0002");
        assertEquals("コードの入力ミスが続いたため、スタンプの取得がロックされました。", ShadowToast.getTextOfLatestToast());
        sendStampCode(activity, "1111");
        // Once locked, even the valid 1111 gives nothing, and the count stays at the one stamp
        // that 2222 gave.
        assertEquals(1, user().stamps);

        // an answer that comes after the dialog is closed is dropped, with no crash
        click(activity, "app://stamp");
        Dialog closing = dialog(activity, "dialog");
        ((EditText) closing.findViewById(R.id.codeText)).setText("1111");
        long sent = System.currentTimeMillis();
        closing.findViewById(R.id.btn_ok).performClick();
        while (server.quietFor() >= System.currentTimeMillis() - sent) Thread.sleep(10);
        Thread.sleep(300);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).dismiss();
        activity.getSupportFragmentManager().executePendingTransactions();
        AppStart.settle();
    }

    @Test
    public void stampResetClearsCard() throws Exception {
        WebViewActivity activity = startMember();
        sendStampCode(activity, "1111");
        tab(activity, R.id.tab_top);
        tap(activity, "app://stampreset");
        assertEquals(0, user().stamps);
        assertTrue(page(activity).contains("/page/stamp?"));
    }

    @Test
    public void fullCardBecomesTicket() throws Exception {
        WebViewActivity activity = startMember();
        tab(activity, R.id.tab_stamp);
        // With no stamps the server refuses, and its message is shown as a toast.
        click(activity, "app://ticketget");
        assertTrue(ShadowToast.showedToast("スタンプがまだたまっていません。"));
        String tid = earnTicket(activity);
        assertEquals(Boolean.FALSE, user().tickets.get(tid));
        // Making the ticket takes a full card's worth of stamps, so the three earned stamps go
        // back to zero.
        assertEquals(0, user().stamps);
        assertTrue(page(activity).contains("/page/ticket?"));
    }

    /** From the ticket page: use, the check, then the shop's code dialog */
    private Dialog openCodeDialog(WebViewActivity activity, String tid) throws Exception {
        tab(activity, R.id.tab_ticket);
        click(activity, "app://ticket?tid=" + tid + "&status=use");
        // The first dialog confirms the use. settle lets its request finish before the second
        // confirm dialog is looked up under the same tag.
        dialog(activity, "dialog").findViewById(R.id.btn_ticket).performClick();
        AppStart.settle();
        dialog(activity, "dialog").findViewById(R.id.btn_ticket).performClick();
        AppStart.settle();
        return dialog(activity, "dialog");
    }

    @Test
    public void ticketIsUsedWithShopCode() throws Exception {
        WebViewActivity activity = startMember();
        String tid = earnTicket(activity);
        Dialog code = openCodeDialog(activity, tid);
        enter(code, R.id.codeText, "1234", R.id.btn_ok);
        // A wrong shop code leaves the ticket unused and keeps the code dialog open.
        assertEquals("コードが正しくありません。", ShadowToast.getTextOfLatestToast());
        assertEquals(Boolean.FALSE, user().tickets.get(tid));
        assertTrue(code.isShowing());
        code.findViewById(R.id.btn_cancel).performClick();

        // 5555 is the code that the test expects the shop to accept.
        enter(openCodeDialog(activity, tid), R.id.codeText, "5555", R.id.btn_ok);
        assertEquals(Boolean.TRUE, user().tickets.get(tid));
        assertTrue(page(activity).contains("/page/ticket?"));
    }

    @Test
    public void ticketIsDeleted() throws Exception {
        WebViewActivity activity = startMember();
        String tid = earnTicket(activity);
        click(activity, "app://ticket?tid=" + tid + "&status=delete");
        // The tab is switched away before the delete is confirmed, so the ticket page below comes
        // from the delete itself.
        tab(activity, R.id.tab_top);
        dialog(activity, "dialog").findViewById(R.id.btn_ticket).performClick();
        AppStart.settle();
        assertTrue(user().tickets.isEmpty());
        assertEquals("削除しました。", ShadowToast.getTextOfLatestToast());
        assertTrue(page(activity).contains("/page/ticket?"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }
}
