/*
 * The app's start here: Robolectric is the app's host, so this starts the API server's stand-in
 * (ShopApiServer) and WebViewActivity under Robolectric, lets the start-up calls finish, and prints
 * what the screen then holds. Run it with the README's start command.
 */
package shopserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytalix.android.WebViewActivity;
import com.sytalix.android.db.DataProvider;
import com.sytalix.android.ta00003.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Runs the main looper, its clock going on with the real one (Volley's image loader delivers
     * after a delay), until the server has been quiet and the looper idle for a while
     */
    public static void settle() throws Exception {
        ShopApiServer server = ShopApiServer.start();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (quiet < 6 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            main.idleFor(Duration.ofMillis(50));
            quiet = server.quietFor() > 300 && main.isIdle() ? quiet + 1 : 0;
        }
    }

    /** The HTML of a page, as the WebView would get it */
    public static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static CharSequence firstText(View view) {
        if (view instanceof TextView) return ((TextView) view).getText();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CharSequence text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }

    @Test
    public void start() throws Exception {
        ShopApiServer.start();
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        settle();

        String url = shadowOf(activity.webView).getLastLoadedUrl();
        System.out.println("== WebView: " + url);
        System.out.println(fetch(url));
        int[] marks = {R.id.new_push, R.id.new_event, R.id.new_chat};
        String[] names = {"push", "event", "chat"};
        for (int i = 0; i < marks.length; i++) {
            System.out.println("== footer " + names[i] + " new mark: "
                    + (activity.findViewById(marks[i]).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        }
        System.out.println("== chat tab: " + (activity.findViewById(R.id.chat_tab).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            CharSequence title = dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getTitle()
                    : firstText(dialog.getWindow().getDecorView());
            System.out.println("== open dialog: " + dialog.getClass().getSimpleName() + " \"" + title + "\"");
        }
        try (Cursor c = activity.getContentResolver().query(DataProvider.URI_M_SHOP, null, null, null, null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder("== t_shop:");
                for (int i = 0; i < c.getColumnCount(); i++) row.append(' ').append(c.getColumnName(i)).append('=').append(c.getString(i));
                System.out.println(row);
            }
        }
    }
}
