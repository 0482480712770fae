// Stand-in for the MoXie SDK's import screen: no import service can be reached here, so it imports
// nothing. It shows which import was asked for (the "param" extra) and answers as the SDK's callers
// read it: the extra "result", a JSON object with "code" 1, the params it was given and the request
// body, passed through the host's Encrypt listener.
package com.moxie.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.moxie.client.encrypt.Encrypt;
import com.moxie.client.model.MxParam;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MxParam param = getIntent().getParcelableExtra("param");
        String request = "function=" + param.get("function") + "&userId=" + param.get("userId");
        TextView view = new TextView(this);
        view.setText("MoXie import: " + param.get("function"));
        setContentView(view);
        try {
            JSONObject params = new JSONObject();
            for (String name : param.names()) {
                params.put(name, JSONObject.wrap(param.get(name)));
            }
            JSONObject result = new JSONObject().put("code", 1).put("params", params)
                    .put("request", Encrypt.getInstance().encrypt(request));
            setResult(RESULT_OK, new Intent().putExtra("result", result.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
