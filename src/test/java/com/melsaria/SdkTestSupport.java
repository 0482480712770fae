package com.melsaria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.melsaria.hybirdLibrary.ModulesScaner;
import com.melsaria.hybirdLibrary.QiHooLoanLib;
import com.melsaria.hybirdLibrary.db.FinanceDBController;
import com.melsaria.hybirdLibrary.listener.BaseStatuListener;
import com.melsaria.hybirdLibrary.network.ModulesManager;
import com.qihoo.billkeeper.activity.BillKeeperWebActivity;
import com.qihoo.billkeeper.test.DebugConfigs;
import com.qihoo.billkeeper.utils.SystemUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import standin.ApiStandIn;

/** Test helpers for the H5-module SDK: per-test reset of its singletons, start, waiting. */
public final class SdkTestSupport {
    /** The port the test environment of config_qihoo_loan.xml names. */
    public static final int STAND_IN_PORT = 18080;

    private SdkTestSupport() {
    }

    /**
     * The SDK keeps its state in static singletons, which outlive one Robolectric test (each test
     * gets a new Application and data folder): drop them so every test starts like a fresh process.
     */
    public static void resetSdk() throws Exception {
        ModulesScaner.getInstance().close();
        setStatic(FinanceDBController.class, "sInstance", null);
        setStatic(ModulesManager.class, "mModulesManager", null);
        setStatic(ModulesManager.class, "checkedStatue", 0);
        ModulesManager.mVersionEntities.clear();
        setStatic(QiHooLoanLib.class, "sInstance", null);
        setStatic(SystemUtil.class, "mH5Version", null);
        QiHooLoanLib.ENV_MODE = "STG";
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    public static Activity appActivity() {
        // the launcher checks the app's H5 module against the API base URL: keep it on this machine
        DebugConfigs.setBaseUrl("http://127.0.0.1:" + STAND_IN_PORT + "/");
        return Robolectric.buildActivity(BillKeeperWebActivity.class).setup().get();
    }

    /** QiHooLoanLib.setup from an activity of the app, as the SDK's home screen calls it; returns initComplete's code. */
    public static int setup(Activity activity) throws Exception {
        final BlockingQueue<Integer> result = new LinkedBlockingQueue<Integer>();
        QiHooLoanLib.getInstance().setup(new JSONObject(), activity, new BaseStatuListener() {
            @Override
            public void initComplete(int code) {
                result.add(code);
            }

            @Override
            public void onUpgradeProgress(float progress) {
            }
        });
        return await(result);
    }

    /** Polls the queue while running the paused main looper (callbacks come from workers and the UI thread). */
    public static <T> T await(BlockingQueue<T> queue) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = queue.poll(20, TimeUnit.MILLISECONDS);
            if (value != null) {
                return value;
            }
        }
        throw new AssertionError("no callback within 20 s");
    }

    /** Starts the API stand-in on the test environment's port, serving the given folder. */
    public static ApiStandIn startStandIn(File folder) throws Exception {
        return ApiStandIn.start(STAND_IN_PORT, folder);
    }

    /** Builds an SDK-format module zip at folder/h5/qihooloan/qihooloan_&lt;version&gt;.zip from an index page. */
    public static File moduleZip(File folder, String version, String indexHtml) throws Exception {
        File src = new File(folder, "src-" + version);
        src.mkdirs();
        java.nio.file.Files.write(new File(src, "index.html").toPath(), indexHtml.getBytes("UTF-8"));
        File zip = new File(folder, "h5/qihooloan/qihooloan_" + version + ".zip");
        ApiStandIn.buildModuleZip(src, zip);
        return zip;
    }
}
