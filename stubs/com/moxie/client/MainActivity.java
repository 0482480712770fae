// Stand-in for the MoXie SDK's import screen: no import service can be reached here, so it shows
// which import was asked for (the "param" extra) and hands the request body, passed through the
// host's Encrypt listener, back as its result.
package com.moxie.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.moxie.client.encrypt.Encrypt;
import com.moxie.client.model.MxParam;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MxParam param = getIntent().getParcelableExtra("param");
        String request = "function=" + param.get("function") + "&userId=" + param.get("userId");
        TextView view = new TextView(this);
        view.setText("MoXie import: " + param.get("function"));
        setContentView(view);
        setResult(RESULT_OK, new Intent().putExtra("request", Encrypt.getInstance().encrypt(request)));
    }
}
