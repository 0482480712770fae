/*
 * Points the module manager at a single module package, whose URL comes from the XML config, and
 * starts downloading it.
 */
package com.melsaria.loan;

import android.content.Context;

import com.melsaria.hybirdLibrary.SDKXMLConfig;
import com.melsaria.hybirdLibrary.entity.ModuleVersionEntity;
import com.melsaria.hybirdLibrary.listener.ModuleUpgradeListener;
import com.melsaria.hybirdLibrary.network.ModulesManager;

public class OnlineUpdate {

    public static void updateHtmlResource(Context context, ModuleUpgradeListener moduleUpgradeListener){
        String packageUrl = SDKXMLConfig.getConfig("url_test_package");
        // Resets the manager before adding to the static version list, so the download sees only
        // the entry added below.
        ModulesManager.getInstance().reset();
        ModuleVersionEntity moduleVersionEntity = new ModuleVersionEntity();
        moduleVersionEntity.setModulesName("qihooloan");
        moduleVersionEntity.setLastVersion("1010100002");
        moduleVersionEntity.setUpdateUrl(packageUrl);
        ModulesManager.mVersionEntities.add(moduleVersionEntity);
        // The outcome is reported through the given listener, not returned.
        ModulesManager.getInstance().downLoadModle(moduleUpgradeListener);
    }
}
