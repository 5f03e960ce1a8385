/*
 * Shows a saved image and lets the user share it. onCreate reads the file URI from the
 * "imageToShare-uri" extra, decodes it into the preview and wires the share button to that same
 * URI. share turns the file's path into a FileProvider content URI and opens a chooser with a read
 * grant.
 */
package com.syridor.scephoto.Activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.syridor.scephoto.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** Shows the image the editor saved ("imageToShare-uri", a file URI) and shares it. */
public class ShareImage extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);
        Uri imageUri = Uri.parse(getIntent().getStringExtra("imageToShare-uri"));
        ImageView preview = findViewById(R.id.share_preview);
        // The stream is closed by try-with-resources. A read failure is only logged, so the screen
        // still opens with an empty preview and the share button still wired.
        try (InputStream in = getContentResolver().openInputStream(imageUri)) {
            preview.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            Log.w("ShareImage", "cannot read " + imageUri, e);
        }
        findViewById(R.id.share_button).setOnClickListener(v -> share(imageUri));
    }

    /** A file URI may not leave the app, so the chooser gets the file through the FileProvider. */
    private void share(Uri imageUri) {
        // The authority is the package name plus ".fileprovider". getUriForFile throws
        // IllegalArgumentException when the file lies outside the paths that provider is
        // configured for.
        Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(imageUri.getPath()));
        // The read grant lets the chosen app open the content URI without a storage permission of
        // its own.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, contentUri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(send, "Share image"));
    }
}
