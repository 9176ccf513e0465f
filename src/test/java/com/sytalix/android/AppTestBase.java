package com.sytalix.android;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.sytalix.android.common.SharedData;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shopserver.AppStart;
import shopserver.ShopApiServer;

/** Starts the app against the API server's stand-in, and taps through it as a user would */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTextToast.class)
public abstract class AppTestBase {

    protected ShopApiServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        server = ShopApiServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    protected WebViewActivity start() throws Exception {
        return start(WebViewActivity.class, new Intent(context, WebViewActivity.class));
    }

    protected <T extends WebViewActivity> T start(Class<T> cls, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        AppStart.settle();
        return activity;
    }

    /** Starts the app with the first member dialog already answered */
    protected WebViewActivity startMember() throws Exception {
        SharedData.setFirstSegment(context, false);
        return start();
    }

    protected ShopApiServer.User user() {
        return server.user(SharedData.getUUID(context));
    }

    /** Follows a link as the WebView hands it to the app */
    protected void tap(WebViewActivity activity, String url) throws Exception {
        if (!shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, url)) {
            activity.webView.loadUrl(url);
        }
        AppStart.settle();
    }

    /** Taps the first link of the page on screen that starts with prefix */
    protected void click(WebViewActivity activity, String prefix) throws Exception {
        String html = AppStart.fetch(shadowOf(activity.webView).getLastLoadedUrl());
        Matcher m = Pattern.compile("href=\"(" + Pattern.quote(prefix) + "[^\"]*)\"").matcher(html);
        if (!m.find()) throw new AssertionError("no link " + prefix + " in " + html);
        tap(activity, m.group(1));
    }

    /** Opens a tab of the footer */
    protected void tab(WebViewActivity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        AppStart.settle();
    }

    protected String page(WebViewActivity activity) {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    protected Dialog dialog(WebViewActivity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, fragment);
        return fragment.getDialog();
    }

    /** Types into a dialog's field and presses its button */
    protected void enter(Dialog dialog, int field, String text, int button) throws Exception {
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.findViewById(button).performClick();
        AppStart.settle();
    }
}
