/*
 * Full-screen editor for one day's entry of a week. It is started with a "weekDay" index from 0 to
 * 6 and the current "content", and it shows that day's title and background. Saving returns result
 * code 1 with the same "weekDay" and the edited "content", which WeekPlanFragment.onActivityResult
 * reads. The left title button finishes without setting a result.
 */
package com.telterio.destagon.ui.week;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tomatotown.app.teacher.R;

public class SetDataActivity extends Activity implements OnClickListener {

    private ImageView bgImage;
    private EditText contentEdit;
    /**
     * The day index as received, 0 for Monday through 6 for Sunday. It is echoed back unchanged so
     * the caller knows which field to update.
     */
    private int weekDay;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.common_title_right:
                Intent intent = new Intent();
                intent.putExtra("weekDay", weekDay);
                intent.putExtra("content", contentEdit.getText().toString());
                // Result code 1 is the only value WeekPlanFragment acts on.
                setResult(1, intent);
                // falls through: saving also closes the screen
            case R.id.common_title_left:
                // Without a setResult call, the caller gets the default canceled result and keeps
                // its existing text.
                finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        weekDay = getIntent().getIntExtra("weekDay", -1);
        // A missing index closes the screen before any layout is set, so nothing else in onCreate
        // runs.
        if (weekDay == -1) {
            finish();
            return;
        }
        setContentView(R.layout.set_date_activity);

        contentEdit = (EditText) findViewById(R.id.edit_data);
        bgImage = (ImageView) findViewById(R.id.edit_bg);
        TextView text = (TextView) findViewById(R.id.commo_title_text);
        contentEdit.setText(getIntent().getStringExtra("content"));
        // Places the cursor at the end of the prefilled text.
        contentEdit.setSelection(getIntent().getStringExtra("content").length());
        findViewById(R.id.common_title_left).setOnClickListener(this);
        findViewById(R.id.common_title_right).setOnClickListener(this);
        // An index outside 0 to 6 matches no case and leaves the title and background at their
        // layout defaults.
        switch (weekDay) {
            case 0:
                text.setText(R.string.wk_monday);
                bgImage.setImageResource(R.drawable.common_input_monday);
                break;
            case 1:
                text.setText(R.string.wk_tuesday);
                bgImage.setImageResource(R.drawable.common_input_tuesday);
                break;
            case 2:
                text.setText(R.string.wk_wednesday);
                bgImage.setImageResource(R.drawable.common_input_wednesday);
                break;
            case 3:
                text.setText(R.string.wk_thursday);
                bgImage.setImageResource(R.drawable.common_input_thursday);
                break;
            case 4:
                text.setText(R.string.wk_firday);
                bgImage.setImageResource(R.drawable.common_input_firday);
                break;
            case 5:
                text.setText(R.string.wk_saturday);
                bgImage.setImageResource(R.drawable.common_input_saturday);
                break;
            case 6:
                text.setText(R.string.wk_sunday);
                bgImage.setImageResource(R.drawable.common_input_sunday);
                break;
        }
    }
}
