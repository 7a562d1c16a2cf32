/*
 * Editor for a class's week plan or week recipe, chosen by the "model" argument, with one text
 * field per day from Monday to Sunday. mondayMillis holds the Monday of the shown week. The
 * arrows, the date picker and the initial setup change it and call loadWeek, and WeekLoadCallback
 * fills the fields from the result. Tapping a field opens SetDataActivity, whose result writes
 * back into that field. Publishing serializes the seven fields to JSON and sends them with the
 * week's start and end; WeekSubmitCallback then hands the same JSON to the host activity.
 */
package com.telterio.destagon.ui.week;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.ag.api.WeekContentApi;
import com.ag.cache.UserCache;
import com.ag.common.util.LoadingDialog;
import com.ag.common.util.ToastUtil;
import com.ag.server.kg.model.Course;
import com.ag.server.kg.model.Course.CourseContent;
import com.ag.server.kg.model.Recipe;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telterio.destagon.util.DateUtils;
import com.telterio.destagon.ui.BaseFragment;
import com.telterio.destagon.widget.DatePickerDialogHelper;
import com.tomatotown.app.teacher.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class WeekPlanFragment extends BaseFragment implements OnClickListener {

    private EditText content1Edit;
    private EditText content2Edit;
    private EditText content3Edit;
    private EditText content4Edit;
    private EditText content5Edit;
    private EditText content6Edit;
    private EditText content7Edit;

    /**
     * The seven fields in Monday-to-Sunday order. The list index is the weekDay exchanged with
     * SetDataActivity and the position in parsed or serialized lists.
     */
    ArrayList<EditText> contentEdits;

    TextView           dateText;
    /**
     * Set from the arguments in onCreateView. Value 1 uses course handling and type 0 in server
     * calls; any other value uses recipe handling and type 1 in server calls. serializeContent
     * handles only 1 and 2.
     */
    int                model;
    //1 -->计划  2--->菜谱
    long               mondayMillis;
    /**
     * Set from the "isCurrenWeek" argument. When true, the editor starts on the current week with
     * the back arrow hidden; otherwise it starts on the following week.
     */
    private boolean    isCurrentWeek       = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 from SetDataActivity updates a field, and only when a valid weekDay
        // index comes back.
        if (resultCode == 1) {
            int weekDay = data.getIntExtra("weekDay", -1);
            if (weekDay != -1) {
                contentEdits.get(weekDay).setText(data.getStringExtra("content"));
            }

        }

    }

    /**
     * Snaps the picked date to the Monday of its week. A week before the current one is rejected
     * with a toast and the picker reopens. The week already shown does nothing. Any other week
     * becomes the shown week and is reloaded.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

                                                           @Override
                                                           public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                                                               try {

                                                                   // monthOfYear from the DatePicker is zero-based, so
                                                                   // 1 is added; for example, index 0 becomes month
                                                                   // "1".
                                                                   long date = new SimpleDateFormat(
                                                                                                    "yyyy-MM-dd").parse(year
                                                                       + "-"
                                                                       + (monthOfYear + 1)
                                                                       + "-" + dayOfMonth).getTime();

                                                                   // Because Mondays are compared, any day in the
                                                                   // current week is accepted, including days that have
                                                                   // already passed.
                                                                   if (DateUtils.getMondayOf(date) < DateUtils.getMondayOf(System.currentTimeMillis())) {
                                                                       ToastUtil
                                                                               .show(
                                                                                  activity,
                                                                                  R.string.wk_time_select_error);
                                                                       // 重新选择
                                                                       showDatePicker();
                                                                   }
                                                                   else {
                                                                       if (DateUtils.getMondayOf(date) != mondayMillis) {
                                                                           mondayMillis = DateUtils.getMondayOf(date);
                                                                           dateText.setText(
                                                                                            DateUtils
                                                                                                    .formatWeek(
                                                                                                       date,
                                                                                                       activity));
                                                                           // The back arrow shows for any week after the current one.
                                                                           getView().findViewById(R.id.left_time).setVisibility(
                                                                               mondayMillis == DateUtils.getMondayOf(DateUtils.getDayStart(System.currentTimeMillis()))
                                                                                   ? View.INVISIBLE : View.VISIBLE);
                                                                           loadWeek();
                                                                       }
                                                                   }

                                                               }
                                                               catch (ParseException e) {
                                                                   e.printStackTrace();
                                                               }
                                                           }
                                                       };

    /**
     * Opens the picker on the shown week's Monday. It is called from both onClick and the
     * listener's re-prompt after a rejected date.
     */
    final void showDatePicker() {

        new DatePickerDialogHelper(activity, dateSetListener, DateUtils.getYear(mondayMillis),
                DateUtils.getMonth(mondayMillis), DateUtils.getDay(mondayMillis)).show();

    }

    /**
     * Requires model and isCurrentWeek to be set first, because the starting week and the title
     * depend on them. It ends by issuing the first loadWeek.
     */
    private void initViews(View rootView) {

        content1Edit = (EditText) rootView.findViewById(R.id.week_content_1);
        content2Edit = (EditText) rootView.findViewById(R.id.week_content_2);
        content3Edit = (EditText) rootView.findViewById(R.id.week_content_3);
        content4Edit = (EditText) rootView.findViewById(R.id.week_content_4);
        content5Edit = (EditText) rootView.findViewById(R.id.week_content_5);
        content6Edit = (EditText) rootView.findViewById(R.id.week_content_6);
        content7Edit = (EditText) rootView.findViewById(R.id.week_content_7);

        contentEdits = new ArrayList<EditText>();
        contentEdits.add(content1Edit);
        contentEdits.add(content2Edit);
        contentEdits.add(content3Edit);
        contentEdits.add(content4Edit);
        contentEdits.add(content5Edit);
        contentEdits.add(content6Edit);
        contentEdits.add(content7Edit);

        // The index is copied into a final local so each listener captures its own day. The result
        // comes back through onActivityResult, which does not check the request code.
        for (int j = 0; j < contentEdits.size(); j++) {
            final int index = j;
            contentEdits.get(j).setOnClickListener(new OnClickListener() {

                                                       @Override
                                                       public void onClick(View v) {

                                                           Intent intent = new Intent(activity,
                                                                                      SetDataActivity.class);
                                                           intent.putExtra("weekDay", index);
                                                           intent.putExtra("content",
                                                                           contentEdits.get(index)
                                                                                   .getText()
                                                                                   .toString());
                                                           startActivityForResult(intent, 1);
                                                       }
                                                   });
        }

        rootView.findViewById(R.id.left_time).setOnClickListener(this);
        rootView.findViewById(R.id.right_time).setOnClickListener(this);
        Button rightButton = (Button) rootView.findViewById(R.id.common_title_right);
        rightButton.setText(R.string.wk_release);
        rightButton.setOnClickListener(this);
        dateText = (TextView) rootView.findViewById(R.id.date);
        try {
            // The starting Monday is the current week's Monday, or that Monday plus 7 × DAY_MILLIS
            // for the following week.
            if (isCurrentWeek) {
                rootView.findViewById(R.id.left_time).setVisibility(View.INVISIBLE);
                mondayMillis = DateUtils.getMondayOf(DateUtils.getDayStart(System.currentTimeMillis()));
            }
            else {

                // 默认显示下周
                mondayMillis = DateUtils.getMondayOf(DateUtils.getDayStart(System.currentTimeMillis()))
                               + DateUtils.DAY_MILLIS * 7;

            }
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        dateText.setText(DateUtils.formatWeek(mondayMillis, activity));
        dateText.setOnClickListener(this);

        // Only models 1 and 2 change the title; any other value keeps the layout's text.
        if (model == 1) {
            TextView titleTextView = (TextView) rootView.findViewById(R.id.commo_title_text);
            titleTextView.setText(R.string.wk_add_plan);
        }
        else if (model == 2) {
            TextView titleTextView = (TextView) rootView.findViewById(R.id.commo_title_text);
            titleTextView.setText(R.string.wk_add_recipe);
        }

        loadWeek();
        // Resize mode lets the layout shrink above the soft keyboard instead of being covered by
        // it.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }

    /**
     * Called by WeekLoadCallback when a load fails, so a week without data does not show the
     * previous week's text.
     */
    final void clearInputs() {

        content1Edit.setText("");
        content2Edit.setText("");
        content3Edit.setText("");
        content4Edit.setText("");
        content5Edit.setText("");
        content6Edit.setText("");
        content7Edit.setText("");
    }

    /**
     * Builds one entry per field, with week numbers 1 to 7 (field index + 1) and the trimmed text.
     * Model 1 produces Course entries, each holding one CourseContent with the name. Model 2
     * produces Recipe entries, each with a one-item breakfast list. For example, Monday's "Art"
     * becomes an entry with week 1 and courseName "Art". Blank fields are still included, and any
     * other model returns an empty string.
     */
    public String serializeContent(int model) {

        if (model == 1) {
            ArrayList<Course> list = new ArrayList<Course>();
            for (int i = 0; i < contentEdits.size(); i++) {
                Course course = new Course();
                ArrayList<CourseContent> contents = new ArrayList<CourseContent>();
                CourseContent content = new CourseContent();
                content.setCourseName(contentEdits.get(i).getText().toString().trim());
                contents.add(content);
                course.setWeek(i + 1);
                course.setCourses(contents);
                list.add(course);
            }
            Gson gson = new Gson();
            return gson.toJson(list, new TypeToken<List<Course>>() {}.getType());
        }
        if (model == 2) {
            ArrayList<Recipe> list = new ArrayList<Recipe>();
            for (int i = 0; i < contentEdits.size(); i++) {
                Recipe recipe = new Recipe();
                recipe.setWeek(i + 1);
                ArrayList<String> breakfast = new ArrayList<String>();
                breakfast.add(contentEdits.get(i).getText().toString().trim());
                recipe.setBreakfast(breakfast);
                list.add(recipe);
            }
            Gson gson = new Gson();
            return gson.toJson(list, new TypeToken<List<Recipe>>() {}.getType());
        }
        return "";
    }

    /**
     * Shows the loading dialog that WeekLoadCallback dismisses, then requests the shown week for
     * the cached user's selected group. The type argument is 0 for model 1 and 1 otherwise,
     * matching the release call.
     */
    public void loadWeek() {

        LoadingDialog.show(activity, true);
        if (model == 1) {
            WeekContentApi.getWeekContent(activity, UserCache.getUser(activity).selectGroupId, mondayMillis, 0,
                             new WeekLoadCallback(this));
        }
        else {
            WeekContentApi.getWeekContent(activity, UserCache.getUser(activity).selectGroupId, mondayMillis, 1,
                             new WeekLoadCallback(this));
        }

    }

    /**
     * Removes one leading and one trailing double quote if present, so a quoted string such as
     * "\"[...]\"" becomes "[...]" before Gson parses it. Gson builds an ArrayList for a List type,
     * which is what makes the returned cast work.
     */
    public ArrayList<Course> parseCourses(String json) {

        int start = json.startsWith("\"") ? 1 : 0;
        int end = json.endsWith("\"") ? json.length() - 1 : json.length();
        json = json.substring(start, end);
        Gson gson = new Gson();
        return gson.fromJson(json, new TypeToken<List<Course>>() {}
            .getType());
    }

    /**
     * Uses the same quote stripping as parseCourses, with Recipe as the element type.
     */
    public ArrayList<Recipe> parseRecipes(String json) {

        int start = json.startsWith("\"") ? 1 : 0;
        int end = json.endsWith("\"") ? json.length() - 1 : json.length();
        json = json.substring(start, end);
        Gson gson = new Gson();
        return gson.fromJson(json, new TypeToken<List<Recipe>>() {}
            .getType());
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.date) {
            showDatePicker();
        }
        else if (v.getId() == R.id.common_title_right) {
            // Publishing is refused only when every field is empty. A field holding only spaces
            // counts as filled here, although serializeContent later trims it.
            boolean isAllNull = true;
            for (EditText editText : contentEdits) {
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    isAllNull = false;
                }
            }
            if (isAllNull) {
                if (model == 1) {
                    ToastUtil.show(activity, R.string.wk_input_plan);
                }
                else {
                    ToastUtil.show(activity, R.string.wk_input_recipe);
                }
                return;
            }
            long monDay = mondayMillis;
            // The range covers the whole week, from Monday's millis to one millisecond before the
            // next Monday: mondayMillis + 7 × DAY_MILLIS − 1.
            long sunDay = mondayMillis + DateUtils.DAY_MILLIS * 7 - 1;
            LoadingDialog.show(activity, true);

            try {
                WeekContentApi.releaseWeekContent(activity, UserCache.getUser(activity).selectGroupId, monDay, sunDay,
                                  (model == 1 ? 0 : 1),
                                  serializeContent(model), new WeekSubmitCallback(this));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (v.getId() == R.id.left_time) {

            try {
                // Steps back one week and hides the arrow on reaching the current week. Because
                // the hidden arrow cannot be tapped, stepping back stops there.
                mondayMillis = mondayMillis - DateUtils.DAY_MILLIS * 7l;

                dateText.setText(DateUtils.formatWeek(mondayMillis, activity));
                if (mondayMillis == DateUtils.getMondayOf(DateUtils.getDayStart(System.currentTimeMillis()))) {
                    getView().findViewById(R.id.left_time).setVisibility(View.INVISIBLE);
                }
                loadWeek();
            }
            catch (ParseException e) {
            }

        }
        else if (v.getId() == R.id.right_time) {
            // Stepping forward has no upper limit. The back arrow is shown afterwards because
            // there is now an earlier week to return to.
            mondayMillis = mondayMillis + DateUtils.DAY_MILLIS * 7l;

            dateText.setText(DateUtils.formatWeek(mondayMillis, activity));
            getView().findViewById(R.id.left_time).setVisibility(View.VISIBLE);
            loadWeek();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.setting_week_fragment, null);
        // Missing arguments or model 0 trigger the activity's back handling and return the
        // inflated but unbound layout. initViews runs only with a non-zero model.
        if (getArguments() == null || getArguments().getInt("model", 0) == 0) {
            activity.onBackPressed();
        }
        else {
            model = getArguments().getInt("model");
            // The key is read exactly as "isCurrenWeek". A missing key gives false, so the editor
            // starts on the following week.
            isCurrentWeek = getArguments().getBoolean("isCurrenWeek");
            initViews(rootView);
        }

        return rootView;
    }
}
