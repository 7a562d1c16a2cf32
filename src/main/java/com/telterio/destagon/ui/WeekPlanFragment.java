/*
 * Shows seven editable text fields for one week of either a plan (model 1) or a recipe (model 2),
 * under a title naming the week. The arguments must carry a nonzero model, or the fragment backs
 * out at once. weekTimeMillis is the shared state. The date picker and the previous and next
 * arrows change it, update the title and call loadWeekContent. That call's WeekContentCallback
 * clears the fields and, on success, calls showWeekContent to parse the JSON text and fill them.
 * The add button opens page 501 with the model and whether the week still lacks content.
 */
package com.telterio.destagon.ui;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.ag.api.WeekContentApi;
import com.ag.cache.UserCache;
import com.ag.common.util.LoadingDialog;
import com.ag.server.kg.model.Course;
import com.ag.server.kg.model.Recipe;
import com.ag.server.kg.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telterio.destagon.callback.BundleCallback;
import com.telterio.destagon.util.DateUtils;
import com.telterio.destagon.widget.DatePickerDialogHelper;
import com.tomatotown.app.teacher.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WeekPlanFragment extends BaseFragment implements View.OnClickListener {
    private EditText contentField1;
    private EditText contentField2;
    private EditText contentField3;
    private EditText contentField4;
    private EditText contentField5;
    private EditText contentField6;
    private EditText contentField7;
    private ArrayList<EditText> contentViews;
    /**
     * Set from the arguments in onCreateView. loadWeekContent sends request type 0 for model 1 and
     * type 1 for any other value, and showWeekContent fills fields only for 1 or 2.
     */
    int model;
    /**
     * Starts true; WeekContentCallback sets it false on code 2024, and showWeekContent sets it
     * back to true.
     */
    boolean weekCreated = true;
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
            try {
                // The picker's month is 0-based, so month 0 becomes 1 in the string. The unpadded
                // numbers still parse with this pattern, and the result is midnight of the picked
                // day in the default time zone, not its Monday.
                Date date = new SimpleDateFormat("yyyy-MM-dd").parse(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                WeekPlanFragment.this.weekTimeMillis = date.getTime();
                WeekPlanFragment.this.titleText.setText(DateUtils.formatWeek(WeekPlanFragment.this.weekTimeMillis, WeekPlanFragment.this.activity));
                WeekPlanFragment.this.loadWeekContent();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };
    TextView titleText;
    private User user;
    long weekTimeMillis;

    private void initViews(View view) {
        this.contentField1 = (EditText) view.findViewById(R.id.week_content_1);
        this.contentField2 = (EditText) view.findViewById(R.id.week_content_2);
        this.contentField3 = (EditText) view.findViewById(R.id.week_content_3);
        this.contentField4 = (EditText) view.findViewById(R.id.week_content_4);
        this.contentField5 = (EditText) view.findViewById(R.id.week_content_5);
        this.contentField6 = (EditText) view.findViewById(R.id.week_content_6);
        this.contentField7 = (EditText) view.findViewById(R.id.week_content_7);
        this.contentViews = new ArrayList<>();
        this.contentViews.add(this.contentField1);
        this.contentViews.add(this.contentField2);
        this.contentViews.add(this.contentField3);
        this.contentViews.add(this.contentField4);
        this.contentViews.add(this.contentField5);
        this.contentViews.add(this.contentField6);
        this.contentViews.add(this.contentField7);
        Button button = (Button) view.findViewById(R.id.common_title_right);
        this.titleText = (TextView) view.findViewById(R.id.commo_title_text);
        view.findViewById(R.id.left_time).setOnClickListener(this);
        view.findViewById(R.id.right_time).setOnClickListener(this);
        // The first title is built from the Monday of the current time, but weekTimeMillis itself
        // keeps the current time, and that value is what gets requested.
        this.titleText.setText(DateUtils.formatWeek(DateUtils.getMondayOf(this.weekTimeMillis), this.activity));
        if (this.model == 1) {
            button.setText(R.string.wk_add_plan);
        } else {
            button.setText(R.string.wk_add_recipe);
        }
        button.setOnClickListener(this);
        this.titleText.setOnClickListener(this);
        // Loading runs last because its callback writes to the seven fields, which must already be
        // found and listed.
        loadWeekContent();
    }

    /**
     * WeekContentCallback calls this on every result before any text is shown.
     */
    final void clearContents() {
        this.contentField1.setText("");
        this.contentField2.setText("");
        this.contentField3.setText("");
        this.contentField4.setText("");
        this.contentField5.setText("");
        this.contentField6.setText("");
        this.contentField7.setText("");
    }

    private void showDatePicker() {
        // The picker opens on the year, month and day taken from weekTimeMillis.
        new DatePickerDialogHelper(this.activity, this.dateSetListener, DateUtils.getYear(this.weekTimeMillis), DateUtils.getMonth(this.weekTimeMillis), DateUtils.getDay(this.weekTimeMillis)).show();
    }

    public void loadWeekContent() {
        LoadingDialog.show(this.activity);
        // The group id comes from the cached user's selected group, which onCreateView loads
        // before initViews runs.
        WeekContentApi.getWeekContent(this.activity, this.user.selectGroupId, this.weekTimeMillis, this.model == 1 ? 0 : 1, new WeekContentCallback(this));
    }

    public void showWeekContent(String content) {
        try {
            this.weekCreated = true;
            for (EditText field : this.contentViews) {
                // Every field is reset to a 10-line minimum first, so a taller earlier week does
                // not keep its height.
                field.setMinLines(10);
            }
            int i;
            if (this.model == 1) {
                ArrayList<Course> plans = parsePlanList(content);
                // Entry i fills field i, showing only the first course name of each entry; an
                // entry without courses leaves its field as cleared.
                for (i = 0; i < plans.size(); i++) {
                    Course curPlan = plans.get(i);
                    if (curPlan.getCourses() != null) {
                        if (curPlan.getCourses().size() > 0) {
                            this.contentViews.get(i).setText(curPlan.getCourses().get(0).getCourseName());
                        }
                    }
                }
            } else if (this.model == 2) {
                ArrayList<Recipe> recipeList = parseRecipeList(content);
                for (i = 0; i < recipeList.size(); i++) {
                    Recipe recipe = recipeList.get(i);
                    if (recipe.getBreakfast() != null) {
                        if (recipe.getBreakfast().size() > 0) {
                            this.contentViews.get(i).setText(recipe.getBreakfast().get(0));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After filling, all seven fields are raised to the tallest field's line count. For
        // example, if one field reports 14 lines, every field gets a minimum of 14; if none
        // exceeds 10, they stay at 10.
        int maxLines = 10;
        for (EditText field : this.contentViews) {
            if (field.getLineCount() > maxLines) {
                maxLines = field.getLineCount();
            }
        }
        if (maxLines > 10) {
            for (EditText field : this.contentViews) {
                field.setMinLines(maxLines);
            }
        }
    }

    public ArrayList<Course> parsePlanList(String json) {
        // strip surrounding quotes before parsing
        int len = json.length();
        boolean startsWithQuote = json.startsWith("\"");
        if (!json.endsWith("\"")) {
            // With no closing quote, len grows by one, so len - 1 keeps the full length. For
            // example, "[1]" wrapped in quotes (5 characters) becomes substring 1 to 4, which is
            // [1]. An empty string yields null from Gson, and showWeekContent's catch then leaves
            // the fields cleared.
            len = json.length() + 1;
        }
        json = json.substring(startsWithQuote ? 1 : 0, len - 1);
        return new Gson().fromJson(json, new TypeToken<List<Course>>() {
        }.getType());
    }

    /**
     * Uses the same quote trimming as parsePlanList, but the result is a list of Recipe.
     */
    public ArrayList<Recipe> parseRecipeList(String json) {
        // strip surrounding quotes before parsing
        int len = json.length();
        boolean startsWithQuote = json.startsWith("\"");
        if (!json.endsWith("\"")) {
            len = json.length() + 1;
        }
        json = json.substring(startsWithQuote ? 1 : 0, len - 1);
        return new Gson().fromJson(json, new TypeToken<List<Recipe>>() {
        }.getType());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.commo_title_text) {
            showDatePicker();
        } else if (view.getId() == R.id.common_title_right) {
            Bundle args = new Bundle();
            args.putInt("model", this.model);
            // Passes the negation of weekCreated, so true means nothing exists for this week
            // yet.
            args.putBoolean("isCurrenWeek", !this.weekCreated);
            ((BundleCallback) this.activity).onPageArguments(args, 501, false, false);
        } else if (view.getId() == R.id.left_time) {
            // Each arrow moves exactly seven days of DAY_MILLIS and keeps the time of day; the
            // title is rebuilt from the moved value before reloading.
            this.weekTimeMillis -= DateUtils.DAY_MILLIS * 7;
            this.titleText.setText(DateUtils.formatWeek(this.weekTimeMillis, this.activity));
            loadWeekContent();
        } else if (view.getId() == R.id.right_time) {
            this.weekTimeMillis += DateUtils.DAY_MILLIS * 7;
            this.titleText.setText(DateUtils.formatWeek(this.weekTimeMillis, this.activity));
            loadWeekContent();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.week_fragment, null);
        // When the model is missing or 0, initViews is skipped, so the fields, user and title stay
        // null and no load is made.
        if (getArguments() == null || getArguments().getInt("model", 0) == 0) {
            this.activity.onBackPressed();
        } else {
            this.model = getArguments().getInt("model");
            this.user = UserCache.getUser(this.activity);
            this.weekTimeMillis = System.currentTimeMillis();
            initViews(view);
        }
        return view;
    }
}
