package com.melsaria.loan;

import android.content.Context;

import com.melsaria.hybirdLibrary.entity.ModuleVersionEntity;
import com.melsaria.hybirdLibrary.listener.ModuleUpgradeListener;
import com.melsaria.hybirdLibrary.network.ModulesManager;

public class OnlineUpdate {

    public static void updateHtmlResource(Context context, ModuleUpgradeListener moduleUpgradeListener){
        String html = "http://203.0.113.30/static/testpackage/loan_test.zip";
        ModulesManager.getInstance().reset();
        ModuleVersionEntity moduleVersionEntity = new ModuleVersionEntity();
        moduleVersionEntity.setModulesName("qihooloan");
        moduleVersionEntity.setLastVersion("1010100002");
        moduleVersionEntity.setUpdateUrl(html);
        ModulesManager.mVersionEntities.add(moduleVersionEntity);
        ModulesManager.getInstance().downLoadModle(moduleUpgradeListener);
    }
}
