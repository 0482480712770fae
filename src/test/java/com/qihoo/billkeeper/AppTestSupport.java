package com.qihoo.billkeeper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.melsaria.loan.utils.LoginManager;
import com.qihoo.billkeeper.test.DebugConfigs;
import com.qihoo.billkeeper.utils.ChannelUtil;
import com.qihoo.billkeeper.utils.PathUtils;
import com.qihoo.billkeeper.utils.SystemUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.ApiStandIn;

/** Helpers for the app's own services: per-test reset of their static caches, the API stand-in, waiting. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /**
     * The app's helpers cache in statics, which outlive one Robolectric test (each test gets a new
     * Application): drop them so every test starts like a fresh process.
     */
    public static void resetApp() throws Exception {
        setStatic(DebugConfigs.class, "prefHelper", null);
        setStatic(ChannelUtil.class, "channel", null);
        setStatic(SystemUtil.class, "mH5Version", null);
        setStatic(PathUtils.class, "mExternalPath", null);
        setStatic(LoginManager.class, "instance", null);
        // FileProvider keeps each authority's roots, and external storage moves with every test
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Starts the stand-in on a free port over folder and points the app's base URL setting at it. */
    public static ApiStandIn startApi(File folder) throws Exception {
        ApiStandIn api = ApiStandIn.start(0, folder);
        DebugConfigs.setBaseUrl(api.baseUrl());
        return api;
    }

    /** Puts an app package of that version where the stand-in offers it. */
    public static File apk(File folder, String version, byte[] content) throws Exception {
        File apk = new File(folder, "apk/billkeeper-" + version + ".apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), content);
        return apk;
    }

    /** Runs the paused main looper until the condition holds (network and Rx work post back to it). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached in 15 s");
    }
}
