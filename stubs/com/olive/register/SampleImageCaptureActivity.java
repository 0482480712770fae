// Stand-in for the ID-card / selfie capture screen of the face-verification plugin
// (com.olive.register), which no Maven Central artifact serves. It takes one picture with the system
// camera for the requested capture_mode and answers the way PluginBroadcastManager expects: broadcast
// com.melsaria.CaptureResult with capture_mode, image_content (the JPEG, absent when no picture was
// taken), face_exists and face_rect. It detects no faces: face_exists is always false.
package com.olive.register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;

public class SampleImageCaptureActivity extends Activity {
    private static final int REQUEST_CAMERA = 1;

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
        Intent result = new Intent("com.melsaria.CaptureResult").setPackage(getPackageName());
        result.putExtra("capture_mode", getIntent().getIntExtra("capture_mode", 0));
        if (picture != null) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            result.putExtra("image_content", jpeg.toByteArray());
        }
        result.putExtra("face_exists", false);
        sendBroadcast(result);
        finish();
    }
}
