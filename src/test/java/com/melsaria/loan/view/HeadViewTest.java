/*
 * Checks the SDK web page's header bar: the title and buttons it takes from the module's
 * navigation settings, the changes a page makes through the setHeader bridge call, and the script
 * each header tap sends back to the page. Each test opens a page with LoanPages.open after
 * setUpSdk and drives it with LoanPages.call. It then reads the last script the WebView ran
 * through lastScript, so callback assertions compare a whole script string.
 */
package com.melsaria.loan.view;

import static com.melsaria.loan.activity.LoanPages.call;
import static com.melsaria.loan.activity.LoanPages.lastScript;
import static com.melsaria.loan.activity.LoanPages.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.melsaria.hybirdLibrary.ModulesScaner;
import com.melsaria.loan.activity.LoanPages;
import com.melsaria.loan.activity.WebActivity;
import com.qihoo.billkeeper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The SDK page's header from the module navigation and from setHeader; the header JSON rules. */
@RunWith(RobolectricTestRunner.class)
public class HeadViewTest {
    /**
     * Format of the script the header runs to hand a tap back to the page; %s takes the callback
     * name given to setHeader, so onLeft gives ...callback('onLeft',null,'').
     */
    private static final String CALLBACK = "window.$$ && window.$$.platformAdapter && $$.platformAdapter.callback('%s',null,'')";

    /**
     * Runs before every test, so each test opens its page on a freshly prepared SDK.
     */
    @Before
    public void sdk() throws Exception {
        LoanPages.setUpSdk();
    }

    /**
     * Reads a header label's current text; the cast throws ClassCastException if the id names a
     * view that is not a TextView.
     */
    private static String text(WebActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static int visibility(WebActivity page, int id) {
        return page.findViewById(id).getVisibility();
    }

    @Test
    public void headerShowsNavigationAndPageSettingsAndCallsThePageBack() throws Exception {
        // The module's index page opens with the title from the navigation settings and with the
        // back button gone.
        WebActivity index = open(RuntimeEnvironment.getApplication(), "qihooloan", "index.html");
        assertEquals("借款", text(index, R.id.center_title_loan_textview));
        assertEquals(View.GONE, visibility(index, R.id.back_btn));

        // Positional arguments as this test uses them: title, back-button flag, left callback,
        // right text, an empty slot, right callback, then a JSON options string (the second test
        // passes isFullScreen there) and a last empty slot.
        call(index, "setHeader", "账单", "true", "onLeft", "说明", "", "onRight", "", "");
        assertEquals("账单", text(index, R.id.center_title_loan_textview));
        assertEquals(View.VISIBLE, visibility(index, R.id.back_btn));
        assertEquals("说明", text(index, R.id.right_title_textview));
        index.findViewById(R.id.back_btn).performClick();
        assertEquals(String.format(CALLBACK, "onLeft"), lastScript(index));
        index.findViewById(R.id.right_title_textview).performClick();
        assertEquals(String.format(CALLBACK, "onRight"), lastScript(index));
        // The hardware back key reports the same left callback as tapping the back button.
        index.onBackPressed();
        assertEquals(String.format(CALLBACK, "onLeft"), lastScript(index));

        View title = index.findViewById(R.id.center_title_loan_textview);
        // Three quick title taps make the header report titleClick to the page but show no dialog;
        // a fourth tap opens the version dialog.
        for (int i = 0; i < 3; i++) {
            title.performClick();
        }
        assertEquals(String.format(CALLBACK, "titleClick"), lastScript(index));
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof CustomDialog));
        title.performClick();
        CustomDialog info = (CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        String versions = ((TextView) info.findViewById(R.id.dialog_message)).getText().toString();
        // The dialog lists the SDK version code, the module's resource version and the current
        // server environment.
        assertTrue(versions, versions.contains("SDK Version Code: 1.0.0") && versions.contains("qihooloan Version: 20170623144609")
                && versions.contains("Current ENV: STG"));
    }

    @Test
    public void navigationTitleJsonSetsBackForRemotePagesOnlyAndFullScreenHidesTheHeader() throws Exception {
        // Header JSON registered under help.html; the query string on the opened URL does not stop
        // the page from matching it.
        ModulesScaner.getInstance().headerInforMap.put("help.html", "{\"title\":\"帮助\",\"rightText\":\"客服\"}");
        WebActivity local = open(RuntimeEnvironment.getApplication(), "qihooloan", "help.html?from=index");
        assertEquals("帮助", text(local, R.id.center_title_loan_textview));
        assertEquals("客服", text(local, R.id.right_title_textview));
        // On a module page this JSON shows no back button, and rightText fills the right label
        // while the right image button stays gone.
        assertEquals(View.GONE, visibility(local, R.id.back_btn));
        assertEquals(View.GONE, visibility(local, R.id.right_btn));

        // The same file name under an http URL reuses the registered title but gets a back button.
        WebActivity remote = open(local, "qihooloan", "http://support.example/loan/help.html");
        assertEquals("帮助", text(remote, R.id.center_title_loan_textview));
        assertEquals(View.VISIBLE, visibility(remote, R.id.back_btn));

        // An empty title leaves the current one in place, and isFullScreen in the options JSON
        // hides the whole header view.
        call(remote, "setHeader", "", "false", "", "", "", "", "{\"isFullScreen\":\"true\"}", "");
        assertEquals("帮助", text(remote, R.id.center_title_loan_textview));
        assertEquals(View.GONE, visibility(remote, R.id.head_view));
    }
}
