/*
 * Stores the permitted download host list as one JSON string under a single key in a named
 * preference store, and reads it back as a List<String>. The PrefHelper is created on first use
 * and then kept in a static field for later calls.
 */
package com.qihoo.billkeeper.thirdparty;

import com.google.gson.reflect.TypeToken;
import com.qihoo.tjhybrid_android.Utils.GsonHelper;
import com.qihoo.tjhybrid_android.Utils.PrefHelper;

import java.util.List;

class ThridPartyStateHelper {

    private static PrefHelper prefHelper;

    private static PrefHelper getPrefHelper() {
        if (prefHelper == null) {
            prefHelper = PrefHelper.get(PREF_NAME_THIRED_PARTY_STATE);
        }
        return prefHelper;
    }



    private static final String PREF_NAME_THIRED_PARTY_STATE = "com_qihoo_billkeeper_thirdparty_pref_name_thired_state";

    private static final String PREF_KEY_PERMITTED_HOSTS="com_qihoo_billkeeper_thirdparty__pref_key_permitted_hosts";

    static void saveDownloadPermittedHosts(List<String> permittedHosts){
        // The whole list is serialised, so each save replaces the stored list rather than adding
        // to it.
        String permittedHostsJson=GsonHelper.toJson(permittedHosts);
        getPrefHelper().putString(PREF_KEY_PERMITTED_HOSTS, permittedHostsJson);
    }

    static List<String> getDownloadPermittedHosts(){
        // When nothing has been saved, the default empty string is what gets passed to the JSON
        // parser.
        String permittedHostsJson = getPrefHelper().getString(PREF_KEY_PERMITTED_HOSTS, "");
        return GsonHelper.fromJson(permittedHostsJson, new TypeToken<List<String>>() {}.getType());
    }
}
