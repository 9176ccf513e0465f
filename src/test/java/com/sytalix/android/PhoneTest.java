/*
 * Tests what runs on the device itself: the device id kept in a file at start, the shop table's
 * insert, query and delete, and the hash, bitmap, image cache and text helpers. Each test calls
 * them directly or through start() and compares exact results.
 */
package com.sytalix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.sytalix.android.common.BitmapUtil;
import com.sytalix.android.common.ImageCache;
import com.sytalix.android.common.MD5;
import com.sytalix.android.common.SharedData;
import com.sytalix.android.common.StringUtil;
import com.sytalix.android.db.DataProvider;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** What runs on the phone alone: the start's device id, the shop table, the common helpers */
public class PhoneTest extends AppTestBase {

    /**
     * The id file for shop 3 under external storage, as start-up reads and writes it.
     */
    private File idFile() {
        return new File(Environment.getExternalStorageDirectory(), "bondapp/bondapp_3.txt");
    }

    @Test
    public void startKeepsNewDeviceIdInFileAndPreferences() throws Exception {
        WebViewActivity activity = start();
        String uuid = SharedData.getUUID(context);
        // 36 is the length of a UUID written as text with hyphens.
        assertEquals(36, uuid.length());
        // The file holds the id alone, with no line end.
        assertEquals(uuid, new String(Files.readAllBytes(idFile().toPath()), StandardCharsets.UTF_8));
        assertEquals("https://api.shopapp.example/page/top?sid=3&uid=" + uuid, page(activity));
        // The user agent carries the app id and version from SharedData.
        assertTrue(activity.webView.getSettings().getUserAgentString().contains(" ta00003/2.1.0 ("));
    }

    @Test
    public void startReadsDeviceIdKeptInFile() throws Exception {
        idFile().getParentFile().mkdirs();
        // A file with a line end and a different stored id: the file wins, and the line end is
        // dropped.
        Files.write(idFile().toPath(), "kept-id\n".getBytes(StandardCharsets.UTF_8));
        SharedData.setUUID(context, "other-id");
        WebViewActivity activity = start();
        assertEquals("kept-id", SharedData.getUUID(context));
        assertTrue(page(activity).endsWith("uid=kept-id"));
    }

    @Test
    public void shopTableStoresAndRefusesUnknownUri() {
        ContentValues values = new ContentValues();
        values.put(DataProvider.TABLE_COLUMN_M_SHOP_ID, "7");
        values.put(DataProvider.TABLE_COLUMN_M_SHOP_NAME, "店");
        context.getContentResolver().insert(DataProvider.URI_M_SHOP, values);
        try (Cursor c = context.getContentResolver().query(DataProvider.URI_M_SHOP, null, "id = ?", new String[]{"7"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("店", c.getString(c.getColumnIndex("name")));
        }
        // Delete reports the one row it removed.
        assertEquals(1, context.getContentResolver().delete(DataProvider.URI_M_SHOP, "id = ?", new String[]{"7"}));
        try {
            // A path outside the provider's tables must throw IllegalArgumentException; reaching
            // fail() means it did not.
            context.getContentResolver().query(Uri.parse(DataProvider.URI_CONTENT + "/t_user"), null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void md5Hashes() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.crypt("abc"));
        assertEquals("", MD5.crypt(""));
        // The stream form gives the same hash as the string form.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.crypt(new ByteArrayInputStream("abc".getBytes())));
    }

    @Test
    public void bitmapsAreSampledAndCached() throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // 4000/800 and 3000/600 are both 5, and 5 is expected, so the factor is not limited to
        // powers of two.
        assertEquals(5, BitmapUtil.calculateInSampleSize(options, 800, 600));
        // Asking for the full size gives a factor of 1.
        assertEquals(1, BitmapUtil.calculateInSampleSize(options, 4000, 3000));

        File file = new File(context.getCacheDir(), "b.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap sampled = BitmapUtil.decodeSampledBitmapFromFile(file.getPath(), 100, 50);
        // A 400 by 200 image asked for at 100 by 50 decodes 100 wide.
        assertEquals(100, sampled.getWidth());

        ImageCache.setImage("k", sampled);
        assertEquals(sampled, ImageCache.getImage("k"));
        ImageCache.clear();
        // clear drops the image kept under "k".
        assertFalse(ImageCache.hasImage("k"));
    }

    @Test
    public void textIsEncodedAndCleaned() {
        // "7" is padded on the left with "0" to width 3.
        assertEquals("007", StringUtil.padLeft("7", "0", 3));
        // The literal text "null" counts as no value.
        assertEquals("", StringUtil.null2string("null"));
        // Spaces become + and other characters become percent-encoded UTF-8 bytes, which
        // url2decode reverses.
        assertEquals("a+b%E3%81%82", StringUtil.url2encode("a bあ"));
        assertEquals("あ", StringUtil.url2decode("%E3%81%82"));
        // Tags are removed even when broken across a line, and a hex character reference becomes
        // its character.
        assertEquals("acあx", StringUtil.htmlTagRemover("a<b\n>c</b>&#x3042;x"));
        // Semicolons and the trailing space outside the reference are kept as written.
        assertEquals("Hi; A; Ok ", StringUtil.htmlTagRemover("Hi; &#x41;; Ok "));
    }
}
