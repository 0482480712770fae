/*
 * Builds a javascript: URL that calls a named function on the page's $$.EventListener, guarded so
 * that nothing runs when window.$$ or its EventListener is absent.
 */
package com.qihoo.tjhybrid_android.webview.base.js;

import android.text.TextUtils;

import org.json.JSONObject;

public class CommonEventListenerUrlGenerator {
    
    public static String generateUrl(String functionName, String... content){
        // A null or empty function name yields an empty string rather than a URL.
        if (TextUtils.isEmpty(functionName)){
            return "";
        }

        StringBuilder builder = new StringBuilder();



        if (content!=null&&content.length>=0){
            for (int i =0; i < content.length;i++){
                JSONObject jsonObject = null;
                if (!TextUtils.isEmpty(content[i])){
                    try {
                        // An argument that parses as a JSON object is inserted as an object
                        // literal, re-serialised by JSONObject.
                        jsonObject = new JSONObject(content[i]);
                    } catch (Exception e ){
                        // not json format
                    }
                    if (jsonObject!=null){
                        builder.append(jsonObject.toString());
                    } else {
                        // Any other text becomes a single-quoted JS string. Backslashes are
                        // doubled first so that the later escapes are not doubled again, quotes
                        // are escaped, newlines become \n, and carriage returns are dropped; e.g.
                        // it's becomes 'it\'s'.
                        String compatString = content[i].replaceAll("\\\\", "\\\\\\\\").replaceAll( "\\\"", "\\\\\\\"").replaceAll( "\\n", "\\\\n").replaceAll( "\\r", "").replaceAll( "\\'", "\\\\\\'");
                        builder.append("'"+compatString+"'");
                    }
                } else {
                    // A null or empty argument is passed as ''.
                    builder.append("''");
                }

                // Adds a comma after each argument except the last; with three arguments, only i =
                // 0 and i = 1 add one.
                if (i <= content.length-1-1){
                    builder.append(",");
                }
            }
            return "javascript:window.$$ && window.$$.EventListener && $$.EventListener."+functionName+"("+builder.toString()+")";
        } else{
            return "javascript:window.$$ && window.$$.EventListener && $$.EventListener."+functionName+"()";
        }

    }
}
