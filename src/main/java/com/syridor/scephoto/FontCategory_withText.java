/*
 * Lets the user choose one of the names in the font_names array and returns the choice to the
 * caller.
 */
package com.syridor.scephoto;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

/** Lists the editor's fonts; a pick returns result 101 with its position as "positionValue". */
public class FontCategory_withText extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.font_names)));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes font_names, so the caller's font list has to be in the same
            // order. The result code is 101, not RESULT_OK.
            setResult(101, new Intent().putExtra("positionValue", position));
            finish();
        });
        setContentView(list);
    }
}
