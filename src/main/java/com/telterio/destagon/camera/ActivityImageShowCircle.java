/*
 * Full-screen pager over the VideoInfo list passed in the Intent under "data_url", opened at the
 * "position" extra. The "model" extra picks the title button: 2 confirms and returns the current
 * item, 3 deletes it and returns the shorter list, and 1 or 4 hide the button. The static start
 * methods set these extras. onCreate sets up the SystemUiHider so that tapping the pager toggles
 * the system bars and slides the controls panel, then initViews reads the extras and fills the
 * pager.
 */
package com.telterio.destagon.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import android.annotation.TargetApi;

import com.ag.server.kg.model.VideoInfo;
import com.ag.ui.widget.systemui.OnVisibilityChangeListener;
import com.ag.ui.widget.systemui.SystemUiHider;
import com.telterio.destagon.widget.MyViewPagerForImageZoom;
import com.analytics.agent.StatsAgent;
import com.tomatotown.app.teacher.R;

import java.util.ArrayList;

/**
 * Full-screen image preview; tapping the pager shows and hides the controls.
 */
public class ActivityImageShowCircle extends FragmentActivity implements View.OnClickListener {

    /**
     * Also the view the SystemUiHider is bound to, and the view whose tap toggles it.
     */
    MyViewPagerForImageZoom viewPager;
    private ImagePagerAdapter pagerAdapter;
    SystemUiHider systemUiHider;
    /**
     * Set only from the Intent; if no list is passed it stays null, and initViews then gives the
     * pager no adapter.
     */
    ArrayList<VideoInfo> items = null;
    private int position = 0;
    /**
     * 1 or 4 is view only, 2 is pick and 3 is delete; any other value leaves the right button as
     * laid out, with no listener.
     */
    int mode;


    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return false;
        }
    };

    private Handler handler = new Handler();
    private Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            systemUiHider.hide();
        }
    };


    private void initViews() {

        if (null != getIntent()) {
            // The extra must be an ArrayList or this cast throws; the element type is not checked
            // here.
            items = (ArrayList<VideoInfo>) getIntent().getSerializableExtra("data_url");
            // -1 means no position was given, so the pager stays on its first page.
            position = getIntent().getIntExtra("position", -1);
            // Falls back to 1, view only, when the extra is absent, as it is with startViewer.
            mode = getIntent().getIntExtra("model", 1);

        }
        if (null != items) {
            ((TextView) findViewById(R.id.commo_title_text)).setText(R.string.image_preview);
            if (mode == 1 || mode == 4) {
                findViewById(R.id.common_title_right).setVisibility(View.GONE);
            } else if (mode == 2) {
                Button ensure = (Button) findViewById(R.id.common_title_right);
                ensure.setOnClickListener(this);
                ensure.setText(R.string.ensure);
            } else if (mode == 3) {
                Button ensure = (Button) findViewById(R.id.common_title_right);
                ensure.setOnClickListener(this);
                ensure.setText(R.string.delete);
            }
            // The adapter is handed this activity, the fragment manager and only the item count.
            pagerAdapter = new ImagePagerAdapter(this, getSupportFragmentManager(), items.size());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setPageMargin((int) getResources().getDimension(R.dimen.z_image_detail_pager_margin));
            // Keeps two pages on each side of the current one alive.
            viewPager.setOffscreenPageLimit(2);
            if (position != -1) {
                viewPager.setCurrentItem(position);
            }
        }
    }


    /**
     * Returns the item shown under "data_url" with result code -1001, for request
     * code 1001.
     */
    public static void startSelectForResult(Activity activity, int position, ArrayList<VideoInfo> urls) {
        Intent intent = new Intent(activity, ActivityImageShowCircle.class);
        intent.putExtra("position", position);
        intent.putExtra("data_url", urls);
        intent.putExtra("model", 2);
        activity.startActivityForResult(intent, 1001);
    }


    /**
     * Mode 4 hides the right button, and startActivity is used, so no result comes back.
     */
    public static void startPreview(Context context, int position, ArrayList<VideoInfo> urls) {
        Intent intent = new Intent(context, ActivityImageShowCircle.class);
        intent.putExtra("position", position);
        intent.putExtra("model", 4);
        intent.putExtra("data_url", urls);
        context.startActivity(intent);
    }

    /**
     * Returns the list without the item shown, with result code -1001.
     */
    public static void startDeleteForResult(Activity activity, int position, ArrayList<VideoInfo> urls) {
        Intent intent = new Intent(activity, ActivityImageShowCircle.class);
        intent.putExtra("position", position);
        intent.putExtra("data_url", urls);
        intent.putExtra("model", 3);
        activity.startActivityForResult(intent, 1001);
    }


    /**
     * Sets no "model" extra, so mode falls back to 1 and the screen matches startPreview.
     */
    public static void startViewer(Context context, int position, ArrayList<VideoInfo> urls) {
        Intent intent = new Intent(context, ActivityImageShowCircle.class);
        intent.putExtra("position", position);
        intent.putExtra("data_url", urls);
        context.startActivity(intent);
    }

    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_title_right) {
            if (mode == 2) {

                Intent intent = new Intent();
                // The visible page index picks the item, and it is returned alone, not as a list.
                intent.putExtra("data_url", items.get(viewPager.getCurrentItem()));
                // -1001 differs from RESULT_OK, which is -1, so callers must test for -1001
                // itself.
                setResult(-1001, intent);
                finish();
            } else if (mode == 3) {

                // The list is changed in place and sent back whole: deleting page 1 of [a, b, c]
                // returns [a, c].
                items.remove(viewPager.getCurrentItem());
                Intent intent = new Intent();
                intent.putExtra("data_url", items);
                setResult(-1001, intent);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.z_activity_image_show_circle);

        final View controlsView = findViewById(R.id.fullscreen_content_controls);
        viewPager = (MyViewPagerForImageZoom) findViewById(R.id.pager);
        systemUiHider = SystemUiHider.getInstance(this, viewPager, SystemUiHider.FLAG_FULLSCREEN | SystemUiHider.FLAG_HIDE_NAVIGATION);
        systemUiHider.setup();
        systemUiHider.setOnVisibilityChangeListener(new OnVisibilityChangeListener() {
            // Filled in lazily: the pager height is read on the first change, after layout has
            // sized it, and the animation time is read once.
            int height, duration;

            @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
            @Override
            public void onVisibilityChange(boolean visible) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    if (height == 0) {
                        height = viewPager.getHeight();
                    }

                    if (duration == 0) {
                        duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
                    }

                    // When hidden, the controls slide down by the pager's height; when shown, they
                    // slide back to 0.
                    controlsView.animate()
                            .translationY(visible ? 0 : height)
                            .setDuration(duration);
                } else {
                    // Below API 18 there is no animation, only a visibility switch.
                    controlsView.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        });


        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                systemUiHider.toggle();
            }
        });
        // Runs last because it sets the adapter on viewPager, which is only found above.
        initViews();
    }


    @Override
    protected void onPause() {
        super.onPause();
        StatsAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatsAgent.onResume(this);
    }
}
