/*
 * Walks CheckPermissionActivity through its dialogs. First an intro dialog, whose confirm requests
 * the permissions from the permissions_array extra. After a refusal with "don't ask again" it
 * detours to the app's settings page; after a plain refusal it closes. Helpers read the latest
 * dialog, requiring it to be showing, and confirm it by clicking the positive button and draining
 * the main looper.
 */
package com.qihoo.billkeeper.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.qihoo.billkeeper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The permission gate: ask, request, the settings detour after "don't ask again", the grant. */
@RunWith(RobolectricTestRunner.class)
public class CheckPermissionActivityTest {
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    /**
     * Initialized per test instance, after Robolectric has created that test's Application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the gate with the given permissions as the permissions_array extra; calling it with
     * no arguments passes an empty array.
     */
    private CheckPermissionActivity gate(String... permissions) {
        Intent intent = new Intent(app, CheckPermissionActivity.class).putExtra("permissions_array", permissions);
        return Robolectric.buildActivity(CheckPermissionActivity.class, intent).setup().get();
    }

    private static AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the work posted by the click run before the test checks its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void refusalWithDontAskAgainLeadsToSettingsAndTheGrantClosesTheGate() {
        CheckPermissionActivity gate = gate(CAMERA);
        assertEquals(app.getString(R.string.permission_require_intro), message());
        confirm();
        ShadowActivity.PermissionsRequest request = shadowOf(gate).getLastRequestedPermission();
        // Request code the gate uses; the results below are fed back under the same code.
        assertEquals(0x65, request.requestCode);
        assertArrayEquals(CAMERA, request.requestedPermissions);

        // refused with "don't ask again": no rationale to show any more
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        // With no rationale to show, the denial counts as permanent, so the gate shows the
        // settings message instead of closing.
        gate.onRequestPermissionsResult(0x65, CAMERA, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permission_by_setting), message());
        confirm();
        ShadowActivity.IntentForResult settings = shadowOf(gate).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The settings intent opens this app's details page through a package: URI.
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());

        // Granted while in settings: on return, even with RESULT_CANCELED, the gate shows the
        // success toast and finishes.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(gate).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.permission_grant_suc), ShadowToast.getTextOfLatestToast());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void plainRefusalClosesAndStorageIsTheDefault() {
        // With no permissions given, the gate asks for external storage write.
        CheckPermissionActivity gate = gate();
        confirm();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(gate).getLastRequestedPermission().requestedPermissions);
        // A rationale still available makes this a plain refusal: the gate finishes without
        // another dialog, so only the intro was ever shown.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        gate.onRequestPermissionsResult(0x65, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(gate.isFinishing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
