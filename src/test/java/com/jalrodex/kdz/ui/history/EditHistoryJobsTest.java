/*
 * Signs in, opens the home screen and saves two projects the way the share screen does, each with
 * its own folder, a one-byte voice file that is given a 3000 ms length, a serialised TextPackage
 * and a row in EditHistoryDao, then opens the history screen from the home screen's history icon.
 * The tests act on the list's rows through small helpers that lay the list out again on every
 * call, so positions always match the current data. Results are checked both on screen and in the
 * DAO's rows.
 */
package com.jalrodex.kdz.ui.history;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrodex.kdz.Jobs;
import com.jalrodex.kdz.R;
import com.jalrodex.kdz.db.EditHistoryDao;
import com.jalrodex.kdz.host.HostMedia;
import com.jalrodex.kdz.host.HostRunner;
import com.jalrodex.kdz.model.AudioFile;
import com.jalrodex.kdz.ui.edit.TextPackage;
import com.jalrodex.kdz.ui.main.ActMain;
import com.jalrodex.kdz.ui.preview.ActPreview;
import com.quaneto.tools.MiscUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 27: the edit history of a signed-in user, holding the projects the share screen saved
 * (tzsp/&lt;time&gt;/ with the voice and the serialised text package, and a row of EditHistoryDao).
 */
@RunWith(HostRunner.class)
public class EditHistoryJobsTest {
    /**
     * The history screen started in setUp; every test and helper reads its list.
     */
    private ActEditHistory history;
    /**
     * Used both to insert the projects in save and to check what the screen wrote back.
     */
    private EditHistoryDao rows;

    @Before
    public void setUp() throws Exception {
        Jobs.signIn();
        ActMain main = Jobs.launchMain();
        rows = EditHistoryDao.getInstance(main);
        // Saved in this order; the tests expect the later save at position 0 and this one at
        // position 1.
        save("早上好", "小视频_1.mp4");
        save("晚安啦", "小视频_2.mp4");
        main.findViewById(R.id.iv_record_history).performClick();
        history = Jobs.startNext(main, ActEditHistory.class);
    }

    @Test
    public void historyListsReopensRenamesAndDeletesSavedProjects() throws Exception {
        assertEquals("小视频_2.mp4", name(0));
        assertEquals("小视频_1.mp4", name(1));

        // Position 1 is the first project saved, so the reopened package must hold its sentence.
        row(1).performClick();
        Intent reopen = Shadows.shadowOf(history).getNextStartedActivity();
        assertEquals(ActPreview.class.getName(), reopen.getComponent().getClassName());
        TextPackage project = (TextPackage) reopen.getSerializableExtra("entity");
        assertEquals("早上好", project.lines.get(0).getText());
        assertEquals(project.audioPath, reopen.getStringExtra("id"));
        // 3000 comes from the length registered for the voice in save, not from the sentence's
        // 2000 ms end.
        assertEquals(3000, reopen.getLongExtra("duration", 0));

        rename(0, "周末");
        assertEquals("周末", name(0));
        assertEquals("周末", rows.queryAll().get(0).getName());

        // Taken before deleting, because the row that holds this path is gone afterwards.
        File folder = new File(rows.queryAll().get(1).getTpPath()).getParentFile();
        // The long press shows the row's delete control; idling the looper lets it appear before
        // the tap.
        row(1).performLongClick();
        ShadowLooper.idleMainLooper();
        row(1).findViewById(R.id.tv_delete).performClick();
        ShadowLooper.idleMainLooper();
        // Deleting removes the project's whole folder, not only its row.
        assertFalse(folder.exists());
        assertEquals(1, rows.queryAll().size());
        assertEquals(1, shown().size());
        assertEquals("周末", name(0));
    }

    @Test
    public void renameKeepsTheNameWhenEmptyAndRefusesOneOver30Characters() throws Exception {
        // An empty name closes the dialog; the checks at the end show the old name is kept.
        Dialog empty = rename(0, "");
        assertFalse(empty.isShowing());
        // Thirty-one characters: three runs of ten and one more, one past the limit.
        rename(0, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
        assertEquals("标题长度需在30字以内", ShadowToast.getTextOfLatestToast());
        assertEquals("小视频_2.mp4", name(0));
        assertEquals("小视频_2.mp4", rows.queryAll().get(0).getName());
    }

    /** Saves a project as the share screen does: its folder, voice and text package, then its row. */
    private void save(String said, String video) throws Exception {
        // nanoTime gives each save its own folder even when both run in the same millisecond.
        File folder = new File(Environment.getExternalStorageDirectory(), "tzsp/" + System.nanoTime());
        assertTrue(folder.mkdirs());
        File voice = new File(folder, "record.m4a");
        Files.write(voice.toPath(), new byte[]{0});
        // the host's part: Robolectric's media classes are told the voice's length
        HostMedia.register(voice, 3000);
        // One recognised sentence from 0 to 2000 ms holding the given text.
        TextPackage tp = new TextPackage(voice.getPath(), Jobs.recognised(Jobs.sentence(0, 2000, said)));
        File obj = new File(folder, "obj");
        // The row stores this file's path, so the project's folder is its parent, as the main test
        // relies on.
        assertTrue(MiscUtils.writeToFile(obj.getPath(), tp));
        // The first argument becomes the name shown in the list.
        rows.insert(new AudioFile(video, 1024, folder.lastModified(), obj.getPath()));
    }

    /** Taps the row's edit icon, types the name and confirms; returns the rename dialog. */
    private Dialog rename(int position, String name) {
        row(position).findViewById(R.id.iv_hst_edit).performClick();
        ShadowLooper.idleMainLooper();
        // The latest dialog is the one the edit icon just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText(name);
        dialog.findViewById(R.id.tv_ok).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /** The rows the list shows, laid out as on a 1080x1920 screen. */
    private List<View> shown() {
        RecyclerView list = history.findViewById(R.id.rv_hst_videos);
        // A RecyclerView has no children until it is laid out; laying out again picks up renames
        // and deletions.
        Jobs.layout(list, 1080, 1920);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            // Only project rows are kept, so positions skip any child with another kind of holder.
            if (holder instanceof EditHistoryAdapter.VH) rows.add(holder.itemView);
        }
        return rows;
    }

    private View row(int position) {
        // Positions count only the rows that fit in the laid-out screen.
        return shown().get(position);
    }

    private String name(int position) {
        return ((TextView) row(position).findViewById(R.id.tv_hst_name)).getText().toString();
    }
}
