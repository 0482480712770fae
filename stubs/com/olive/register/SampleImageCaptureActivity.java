// Stand-in for the ID-card / selfie capture screen of the face-verification plugin
// (com.olive.register), which no Maven Central artifact serves. It takes one picture with the system
// camera for the requested capture_mode and answers the way PluginBroadcastManager expects: broadcast
// com.melsaria.CaptureResult with capture_mode, image_content (the JPEG, absent when no picture was
// taken), face_exists and face_rect. It detects no faces: face_exists is always false.
package com.olive.register;

import android.content.Intent;
import android.graphics.Bitmap;

import com.olive.OnePictureActivity;

public class SampleImageCaptureActivity extends OnePictureActivity {

    @Override
    protected void answer(Bitmap picture) {
        Intent result = new Intent("com.melsaria.CaptureResult").setPackage(getPackageName());
        result.putExtra("capture_mode", getIntent().getIntExtra("capture_mode", 0));
        if (picture != null) {
            result.putExtra("image_content", jpeg(picture));
        }
        result.putExtra("face_exists", false);
        sendBroadcast(result);
        finish();
    }
}
