/*
 * Checks the plugin screens that page calls start and the answers that come back to the page
 * through PluginBroadcastManager. Each test first opens index.html on a set-up SDK. It then makes
 * a call through LoanPages, starts the screen the app was asked to open, and hands it a camera,
 * contact or import result. The answer is read as the last script run in the page: a
 * platformAdapter.callback with the call's callback name, so ANSWER is their shared prefix. The
 * last test registers listeners directly and checks which broadcasts reach them.
 */
package com.melsaria.loan.manager;

import static com.melsaria.loan.activity.LoanPages.call;
import static com.melsaria.loan.activity.LoanPages.lastScript;
import static com.melsaria.loan.activity.LoanPages.open;
import static com.melsaria.loan.activity.LoanPages.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.melsaria.loan.activity.CheckContactActivity;
import com.melsaria.loan.activity.LoanPages;
import com.melsaria.loan.activity.WebActivity;
import com.moxie.client.MainActivity;
import com.olive.liveness.SampleLivenessActivity;
import com.olive.register.SampleImageCaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Plugin screens started from page calls, their broadcast results back to the page; the hand-off rules. */
@RunWith(RobolectricTestRunner.class)
public class PluginScreensTest {
    /**
     * Shared start of every answer script; the callback name given in the call follows as the
     * first argument.
     */
    private static final String ANSWER = "window.$$ && window.$$.platformAdapter && $$.platformAdapter.callback(";
    private final Application app = RuntimeEnvironment.getApplication();
    private WebActivity page;

    @Before
    public void openIndex() throws Exception {
        LoanPages.setUpSdk();
        page = open(app, "qihooloan", "index.html");
    }

    /** The system camera handing back a picture to the screen that asked for it. */
    private static void takePicture(Activity screen) {
        // The screen must have asked for the system camera; the result it receives carries a 4x4
        // bitmap as its data extra.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void livenessAndCaptureScreensAnswerThePage() throws Exception {
        call(page, "startLiveness", "live");
        SampleLivenessActivity liveness = started(SampleLivenessActivity.class);
        takePicture(liveness);
        String answer = lastScript(page);
        // Checked by prefix and content only, since the data and dataFull fields hold the encoded
        // picture.
        assertTrue(answer, answer.startsWith(ANSWER + "'live',null,{\"code\":\"S\",\"msg\":\"\",\"result\":{\"isOnLiveness\":true,"
                + "\"sucess\":true,\"failCode\":0,\"data\":\"") && answer.contains("\"dataFull\":\""));
        assertTrue(liveness.isFinishing());

        // Mode 2 and callback cap; the answer echoes the mode, and faceExists comes back false.
        call(page, "captureImage", "2", "cap");
        SampleImageCaptureActivity capture = started(SampleImageCaptureActivity.class);
        takePicture(capture);
        answer = lastScript(page);
        assertTrue(answer, answer.startsWith(ANSWER + "'cap',null,{\"code\":\"S\",\"msg\":\"\",\"result\":{\"mode\":2,\"image\":\"")
                && answer.endsWith("\"faceExists\":false}})"));

        call(page, "startLiveness", "live");
        liveness = started(SampleLivenessActivity.class);
        // A cancelled camera result gives code F with sucess false and failCode 1.
        shadowOf(liveness).receiveResult(shadowOf(liveness).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(ANSWER + "'live',null,{\"code\":\"F\",\"msg\":\"\",\"result\":{\"isOnLiveness\":true,\"sucess\":false,\"failCode\":1}})",
                lastScript(page));
    }

    /** The contacts provider: two phone entries, the first one picked. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query gets the first row, and the phone list also gets a second. The picked
            // data row therefore names one contact, while the phone list counts two.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"张三", "13800000001"});
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                cursor.addRow(new Object[] {"李四", "13800000002"});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactPickerAnswersThePickedNumberAndTheListAskedFor() throws Exception {
        // Registers this provider under the contacts authority and grants READ_CONTACTS before the
        // picker queries it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        call(page, "getContact", "1", "con");
        CheckContactActivity picker = started(CheckContactActivity.class);
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/7")));
        // getContact asked for 1, so contactList holds one entry while contactNum counts both
        // phone rows.
        assertEquals(ANSWER + "'con',null,{\"code\":\"S\",\"msg\":\"\",\"result\":{\"name\":\"张三\",\"phone\":\"13800000001\","
                + "\"contactNum\":2,\"contactList\":[{\"name\":\"张三\",\"number\":\"13800000001\"}]}})", lastScript(page));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void moxieImportIsStartedByThePageAndItsResultReachesThePageCallback() throws Exception {
        call(page, "startMoXie", "{\"userId\":\"u1\",\"function\":\"bank\",\"quitDisable\":true}", "mx");
        ShadowActivity.IntentForResult open = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(351, open.requestCode);
        // The import screen is built from the intent the page started for result 351. Its result
        // code and intent are handed back to the page as if it had finished.
        ShadowActivity importScreen = shadowOf(Robolectric.buildActivity(MainActivity.class, open.intent).setup().get());
        shadowOf(page).receiveResult(open.intent, importScreen.getResultCode(), importScreen.getResultIntent());
        String answer = lastScript(page);
        // The answer body echoes the call's userId, function and quitDisable.
        assertTrue(answer, answer.startsWith(ANSWER + "'mx',null,{\"code\":\"0000\",\"msg\":\"\",\"body\":{\"code\":1,")
                && answer.contains("\"function\":\"bank\"") && answer.contains("\"userId\":\"u1\"")
                && answer.contains("\"quitDisable\":true"));
    }

    @Test
    public void eachResultGoesOnceToThePendingListener() throws Exception {
        final List<String> results = new ArrayList<String>();
        PluginBroadcastManager.getInstace().setupOlive(page, new PluginBroadcastManager.OliveListener() {
            @Override
            public void onResult(boolean onLiveness, boolean sucess, int code, byte[] data, byte[] dataFull) {
                results.add(onLiveness + " " + sucess + " " + code);
            }
        });
        // The second olive broadcast records nothing; only the first result reaches the listener.
        send(new Intent(PluginBroadcastManager.INTENT_ACTION_OLIVE).putExtra("sucess", true));
        send(new Intent(PluginBroadcastManager.INTENT_ACTION_OLIVE));
        PluginBroadcastManager.getInstace().setupCheckContact(page, "3", new PluginBroadcastManager.CheckContactListener() {
            @Override
            public void onResult(String phone, String name, int contactNum, String contactList) {
                results.add(phone + " " + name + " " + contactNum);
            }
        });
        // setupCheckContact starts the picker and passes the asked count 3 as transferContactNum.
        assertEquals(3, shadowOf(app).getNextStartedActivity().getIntExtra("transferContactNum", 0));
        // A contact broadcast whose contactNum is not a number records nothing; the next one with
        // 0 is recorded.
        send(new Intent(PluginBroadcastManager.INTENT_ACTION_CONTACT).putExtra("number", "1").putExtra("contactNum", "many"));
        send(new Intent(PluginBroadcastManager.INTENT_ACTION_CONTACT).putExtra("number", "138").putExtra("name", "王五")
                .putExtra("contactNum", "0"));
        assertEquals("[true true 0, 138 王五 0]", results.toString());

    }

    /**
     * The broadcast is limited to the app's package, and the looper is idled so receivers run
     * before the assertions.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        LoanPages.idle();
    }
}
