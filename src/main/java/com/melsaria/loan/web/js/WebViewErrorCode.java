package com.melsaria.loan.web.js;

public class WebViewErrorCode {

    public static final String UNKNOWN = "001";
    public static final String NO_NETWORK_CONNECTION = "002";
    public static final String NETWORK_TIMEOUT = "003";
    public static final String SERVER_ABNORMAL = "004";

    public static String getWebViewCode(int responseState) {
        String errorCode = UNKNOWN;
        switch (responseState) {
            case 7:
                errorCode = SERVER_ABNORMAL;
                break;

            case 101:
                errorCode = NO_NETWORK_CONNECTION;
                break;

            case 102:
                errorCode = NETWORK_TIMEOUT;
                break;
            default:
                break;
        }
        return errorCode;
    }
}
