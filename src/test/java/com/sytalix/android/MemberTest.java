/*
 * Tests the member dialog and the move of an account to another phone. Each test starts
 * WebViewActivity through AppTestBase and drives the dialog or the UserAccount screen. It waits
 * with AppStart.settle for the server calls to finish, then checks both the server's user record
 * and the values kept in SharedData.
 */
package com.sytalix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.sytalix.android.common.SharedData;
import com.sytalix.android.ta00003.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

import shopserver.AppStart;

/** Member registration and the change of phone */
public class MemberTest extends AppTestBase {

    @Test
    public void firstStartRegistersMember() throws Exception {
        // start() leaves the first-segment flag untouched, so the account dialog opens by itself
        // at start.
        WebViewActivity activity = start();
        Dialog dialog = dialog(activity, "dialog");
        // A non-business member has the position column hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.position_colum_layout).getVisibility());
        ((EditText) dialog.findViewById(R.id.nameText)).setText(" 佐藤 ");
        ((DatePicker) dialog.findViewById(R.id.birthdate_datePicker)).updateDate(1985, 4, 6);
        // DatePicker months count from zero, so month 4 above is stored as 05 in 1985-05-06.
        dialog.findViewById(R.id.create_button).performClick();
        AppStart.settle();

        // The name is stored with its surrounding spaces trimmed.
        assertEquals("佐藤", user().profile.get("name"));
        assertEquals("1985-05-06", user().profile.get("birthday"));
        assertEquals(user().userNo, SharedData.getUserId(context));
        assertEquals("1985-05-06", SharedData.getBirthDay(context));
        // A successful entry closes the dialog and clears the first-segment flag.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertFalse(SharedData.isFirstSegment(context));
    }

    @Test
    public void futureBirthdayIsRefused() throws Exception {
        WebViewActivity activity = startMember();
        tap(activity, "app://account");
        Dialog dialog = dialog(activity, "dialog");
        ((DatePicker) dialog.findViewById(R.id.birthdate_datePicker)).updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
        // January first of next year is in the future whatever today is.
        dialog.findViewById(R.id.create_button).performClick();
        AppStart.settle();
        assertEquals("未来の日付は登録できません。", ShadowToast.getTextOfLatestToast());
        // Nothing reaches the server, and the button is enabled again for a retry.
        assertTrue(user().profile.isEmpty());
        assertTrue(dialog.findViewById(R.id.create_button).isEnabled());
    }

    @Test
    public void businessMemberGetsBusinessLayout() throws Exception {
        WebViewActivity activity = startMember();
        // The business flag is set after start but before the dialog opens, so the dialog is built
        // with it.
        SharedData.setBtoB(context, "1");
        tap(activity, "app://account");
        Dialog dialog = dialog(activity, "dialog");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.position_colum_layout).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.birthdate_datePicker).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.gender_spinner).getVisibility());
    }

    private UserAccount openUserAccount(WebViewActivity activity) throws Exception {
        tap(activity, "app://modelchange");
        // Robolectric records the started intent instead of opening the screen, so the test builds
        // UserAccount from that intent, keeping its shopId extra.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(UserAccount.class, intent).setup().get();
    }

    private void clickAndSettle(UserAccount account, int id) throws Exception {
        account.findViewById(id).performClick();
        AppStart.settle();
    }

    /** Another phone: no id file, no preferences */
    private void newPhone(String uid) {
        // Clearing preferences and the id file makes the next start act like a new install; the
        // UUID is set after clearing so that the start writes this id.
        SharedData.clear(context);
        new File(Environment.getExternalStorageDirectory(), "bondapp/bondapp_3.txt").delete();
        SharedData.setUUID(context, uid);
    }

    @Test
    public void changeOfPhoneTakesOldAccountOver() throws Exception {
        SharedData.setUUID(context, "old-phone");
        UserAccount oldPhone = openUserAccount(startMember());
        // Issuing on the old phone fills the shown number and PIN, which are then typed into the
        // new phone.
        clickAndSettle(oldPhone, R.id.btn_issue);
        String userNo = ((TextView) oldPhone.findViewById(R.id.userNoText)).getText().toString();
        String pin = ((TextView) oldPhone.findViewById(R.id.userPinText)).getText().toString();
        assertEquals(server.user("old-phone").userNo, userNo);
        // Two stamps on the old account are checked on the new one after the change.
        server.user("old-phone").stamps = 2;

        newPhone("new-phone");
        UserAccount newPhone = openUserAccount(startMember());
        ((EditText) newPhone.findViewById(R.id.oldUserNoText)).setText(userNo);
        ((EditText) newPhone.findViewById(R.id.oldPinText)).setText(pin);
        clickAndSettle(newPhone, R.id.btn_change);

        // After the change, the new phone shows and keeps the old number and PIN, and the stamps
        // have moved across.
        assertEquals(userNo, ((TextView) newPhone.findViewById(R.id.userNoText)).getText().toString());
        assertEquals(pin, SharedData.getUserPin(context));
        assertEquals(2, server.user("new-phone").stamps);
        assertEquals("機種変更の手続きが完了しました。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPinIsRefused() throws Exception {
        SharedData.setUUID(context, "pin-old");
        UserAccount oldPhone = openUserAccount(startMember());
        clickAndSettle(oldPhone, R.id.btn_issue);
        String userNo = SharedData.getUserId(context);

        newPhone("pin-new");
        UserAccount newPhone = openUserAccount(startMember());
        ((EditText) newPhone.findViewById(R.id.oldUserNoText)).setText(userNo);
        ((EditText) newPhone.findViewById(R.id.oldPinText)).setText("x");
        // The PIN "x" does not match the issued one, so the change must fail.
        clickAndSettle(newPhone, R.id.btn_change);

        assertEquals("データが見つかりません", ShadowToast.getTextOfLatestToast());
        // The failed change leaves the new phone with no user number, and the old account keeps
        // its own.
        assertEquals("", ((TextView) newPhone.findViewById(R.id.userNoText)).getText().toString());
        assertEquals(userNo, server.user("pin-old").userNo);
    }
}
