// Stand-in for the liveness-check screen of the face-verification plugin (com.olive.liveness), which
// no Maven Central artifact serves. It takes one picture with the system camera and answers the way
// PluginBroadcastManager expects: broadcast com.melsaria.LivenessResult with sucess, isOnLiveness,
// data and dataFull (the JPEG) and failCode. It performs no liveness analysis: a picture counts as
// success; no picture (cancelled, or no camera app) gives sucess=false with failCode 1.
package com.olive.liveness;

import android.content.Intent;
import android.graphics.Bitmap;

import com.olive.OnePictureActivity;

public class SampleLivenessActivity extends OnePictureActivity {
    public static final int FAIL_NO_PICTURE = 1;

    @Override
    protected void answer(Bitmap picture) {
        Intent result = new Intent("com.melsaria.LivenessResult").setPackage(getPackageName());
        result.putExtra("isOnLiveness", true);
        result.putExtra("sucess", picture != null);
        if (picture != null) {
            result.putExtra("data", jpeg(picture));
            result.putExtra("dataFull", jpeg(picture));
        } else {
            result.putExtra("failCode", FAIL_NO_PICTURE);
        }
        sendBroadcast(result);
        finish();
    }
}
