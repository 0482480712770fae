/*
 * Static helpers that read the device's network state: a local or Wi-Fi IP address, the cellular
 * network type as a name, an operator label derived from the subscriber id prefix, and whether
 * Wi-Fi or any network is connected. Each method fetches what it needs from the given Context or
 * WifiManager and keeps no state between calls.
 */
package com.qihoo.billkeeper.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetConnectUtil {
    /**
     * Labels that getClecs returns in place of the subscriber id when a known prefix matches.
     */
    private static final String CHA = "CHA";
    private static final String CHU = "CHU";
    private static final String CMCC = "CMCC";
    /**
     * Names returned by getNetWorkType, one for each TelephonyManager network type constant it
     * handles.
     */
    private static final String NETWORK_TYPE_1xRTT = "1xRTT";
    private static final String NETWORK_TYPE_CDMA = "CDMA";
    private static final String NETWORK_TYPE_EDGE = "EDGE";
    private static final String NETWORK_TYPE_EHRPD = "EHRPD";
    private static final String NETWORK_TYPE_EVDO_0 = "EVDO_0";
    private static final String NETWORK_TYPE_EVDO_A = "EVDO_A";
    private static final String NETWORK_TYPE_EVDO_B = "EVDO_B";
    private static final String NETWORK_TYPE_GPRS = "GPRS";
    private static final String NETWORK_TYPE_HSDPA = "HSDPA";
    private static final String NETWORK_TYPE_HSPA = "HSPA";
    private static final String NETWORK_TYPE_HSPAP = "HSPAP";
    private static final String NETWORK_TYPE_HSUPA = "HSUPA";
    private static final String NETWORK_TYPE_IDEN = "IDEN";
    private static final String NETWORK_TYPE_LTE = "LTE";
    private static final String NETWORK_TYPE_UMTS = "UMTS";
    private static final String NETWORK_TYPE_UNKNOWN = "UNKNOWN";
    /**
     * Subscriber id prefixes that getClecs matches with startsWith.
     */
    private static final String _46000 = "46000";
    private static final String _46002 = "46002";
    private static final String _46001 = "46001";
    private static final String _46003 = "46003";
    private static final String _460003 = "460003";

    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            // A SocketException is logged and falls through to the fallback address.
            ex.printStackTrace();
        }
        return "0.0.0.0";
    }


    /**
     * Reads the current Wi-Fi connection's address from WifiInfo as a packed int and formats it as
     * dotted text.
     */
    public static String getWifiIpAddress(WifiManager wifiManager) {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();

        return intToIp(ipAddress);
    }

    /**
     * String.format here uses the default locale, and the lint warning about that is suppressed.
     */
    @SuppressLint("DefaultLocale")
    private static String intToIp(int ipInt) {
        return String.format("%d.%d.%d.%d", ipInt & 0xFF, (ipInt >> 8) & 0xFF,
                (ipInt >> 16) & 0xFF, (ipInt >> 24) & 0xFF);
    }

    /**
     * Maps the current TelephonyManager network type to its name; callers may get either a name or
     * a plain number back.
     */
    public static String getNetWorkType(Context context) {
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = telManager.getNetworkType();
        String strNetworkType;
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                strNetworkType = NETWORK_TYPE_GPRS;
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                strNetworkType = NETWORK_TYPE_EDGE;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                strNetworkType = NETWORK_TYPE_UMTS;
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                strNetworkType = NETWORK_TYPE_HSDPA;
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                strNetworkType = NETWORK_TYPE_HSUPA;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                strNetworkType = NETWORK_TYPE_HSPA;
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                strNetworkType = NETWORK_TYPE_CDMA;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                strNetworkType = NETWORK_TYPE_EVDO_0;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                strNetworkType = NETWORK_TYPE_EVDO_A;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                strNetworkType = NETWORK_TYPE_EVDO_B;
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                strNetworkType = NETWORK_TYPE_1xRTT;
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                strNetworkType = NETWORK_TYPE_IDEN;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                strNetworkType = NETWORK_TYPE_LTE;
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                strNetworkType = NETWORK_TYPE_EHRPD;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                strNetworkType = NETWORK_TYPE_HSPAP;
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                strNetworkType = NETWORK_TYPE_UNKNOWN;
                break;
            default:
                // Codes with no case above are returned as their decimal string, so a code of 99
                // yields "99".
                strNetworkType = String.valueOf(networkType);
                break;
        }
        return strNetworkType;
    }

    /**
     * Returns an operator label when the subscriber id starts with a known prefix, the raw
     * subscriber id when no prefix matches, or null when the id is unavailable.
     */
    public static String getClecs(Context context) {
        TelephonyManager telManager;
        telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telManager.getSubscriberId();
        if (operator != null) {
            // Prefixes are tested in this order and the first match wins.
            if (operator.startsWith(_46000) || operator.startsWith(_46002)) {
                operator = CMCC;
            }
            else if (operator.startsWith(_46001)) {
                operator = CHU;
            }
            else if (operator.startsWith(_46003) || operator.startsWith(_460003)) {
                operator = CHA;
            }
        }
        return operator;
    }

    /**
     * True only when the Wi-Fi network's state is exactly CONNECTED; CONNECTING counts as not
     * connected.
     */
    public static boolean isWifiConnect(Context context) {
        ConnectivityManager conMan = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                .getState();
        return wifi == NetworkInfo.State.CONNECTED;
    }

    /**
     * Returns false when the service throws or there is no active network; otherwise the checks
     * below decide.
     */
    public static boolean isNetworkConnected(Context context) {

        boolean result = false;
        ConnectivityManager systemService = (ConnectivityManager) context.getSystemService(Context
                .CONNECTIVITY_SERVICE);
        NetworkInfo ni;
        try {
            ni = systemService.getActiveNetworkInfo();
        } catch (Exception e) {
            return result;
        }
        // isAvailable alone is enough, so a network that is available but not yet connecting still
        // counts as connected.
        if (ni != null && (ni.isConnectedOrConnecting()
                || ni.isAvailable())) {
            result = true;
        }
        return result;
    }
}
