/*
 * End-to-end tests of picking media from the device and sharing it, all against the stub backend.
 * A fake media store is registered before each test, and the files it lists are written into its
 * folder, in an order set through their modification times. Each test walks the real screens:
 * picker, optional video grid and preview, then a class or person chooser. The tests then check
 * what was queued as local work, which chat page opened, and which messages and file bytes reached
 * the backend.
 */
package com.telterio.destagon.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ag.cache.db.dao.WorkDao;
import com.ag.server.kg.model.VideoInfo;
import com.google.gson.JsonObject;
import com.telterio.destagon.AppHost;
import com.telterio.destagon.mediarecord.VideoGridActivity;
import com.telterio.destagon.mediarecord.VideoShootActivity;
import com.telterio.destagon.ui.ChildActivity;
import com.telterio.destagon.ui.MainActivity;
import com.telterio.destagon.ui.chatroom.ChatFragment;
import com.tomatotown.app.teacher.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.media.MediaStoreProvider;

public class ShareMediaTest extends AppHost {
    private File folder;

    @Before
    public void mediaStore() {
        MediaStoreProvider.register(RuntimeEnvironment.getApplication());
        folder = MediaStoreProvider.folder(RuntimeEnvironment.getApplication());
    }

    /** Files in the media store (listed newest first): the pictures a, b, c, or the named file. */
    private void media(String... names) throws Exception {
        if (names.length == 0) {
            names = new String[] { "a.jpg", "b.jpg", "c.jpg" };
        }
        for (int i = 0; i < names.length; i++) {
            FileOutputStream out = new FileOutputStream(new File(folder, names[i]));
            out.write(("bytes of " + names[i]).getBytes("UTF-8"));
            out.close();
            new File(folder, names[i]).setLastModified(3000000 - i * 1000000);
        }
    }

    /** The file keys of the messages of the content type the server delivered (to the receiver, 0 any). */
    private Set<String> delivered(int contentType, long to) {
        Set<String> urls = new HashSet<String>();
        for (JsonObject d : server.stored("messages")) {
            JsonObject msg = d.getAsJsonObject("msg");
            if (msg.get("contentType").getAsInt() == contentType && (to == 0 || d.get("to").getAsLong() == to)) {
                urls.add(msg.get("url").getAsString());
            }
        }
        return urls;
    }

    /**
     * The fragment shown in the child activity's container, used to check which page opened after
     * sharing.
     */
    private static Fragment page(ChildActivity child) {
        return child.getSupportFragmentManager().findFragmentById(R.id.child_container);
    }

    /**
     * Picks positions 0 and 2, so a.jpg and c.jpg, and shares them to the first class. Sharing
     * first stores one local work per picture, then opens the class chat with group id 101. The
     * works are removed as the uploads finish. The backend then holds two picture messages and the
     * uploaded bytes of c.jpg.
     */
    @Test
    public void twoPicturesSharedToAClass() throws Exception {
        media();
        MainActivity main = login();
        main.findViewById(R.id.camera).performClick();
        ActivityListImageAndVideo picker = next(main);
        GridView grid = (GridView) picker.findViewById(R.id.gridview_image);
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 2);
        picker.findViewById(R.id.common_title_right).performClick();
        returnResult(picker, main);
        assertEquals(2, ((GridView) main.findViewById(R.id.gridGallery)).getAdapter().getCount());

        main.findViewById(R.id.share_class).performClick();
        final ChildActivity child = next(main);
        ListView classes = (ListView) child.findViewById(R.id.lv_class);
        // The row is taken from the adapter and its check button clicked directly, since the list
        // need not have laid out its rows yet.
        classes.getAdapter().getView(0, null, classes).findViewById(R.id.btnCheck).performClick();
        child.findViewById(R.id.common_title_right).performClick();
        assertEquals(2, new WorkDao(child).getCount());
        settle();
        assertTrue(page(child) instanceof ChatFragment);
        assertEquals(101, page(child).getArguments().getLong("groupId"));
        waitFor(() -> new WorkDao(child).getCount() == 0);
        assertEquals(new HashSet<String>(Arrays.asList("a.jpg", "c.jpg")), delivered(1, 0));
        assertEquals("bytes of c.jpg", new String(server.file("c.jpg"), "UTF-8"));
    }

    @Test
    public void videoSharedToAPerson() throws Exception {
        media("clip.mp4");
        MainActivity main = login();

        main.findViewById(R.id.camera).performClick();
        ActivityListImageAndVideo picker = next(main);
        picker.findViewById(R.id.video).performClick();
        VideoGridActivity videos = next(picker);
        final GridView grid = (GridView) videos.findViewById(R.id.gridview_video);
        // The grid fills in the background, so the test waits until it shows its two cells.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        grid.performItemClick(null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        returnResult(videos, picker);
        returnResult(picker, main);

        main.findViewById(R.id.share_person).performClick();
        ChildActivity child = next(main);
        ListView members = (ListView) child.findViewById(R.id.lv_member);
        // right after the login: the picker asks the backend for the friends
        waitFor(() -> members.getAdapter().getCount() == 2);
        View row = members.getAdapter().getView(0, null, members);
        assertEquals("张伟", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.findViewById(R.id.btnCheck).performClick();
        child.findViewById(R.id.common_title_right).performClick();
        settle();
        assertTrue(page(child) instanceof ChatFragment);
        assertEquals(3, page(child).getArguments().getLong("friendId"));
        waitFor(() -> delivered(3, 3).contains("clip.mp4"));
        assertEquals("bytes of clip.mp4", new String(server.file("clip.mp4"), "UTF-8"));
    }

    @Test
    public void videoOverTheLimitIsRefused() throws Exception {
        RandomAccessFile big = new RandomAccessFile(new File(folder, "big.mp4"), "rw");
        big.setLength(VideoShootActivity.MAX_VIDEO_SIZE + 1);
        big.close();
        ActivityListImageAndVideo picker = Robolectric.buildActivity(ActivityListImageAndVideo.class).setup().get();
        picker.findViewById(R.id.video).performClick();
        VideoGridActivity videos = next(picker);
        final GridView grid = (GridView) videos.findViewById(R.id.gridview_video);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        grid.performItemClick(null, 1, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(videos.getString(R.string.send_video_beyond_max), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(videos.isFinishing());
    }

    @Test
    public void previewDeleteReturnsTheListWithoutTheShownItem() throws Exception {
        media();
        ActivityListImageAndVideo picker = Robolectric.buildActivity(ActivityListImageAndVideo.class).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.gridview_image);
        for (int i = 0; i < 3; i++) {
            grid.performItemClick(null, i, i);
        }
        picker.findViewById(R.id.preview).performClick();
        ActivityImageShowCircle preview = next(picker);
        // as Android would, the preview gets its own copy of the list (Robolectric hands over the same object)
        preview.items = new ArrayList<VideoInfo>(preview.items);
        preview.viewPager.setCurrentItem(1);
        preview.findViewById(R.id.common_title_right).performClick();
        returnResult(preview, picker);
        picker.findViewById(R.id.common_title_right).performClick();
        List<String> left = new ArrayList<String>();
        for (VideoInfo info : (ArrayList<VideoInfo>) shadowOf(picker).getResultIntent().getSerializableExtra("data_url")) {
            left.add(info.title);
        }
        assertEquals(Arrays.asList("a", "c"), left);
    }
}
