/*
 * Builds the JSON answer sent back to a page from code, msg and body. getNewBody nests body as an
 * object when it parses as one and otherwise stores it as a string.
 */
package com.qihoo.billkeeper.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回调页面的结果：{"code":code,"msg":msg,"body":body}，body为JSON文字时按对象放入
 */
public class CallBackFromJson {

    private String code;
    private String msg;
    private String body;

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getNewBody() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
            try {
                // {"a":1} becomes a nested object; a null body makes the constructor throw and
                // lands in the fallback.
                json.put("body", new JSONObject(body));
            } catch (JSONException | NullPointerException e) {
                // Text such as "done" or "[1,2]" is stored as a string; a null body removes the
                // key, since org.json drops a name put with null.
                json.put("body", body);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
