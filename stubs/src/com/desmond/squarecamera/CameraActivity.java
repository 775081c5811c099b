// Stand-in for SquareCamera (com.desmond.squarecamera.CameraActivity): a device stand-in with no
// camera. It shows a square of one plain colour; the shutter button saves it as a square JPEG in
// the app's cache dir and finishes RESULT_OK with the file:// Uri as the result's data. Back
// leaves RESULT_CANCELED.
package com.desmond.squarecamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Unlike the library's activity, which captures from the device camera, this stub never opens a
 * camera. If the save fails, it finishes without calling setResult, so the caller gets
 * RESULT_CANCELED and no data.
 */
public class CameraActivity extends Activity {

    private static final int PHOTO_SIZE = 1080;
    private static final int PHOTO_COLOR = Color.rgb(63, 81, 181);

    private Bitmap photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photo = Bitmap.createBitmap(PHOTO_SIZE, PHOTO_SIZE, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO_COLOR);

        ImageView preview = new ImageView(this);
        preview.setAdjustViewBounds(true);
        preview.setImageBitmap(photo);
        Button shutter = new Button(this);
        shutter.setText("Сделать фото");
        shutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhoto();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(preview, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(shutter, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    private void takePhoto() {
        File file = new File(getCacheDir(), "squarecamera_" + System.currentTimeMillis() + ".jpg");
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }
}
