// Stand-in for the liveness-check screen of the face-verification plugin (com.olive.liveness), which
// no Maven Central artifact serves. It takes one picture with the system camera and answers the way
// PluginBroadcastManager expects: broadcast com.melsaria.LivenessResult with sucess, isOnLiveness,
// data and dataFull (the JPEG) and failCode. It performs no liveness analysis: a picture counts as
// success; no picture (cancelled, or no camera app) gives sucess=false with failCode 1.
package com.olive.liveness;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;

public class SampleLivenessActivity extends Activity {
    private static final int REQUEST_CAMERA = 1;
    public static final int FAIL_NO_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        } catch (RuntimeException e) {
            answer(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap picture = resultCode == RESULT_OK && data != null ? (Bitmap) data.getParcelableExtra("data") : null;
        answer(picture);
    }

    private void answer(Bitmap picture) {
        Intent result = new Intent("com.melsaria.LivenessResult").setPackage(getPackageName());
        result.putExtra("isOnLiveness", true);
        result.putExtra("sucess", picture != null);
        if (picture != null) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            result.putExtra("data", jpeg.toByteArray());
            result.putExtra("dataFull", jpeg.toByteArray());
        } else {
            result.putExtra("failCode", FAIL_NO_PICTURE);
        }
        sendBroadcast(result);
        finish();
    }
}
