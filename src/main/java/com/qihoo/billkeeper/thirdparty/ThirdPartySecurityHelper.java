/*
 * Decides whether a download URL may be fetched by matching its host against a stored list of
 * hosts. New host lists are passed to ThridPartyStateHelper to be saved.
 */
package com.qihoo.billkeeper.thirdparty;

import android.net.Uri;

import java.util.List;

public class ThirdPartySecurityHelper {

    public static boolean isDownloadUrlPermitted(String urlStr){

        Uri uri = Uri.parse(urlStr);
        String host = uri.getHost();

        // 是否在host白名单内
        List<String> downloadPermittedHosts = ThridPartyStateHelper.getDownloadPermittedHosts();
        // A null list rejects every URL. The host must match a list entry exactly, so a subdomain
        // of a listed host is rejected.
        if (downloadPermittedHosts == null || !downloadPermittedHosts.contains(host)) {
            return false;
        }

        // 白名单内的下载地址，都认为安全。
        return true;
    }

    // 保存白名单到本地
    public static void saveDownloadPermittedHosts(List<String> permittedHosts){
        ThridPartyStateHelper.saveDownloadPermittedHosts(permittedHosts);
    }
}
