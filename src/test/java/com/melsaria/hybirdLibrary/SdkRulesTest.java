/*
 * Unit checks, under Robolectric, of the pieces that setup depends on; before each test, resetSdk
 * drops the SDK's static singletons. The config tests cover which environment block wins,
 * including initialising again with another environment and then restoring it. The database tests
 * use the module and config DAOs directly. The unzip, MD5 and manifest tests drive the bundled
 * asset archive through DecompressZip into the web root and then into initCurrentModuleConfig.
 */
package com.melsaria.hybirdLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melsaria.SdkTestSupport;
import com.melsaria.hybirdLibrary.db.FinanceDBController;
import com.melsaria.hybirdLibrary.db.ModuleDao;
import com.melsaria.hybirdLibrary.entity.ModuleInfo;
import com.melsaria.hybirdLibrary.network.ModulesManager;
import com.melsaria.hybirdLibrary.utils.DecompressZip;
import com.melsaria.hybirdLibrary.utils.FileUtil;
import com.melsaria.hybirdLibrary.utils.MD5;
import com.melsaria.loan.utils.RSAUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the SDK's start and update rest on: config, database, unzip, md5 and manifest. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    @Before
    public void freshSdk() throws Exception {
        SdkTestSupport.resetSdk();
    }

    /**
     * The test itself calls no init, yet the config already answers with its tag, the local
     * check-upgrade and base addresses, and an RSA modulus equal to RSAUtils.MODULUS. The module
     * list read from it holds exactly one Core module.
     */
    @Test
    public void configTakesGlobalsAndOnlyItsEnvironmentsBlock() {
        assertEquals("STG", SDKXMLConfig.getConfig("CONFIG_TAG"));
        assertEquals("http://127.0.0.1:18080/module/checkUpgrade", SDKXMLConfig.getConfig("url_module_check_upgrade"));
        assertEquals("http://127.0.0.1:18080", SDKXMLConfig.getConfig("url_baseUrl"));
        assertEquals(RSAUtils.MODULUS, SDKXMLConfig.getConfig("rsa_modulus"));
        List<ModuleInfo> modules = ModulesManager.getInstance().readModulesFromConfig();
        assertEquals(1, modules.size());
        assertEquals("qihooloan", modules.get(0).getMid());
        assertEquals(ModuleInfo.ModuleType.Core, modules.get(0).getType());
        HashMap<String, String> item = SDKXMLConfig.getList("webresource").get(0);
        assertEquals("qihooloan.zip", item.get("path"));
    }

    @Test
    public void environmentGivenToInitPicksItsBlock() throws Exception {
        try {
            // Initialising again with ENV_PRD must replace the local addresses with that block's
            // own.
            initConfig(QiHooLoanLib.ENV_PRD);
            assertEquals("PRD", SDKXMLConfig.getConfig("CONFIG_TAG"));
            assertEquals("http://support.example/module/checkUpgrade", SDKXMLConfig.getConfig("url_module_check_upgrade"));
        } finally {
            initConfig(QiHooLoanLib.ENV_DEV);
        }
        assertEquals("http://127.0.0.1:18080/module/checkUpgrade", SDKXMLConfig.getConfig("url_module_check_upgrade"));
    }

    /** SDKXMLConfig.init once more, as a fresh process would run it with this environment. */
    private static void initConfig(String env) throws Exception {
        // IS_INIT is set back to false first, so the static flag reads as it would on a fresh
        // start when init runs again.
        java.lang.reflect.Field done = SDKXMLConfig.class.getDeclaredField("IS_INIT");
        done.setAccessible(true);
        done.set(null, false);
        SDKXMLConfig.init(env, RuntimeEnvironment.getApplication());
    }

    @Test
    public void daoStoresModulesByMidAndConfigValues() {
        FinanceDBController db = FinanceDBController.getInstance();
        ModuleDao modules = db.getModuleDao();
        assertNull(modules.getModule("qihooloan"));
        ModuleInfo m = new ModuleInfo();
        m.setMid("qihooloan");
        m.setVersion("1");
        // updateModule with a mid that is already stored replaces that row: after versions 1 and
        // then 2 there is one row, and it holds 2.
        modules.updateModule(m);
        m.setVersion("2");
        modules.updateModule(m);
        assertEquals(1, modules.queryModule().size());
        assertEquals("2", modules.getModule("qihooloan").getVersion());

        assertNull(db.getFinanceConfigDao().getConfig("app_version"));
        // The apostrophe in the value checks that a quote survives the write and the read
        // unchanged.
        db.getFinanceConfigDao().updateConfig("app_version", "1.0'5");
        assertEquals("1.0'5", db.getFinanceConfigDao().getConfig("app_version"));
    }

    @Test
    public void unzipWritesEntriesAndFailsOnAMissingZip() throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "unzip");
        // unzip reports success as the string 0, not as a number.
        assertEquals("0", new DecompressZip(RuntimeEnvironment.getApplication().getAssets().open("qihooloan.zip"),
                target.getPath()).unzip());
        assertTrue(new File(target, "index.html").isFile());
        assertTrue(new File(target, "module_manifest").isFile());
        // The AssertionError is thrown inside the try but is not an IOException, so it escapes and
        // fails the test when unzip raises nothing.
        try {
            new DecompressZip(new File(target, "none.zip").getPath(), target.getPath()).unzip();
            throw new AssertionError("no IOException");
        } catch (IOException expected) {
        }
    }

    @Test
    public void md5IsLowerCaseHex() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.GetMD5Code("abc".getBytes()));
    }

    @Test
    public void manifestThatDoesNotDecryptFailsTheModuleConfig() throws Exception {
        ModuleInfo m = new ModuleInfo();
        m.setMid("qihooloan");
        m.setVersion("20170623144609");
        // The bundled archive is unpacked into the web root and recorded in the database, giving
        // the state initCurrentModuleConfig expects after a first launch.
        new DecompressZip(RuntimeEnvironment.getApplication().getAssets().open("qihooloan.zip"),
                AppGlobal.getInstance().getWebroot() + "/qihooloan").unzip();
        FinanceDBController.getInstance().getModuleDao().updateModule(m);
        assertTrue(QiHooLoanLib.initCurrentModuleConfig("qihooloan"));
        // getFileMD5, looked up by the path from getFileAbsolutePath, must equal the MD5 of the
        // navigation file's bytes read through getAbsolutePath.
        assertEquals(MD5.GetMD5Code(FileUtil.readStream(FileUtil.readFile(m.getAbsolutePath("module_navigation")))),
                ModulesScaner.getInstance().getFileMD5(m.getFileAbsolutePath("module_navigation")));

        // The manifest is overwritten with plain JSON text; after that, initCurrentModuleConfig
        // returns false for the same module.
        FileWriter writer = new FileWriter(m.getAbsolutePath("module_manifest"));
        writer.write("{\"index.html\":\"00000000000000000000000000000000\"}");
        writer.close();
        assertFalse(QiHooLoanLib.initCurrentModuleConfig("qihooloan"));
    }
}
