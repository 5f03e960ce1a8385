/*
 * Starts the two cut flows from a picked picture. Each button opens the system picker with its own
 * request code. onActivityResult ignores a cancelled or empty pick. It then opens
 * ImageSelectionActivity with the picture's URI string for a manual cut. For an auto cut it first
 * decodes the picture into the static Activity_Util.CropBit.
 */
package com.syridor.scephoto;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.syridor.scephoto.Activity.Activity_Util;
import com.syridor.scephoto.Activity.ImageSelectionActivity;

import java.io.IOException;
import java.io.InputStream;

/** The launcher: picks a picture and opens the cutting screen for an auto or a manual cut. */
public class MainActivity extends AppCompatActivity {
    /**
     * The request code tells onActivityResult which button started the pick.
     */
    private static final int PICK_AUTO = 1, PICK_MANUAL = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.auto_cut).setOnClickListener(v -> pickImage(PICK_AUTO));
        findViewById(R.id.manual_cut).setOnClickListener(v -> pickImage(PICK_MANUAL));
    }

    private void pickImage(int requestCode) {
        startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A back press or a pick without data returns without opening the cutting screen.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Intent cut = new Intent(this, ImageSelectionActivity.class);
        if (requestCode == PICK_MANUAL) {
            // Only the URI string travels in the intent; the image is not decoded here.
            startActivity(cut.putExtra("manual_crop", 1).putExtra("image_Uri", data.getData().toString()));
        } else if (requestCode == PICK_AUTO) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                // The bitmap goes through a static field instead of the intent. It is assigned
                // before startActivity so it is there when the cutting screen starts.
                Activity_Util.CropBit = BitmapFactory.decodeStream(in);
                startActivity(cut.putExtra("Auto_crop", 0));
            } catch (IOException e) {
                // On a read failure the error is only printed, and the cutting screen is not
                // opened.
                e.printStackTrace();
            }
        }
    }
}
