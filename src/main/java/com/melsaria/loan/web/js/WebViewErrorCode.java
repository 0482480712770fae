/*
 * Maps HTTP response states from the library to the three-digit string codes passed to page
 * callbacks as the error argument. Any state not listed in the switch, including success, yields
 * UNKNOWN ("001"); e.g. STATE_NETWORK_TIMEOUT gives "003".
 */
package com.melsaria.loan.web.js;

import com.melsaria.hybirdLibrary.http.HttpResponse;

public class WebViewErrorCode {

    public static final String UNKNOWN = "001";
    public static final String NO_NETWORK_CONNECTION = "002";
    public static final String NETWORK_TIMEOUT = "003";
    public static final String SERVER_ABNORMAL = "004";

    public static String getWebViewCode(int responseState) {
        String errorCode = UNKNOWN;
        switch (responseState) {
            case HttpResponse.STATE_FAILED:
                errorCode = SERVER_ABNORMAL;
                break;

            case HttpResponse.STATE_NETWORK_ENABLE:
                errorCode = NO_NETWORK_CONNECTION;
                break;

            case HttpResponse.STATE_NETWORK_TIMEOUT:
                errorCode = NETWORK_TIMEOUT;
                break;
            default:
                break;
        }
        return errorCode;
    }
}
