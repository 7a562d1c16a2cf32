/*
 * Opens the class posts page from the menu and checks, through the list adapter's rows, the order
 * the posts are shown in, the launch of the picture viewer, the reload on a new intent and the
 * switch of class with the spinner. rows builds one "author: text" string per adapter row, and
 * waitFor polls it until the server's posts have loaded.
 */
package com.telterio.destagon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ag.server.kg.model.VideoInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telterio.destagon.AppHost;
import com.telterio.destagon.camera.ActivityImageShowCircle;
import com.tomatotown.app.teacher.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FriendsCircleTest extends AppHost {

    /** The rows the list shows: author, text (the time is checked to be shown too). */
    private static List<String> rows(MainActivity main) {
        // Rows are built fresh from the adapter with a null convertView, so each read reflects the
        // adapter's current data rather than what is laid out on screen.
        ListView list = (ListView) main.findViewById(R.id.circle_list);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertTrue(((TextView) row.findViewById(R.id.time)).getText().length() > 0);
            out.add(((TextView) row.findViewById(R.id.name)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.content)).getText());
        }
        return out;
    }

    @Test
    public void showsTheClassPostsNewestFirstAndReloadsOnNewIntent() {
        final MainActivity main = login();
        main.findViewById(R.id.friend_circle).performClick();
        settle();
        // The first class has two posts. Waiting on that count lets the asynchronous load finish
        // before the order is checked.
        waitFor(() -> rows(main).size() == 2);
        assertEquals(Arrays.asList("王小明妈妈: 谢谢老师们的照顾。", "李静: 今天大一班的小朋友们做了手工，大家都很开心！"), rows(main));

        // a picture opens the viewer on the post's pictures
        ListView list = (ListView) main.findViewById(R.id.circle_list);
        // Row 1 is the older post, which carries two pictures. Clicking the second picture must
        // open the viewer at position 1, with the post's whole picture list passed as data_url.
        ViewGroup pictures = (ViewGroup) list.getAdapter().getView(1, null, list).findViewById(R.id.pictures);
        assertEquals(2, pictures.getChildCount());
        pictures.getChildAt(1).performClick();
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityImageShowCircle.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("position", -1));
        assertEquals("circle2.png", ((ArrayList<VideoInfo>) viewer.getSerializableExtra("data_url")).get(1).filePath);

        // createTime is now, so this post is newer than the seeded ones and must come first after
        // the reload. groupId 101 places it in the class being shown.
        JsonObject post = new JsonObject();
        post.addProperty("id", 499);
        post.addProperty("groupId", 101);
        post.addProperty("authorName", "张伟");
        post.addProperty("content", "新的一条");
        post.addProperty("createTime", System.currentTimeMillis());
        post.add("pictures", new JsonArray());
        server.insert("posts", post);
        // onNewIntent is called directly to trigger the page's reload, and a third row proves that
        // it fetched again.
        main.onNewIntent(new Intent(main, MainActivity.class));
        waitFor(() -> rows(main).size() == 3);
        assertEquals("张伟: 新的一条", rows(main).get(0));
    }

    @Test
    public void anotherClassShowsItsOwnPosts() {
        final MainActivity main = login();
        main.findViewById(R.id.friend_circle).performClick();
        settle();
        waitFor(() -> rows(main).size() == 2);
        ((Spinner) main.findViewById(R.id.sp_class)).setSelection(1);
        waitFor(() -> rows(main).size() == 1);
        assertEquals(Arrays.asList("李静: 小二班户外活动。"), rows(main));
    }
}
