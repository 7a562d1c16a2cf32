/*
 * Fills WeekPlanFragment's seven day fields from a loaded week. The fragment's model decides
 * whether the content string is parsed as courses or as recipes. Entry i of the parsed list goes
 * into field i, using only the first course name or the first breakfast item. Any non-zero result
 * code clears every field instead.
 */
package com.telterio.destagon.ui.week;

import com.ag.common.net.ZBaseService.ICallBack;
import com.ag.common.net.ZResult;
import com.ag.common.util.LoadingDialog;
import com.ag.server.kg.model.Course;
import com.ag.server.kg.model.Recipe;
import com.ag.server.kg.model.WeekContent;

import java.util.ArrayList;

class WeekLoadCallback implements ICallBack<WeekContent> {

    final WeekPlanFragment fragment;

    WeekLoadCallback(WeekPlanFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onRequestDone(ZResult<WeekContent> result) {

        LoadingDialog.dismiss();
        switch (result.resultCode) {

            case 0:
                WeekContent c = result.t;
                // Parsing and field updates share one catch. An exception, such as malformed JSON
                // or more than seven entries, stops the filling at that point and leaves the
                // remaining fields unchanged.
                try {
                    if (fragment.model == 1) {

                        ArrayList<Course> contents = fragment.parseCourses(c.content);
                        for (int i = 0; i < contents.size(); i++) {
                            Course course = contents.get(i);
                            // A day with no course entry keeps whatever its field already held,
                            // which may be text from the previously shown week.
                            if (course.getCourses() != null && course.getCourses().size() > 0) {
                                fragment.contentEdits.get(i).setText(course.getCourses().get(0).getCourseName());
                            }
                        }

                    }
                    else if (fragment.model == 2) {
                        ArrayList<Recipe> contents = fragment.parseRecipes(c.content);
                        for (int i = 0; i < contents.size(); i++) {
                            Recipe recipe = contents.get(i);
                            // The recipe branch follows the same rule: a missing or empty
                            // breakfast list leaves the field untouched.
                            if (recipe.getBreakfast() != null && recipe.getBreakfast().size() > 0) {
                                fragment.contentEdits.get(i).setText(recipe.getBreakfast().get(0));
                            }
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            default:
                fragment.clearInputs();
                break;
        }

    }
}
