/*
 * Tests the sentence editor opened from a preview. @Before signs in and tells Robolectric's media
 * classes that the voice lasts 5 s. It then opens a preview with three recognised sentences
 * starting at 0.5, 2 and 3.5 s, taps its edit button, and builds ActSentenceEdit from a parcelled
 * copy of that start intent. The tests drive the editor with touch events dispatched through the
 * window, and type into the EditText in the editor panel, which mirrors the caret's line. With the
 * choreographer paused, time advances only through run, in 16 ms looper steps, while await
 * additionally waits in real time for API replies that fill the style picker's lists. Results go
 * back to the editor or the preview through receiveResult, again as parcelled copies.
 */
package com.jalrodex.kdz.ui.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrodex.kdz.App;
import com.jalrodex.kdz.Jobs;
import com.jalrodex.kdz.R;
import com.jalrodex.kdz.host.HostMedia;
import com.jalrodex.kdz.host.HostRunner;
import com.jalrodex.kdz.host.MediaStoreStandIn;
import com.jalrodex.kdz.model.NativeUser;
import com.jalrodex.kdz.ui.main.ActMain;
import com.jalrodex.kdz.ui.preview.ActPreview;
import com.quaneto.ui.custom.recycler.CheckableViewHolder;
import com.quaneto.ui.custom.recycler.RecyclerViewWrapper;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 20-24: the sentence editor opened from a preview that the recogniser's extras started.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditJobsTest {
    private ActPreview preview;
    /**
     * The editor's start request; its intent both builds the editor and is the key for delivering
     * the editor's result back to the preview.
     */
    private ShadowActivity.IntentForResult toEditor;
    /**
     * The controller is kept so a test can drive the editor through pause, stop, save and destroy.
     */
    private ActivityController<ActSentenceEdit> editing;
    private ActSentenceEdit editor;
    private FragEditor frag;

    @Before
    public void openEditor() throws Exception {
        // frames come when the test lets time pass, not on their own (the player ticks every 10 ms)
        ShadowChoreographer.setPaused(true);
        Jobs.signIn();
        ActMain main = Jobs.launchMain();
        File voice = Jobs.copyStubMusic("tone1.mp3", App.getApp().component.getFile("recognize/record.mp3"));
        HostMedia.register(voice, 5000);   // Robolectric's media classes are told the voice's length (5 s)
        // Each sentence string is one recognition result; the editor later shows these three as
        // its lines.
        preview = Jobs.openPreview(main, voice, sentence(500, "今天 天气 不错"), sentence(2000, "我们 去 公园"), sentence(3500, "唱歌"));
        preview.findViewById(R.id.iv_preview_edit).performClick();
        // The edit click starts the editor for a result.
        toEditor = Shadows.shadowOf(preview).getNextStartedActivityForResult();
        Shadows.shadowOf(preview).getNextStartedActivity();          // the same start, as a plain one
        // Building the editor from a parcelled copy means edits reach the preview only through a
        // returned result, as they would on a device; the back test depends on this.
        editing = Robolectric.buildActivity(ActSentenceEdit.class, parcelled(toEditor.intent)).setup();
        editor = editing.get();
        // Lets layout and the first frames run before editorFragment is read.
        run(300);
        frag = editor.editorFragment;
    }

    @Test
    public void editedSentencesGoBackToThePreview() throws Exception {
        tap(editor.findViewById(R.id.civ_play));          // pauses the voice
        View bar = editor.findViewById(R.id.seek_bar_progress);
        // 0.8 of the bar's width over a 5 s voice is 4 s, which the timeline shows as 00:04/00:05.
        tapAt(bar, bar.getWidth() * 0.8f);                 // scrubs to 4 s
        run(500);
        assertEquals("00:04/00:05", ((TextView) editor.findViewById(R.id.tv_timeline)).getText().toString());
        // the lines jump to 唱歌, said from 3.5 s: the third line
        assertEquals(2 * rows().get(0).getHeight(), frag.editorPanel.getChildAt(3).getScrollY());
        frag.editorPanel.getChildAt(3).scrollTo(0, 0);      // back to the first line

        // This EditText holds the caret's line between two newlines; its edits are how the tests
        // type.
        EditText input = find(frag.editorPanel, EditText.class);
        caret(rows().get(0), 2);                          // before the second 天 of 今天天气不错
        type(input, "很");
        assertEquals("\n今天很天气不错\n", input.getText().toString());   // the input mirrors the line
        type(input, "\n");                                // splits 今天很|天气不错
        caret(rows().get(3), 0);                          // before 唱歌
        // With the caret at index 0 of a line, the input's selection sits just after its leading
        // newline. Deleting that one character removes the line break, which the editor takes as
        // joining this line to the one above.
        input.getText().delete(input.getSelectionStart() - 1, input.getSelectionStart());
        run(100);                                         // merges it into 我们去公园
        tapAt(rows().get(2), 5);                          // its box: a key line
        ((com.quaneto.ui.custom.bar.TitleBar) editor.findViewById(R.id.title_bar)).getOptions().performClick();
        ShadowActivity done = Shadows.shadowOf(editor);
        // The result intent is parcelled like the start intent, so the preview reads its own copy.
        Shadows.shadowOf(preview).receiveResult(toEditor.intent, done.getResultCode(), parcelled(done.getResultIntent()));
        List<String> texts = new ArrayList<>();
        // An asterisk marks a checked (key) line, so the expected list shows which line was
        // ticked.
        for (TextEditableLine line : ((TextPackage) Jobs.field(preview, "textPackage")).lines)
            texts.add(line.getText() + (line.isChecked() ? "*" : ""));
        assertEquals("[今天很, 天气不错, 我们去公园唱歌*]", texts.toString());
    }

    @Test
    public void mergeFillsALineOnlyToEightAndBlankLinesDoNotStack() throws Exception {
        EditText input = find(frag.editorPanel, EditText.class);
        caret(rows().get(1), 0);                          // before 我们去公园
        // Merges 我们去公园 into 今天天气不错 (6 characters). Only 我们 fits before the line reaches 8, so 去公园
        // stays as the next line.
        input.getText().delete(input.getSelectionStart() - 1, input.getSelectionStart());
        run(100);
        caret(rows().get(0), 8);                          // the end of 今天天气不错我们
        type(input, "\n");                                // a blank line after it
        caret(rows().get(0), 8);
        type(input, "\n");                                // refused: the line below is blank
        List<String> texts = new ArrayList<>();
        for (TextEditView row : rows()) texts.add(row.getLine().getText());
        // Rows are the merged line, the single blank line and the rest; the second newline added
        // nothing.
        assertEquals("[今天天气不错我们, , 去公园, 唱歌]", texts.toString());
    }

    @Test
    public void deletingSeveralCharactersTakesThoseBeforeTheCaret() throws Exception {
        EditText input = find(frag.editorPanel, EditText.class);
        caret(rows().get(0), 3);                          // before the 气 of 今天天气不错
        // The caret is at index 3, so two characters back removes indices 1 and 2 (天天): 今天天气不错
        // becomes 今气不错.
        input.getText().delete(input.getSelectionStart() - 2, input.getSelectionStart());
        run(100);
        assertEquals("今气不错", rows().get(0).getLine().getText());
    }

    @Test
    public void aRecreatedEditorKeepsOneOfEachPanel() throws Exception {
        Bundle state = new Bundle();
        // Saves and destroys the editor as a configuration change would, then restores it from the
        // saved Bundle.
        editing.pause().stop().saveInstanceState(state).destroy();
        editor = Robolectric.buildActivity(ActSentenceEdit.class, parcelled(toEditor.intent)).setup(state).get();
        run(300);
        // Restoration must not add a second copy of either panel.
        assertEquals(2, editor.getSupportFragmentManager().getFragments().size());   // the lines and the player
        assertSame(editor.editorFragment, editor.getSupportFragmentManager().findFragmentById(R.id.fl_editor));
        assertEquals(1, editor.editorFragment.getChildFragmentManager().getFragments().size());   // the style picker
    }

    @Test
    public void backFromTheEditorKeepsThePreviewsSentences() throws Exception {
        caret(rows().get(0), 0);
        type(find(frag.editorPanel, EditText.class), "很");
        // Back, with no done tap, returns a result that leaves the preview's first line as it was,
        // without 很.
        editor.onBackPressed();
        ShadowActivity done = Shadows.shadowOf(editor);
        // This result intent is passed without parcelling, unlike the done test.
        Shadows.shadowOf(preview).receiveResult(toEditor.intent, done.getResultCode(), done.getResultIntent());
        assertEquals("今天天气不错", ((TextPackage) Jobs.field(preview, "textPackage")).lines.get(0).getText());
    }

    @Test
    public void fontFromTheStandInIsDownloadedAndDrawsTheLines() throws Exception {
        tap(frag.ivFont);
        RecyclerViewWrapper fonts = frag.stylePicker.rvFonts;
        // Three fonts: the default and the two the API lists.
        await("the fonts", () -> fonts.getDataSize() == 3);   // the default and the stand-in's two
        tap(row(fonts, 1));                                          // DejaVu Sans, free
        // Picking a free font downloads it; the style takes its name only once the download
        // finishes.
        await("its download", () -> "DejaVu Sans".equals(style().getTypeface()));
        run(100);
        Typeface font = FontManager.getTypeface("DejaVu Sans");
        assertNotSame(Typeface.DEFAULT, font);
        // The row's text paint must hold the very Typeface object FontManager caches for that
        // name.
        assertSame(font, ((TextPaint) Jobs.field(rows().get(0), "textPaint")).getTypeface());
    }

    @Test
    public void textAndKeyLineColoursComeFromTheStandIn() throws Exception {
        tap(frag.ivTextColor);
        RecyclerViewWrapper colors = frag.stylePicker.rvColors;
        // The list is filled from the API, so it is awaited before rows are tapped.
        await("the colours", () -> colors.getDataSize() == 6);
        tap(row(colors, 2));                                         // #FFD200
        // Colour picks go straight into the editor's style as ARGB ints with full alpha.
        assertEquals(0xFFFFD200, style().getTextColor());
        tap(frag.ivKeyColor);
        tap(row(colors, 3));                                         // #E76F51
        assertEquals(0xFFE76F51, style().getKeyTextColor());
    }

    @Test
    public void backgroundTakesAColourOrADownloadedTexture() throws Exception {
        tap(frag.ivPreviewBackground);
        RecyclerViewWrapper textures = frag.stylePicker.rvImages;
        // Four tiles: the import tile at position 0, then three textures.
        await("the textures", () -> textures.getDataSize() == 4);   // the import tile and three
        tap(row(frag.stylePicker.rvBgColors, 3));                         // #E76F51
        assertEquals(0xFFE76F51, style().getBackground().getBgColor());
        tap(row(textures, 1));                                             // 条纹, free
        await("its download", () -> style().getBackground().getTexture() != null);
        // A downloaded texture is stored as a file path that must exist.
        assertTrue(new File(style().getBackground().getTexture().imagePath).isFile());
    }

    @Test
    public void vipOnlyFontColourAndTextureShowTheGateToOthers() throws Exception {
        tap(frag.ivFont);
        RecyclerViewWrapper fonts = frag.stylePicker.rvFonts;
        await("the fonts", () -> fonts.getDataSize() == 3);
        tap(row(fonts, 2));
        // Each VIP-only pick shows the gate dialog, which is dismissed before the next pick.
        gate();
        tap(frag.ivTextColor);
        tap(row(frag.stylePicker.rvColors, 4));
        gate();
        tap(frag.ivPreviewBackground);
        tap(row(frag.stylePicker.rvImages, 3));
        gate();
        // After all three refusals the style keeps its defaults: 系统加粗, COLORS[0] and no texture.
        assertEquals("系统加粗", style().getTypeface());
        assertEquals(TextStyle.COLORS[0].intValue(), style().getTextColor());
        assertNull(style().getBackground().getTexture());
        tap(row(frag.stylePicker.rvImages, 0));                          // import tile: VIP only
        // Only VIP users may import, so for this user the import tile starts no album.
        assertNull(started(editor, ActAlbum.class));
    }

    @Test
    public void vipUsersOwnPhotoIsCroppedIntoTheBackground() throws Exception {
        File photo = new File(App.getApp().getExternalFilesDir("Pictures"), "photo.png");
        // A 200×300 red bitmap saved as a PNG; its height of 300 is checked after cropping.
        Bitmap bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        cropAsBackground(photo);
        String background = style().getBackground().getTexture().imagePath;
        assertTrue(background.startsWith(App.getApp().component.getFile("temp").getPath()));
        // The cropped background is written under the app's temp directory and keeps the photo's
        // 300 px height.
        assertEquals(300, BitmapFactory.decodeFile(background).getHeight());
        tap(row(frag.stylePicker.rvImages, 0));                          // a second pick, left in the album
        // Opening the album again without finishing a pick leaves the earlier background file in
        // place.
        assertTrue(new File(background).isFile());
    }

    @Test
    public void aPhotoThatCannotBeCroppedLeavesTheBackgroundAndSaysSo() throws Exception {
        File photo = new File(App.getApp().getExternalFilesDir("Pictures"), "broken.png");
        // Three bytes that are not an image make the crop fail.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        cropAsBackground(photo);
        assertEquals("图片裁剪异常", ShadowToast.getTextOfLatestToast());
        assertNull(style().getBackground().getTexture());
    }

    /** As a VIP user (only test code makes one): adds the photo to the media store, picks it in the album, crops it. */
    private void cropAsBackground(File photo) throws Exception {
        // Only the in-memory user becomes VIP; nothing is saved.
        NativeUser.getInstance().getUser().vip = 1;
        long seconds = photo.lastModified() / 1000;
        // MatrixCursor returns this row under the app's projection, so the values must follow the
        // order of the columns the album asks for.
        MediaStoreStandIn.install().images.add(new Object[]{1, photo.getName(),
                photo.getPath().getBytes(), 200, 300, photo.length(), seconds, seconds, "Pictures", "image/png", 0.0, 0.0, 0});
        tap(frag.ivPreviewBackground);
        await("the textures", () -> frag.stylePicker.rvImages.getDataSize() == 4);
        tap(row(frag.stylePicker.rvImages, 0));                          // the import tile
        // The import tile starts the album for a result from the editor.
        ShadowActivity.IntentForResult toAlbum = started(editor, ActAlbum.class);
        ActAlbum album = Robolectric.buildActivity(ActAlbum.class, toAlbum.intent).setup().get();
        RecyclerViewWrapper photos = album.findViewById(R.id.rv_videos);
        await("the photos", () -> photos.getDataSize() == 1);
        // getRealHeaderCount skips the list's header rows, so this taps the first photo.
        tap(photos.getLayoutManager().findViewByPosition(photos.getRealHeaderCount()));
        returnResult(album, toAlbum);
        // Once the album's result is delivered, the editor starts UCrop for a result; its result
        // is then returned in the same way.
        ShadowActivity.IntentForResult toCrop = started(editor, UCropActivity.class);
        returnResult(Robolectric.buildActivity(UCropActivity.class, toCrop.intent).setup().get(), toCrop);
        run(100);
    }

    private void returnResult(Activity from, ShadowActivity.IntentForResult request) {
        ShadowActivity done = Shadows.shadowOf(from);
        // Result intents are parcelled before delivery, as a device copies them between
        // activities.
        Shadows.shadowOf(editor).receiveResult(request.intent, done.getResultCode(), parcelled(done.getResultIntent()));
    }

    /**
     * Drains the queue of for-result starts and returns the first whose component class is type,
     * or null once the queue is empty. Each start read is consumed.
     */
    private static ShadowActivity.IntentForResult started(Activity from, Class<?> type) {
        for (ShadowActivity.IntentForResult next; (next = Shadows.shadowOf(from).getNextStartedActivityForResult()) != null; )
            if (next.intent.getComponent() != null && type.getName().equals(next.intent.getComponent().getClassName()))
                return next;
        return null;
    }

    /** Lets time pass until a reply from the stand-in has come and the screen has laid out what it brought. */
    private static void await(String what, Callable<Boolean> condition) throws Exception {
        // Each round checks the 10 s real-time limit and lets 16 ms of looper time pass. It also
        // sleeps 10 ms of real time so background replies can arrive. After success, 500 ms more
        // lets the screen lay out what came.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(10)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            run(16);
        }
        run(500);
    }

    private TextStyle style() {
        // The style is read from the TextPackage in the editor's own intent; these tests depend on
        // the editor changing that object in place.
        return ((TextPackage) editor.getIntent().getSerializableExtra("entity")).getStyle();
    }

    private static void gate() {
        // Dismisses the dialog that Jobs.assertVipGate returns, then lets 500 ms pass for it to
        // close.
        Jobs.assertVipGate().dismiss();
        run(500);
    }

    private static String sentence(int bg, String words) {
        StringBuilder ws = new StringBuilder();
        int at = 0;
        // Words are split on spaces and each lasts 25 ms per character. For 今天 天气 不错 the offsets
        // are 0–50, 50–100 and 100–150, and the sentence spans bg to bg+1000, so 500 gives
        // 500–1500.
        for (String w : words.split(" "))
            ws.append(ws.length() == 0 ? "" : ",").append("{\"wb\":").append(at).append(",\"we\":")
                    .append(at += w.length() * 25).append(",\"cw\":[{\"w\":\"").append(w).append("\"}]}");
        return "{\"json_1best\":{\"st\":{\"bg\":\"" + bg + "\",\"ed\":\"" + (bg + 1000) + "\",\"rt\":[{\"ws\":[" + ws + "]}]}}}";
    }

    /** The system's part: an intent reaches another activity as a copy, through a parcel. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The parcel is rewound to 0 before reading, otherwise the read would start after the
        // written data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /**
     * Collects every TextEditView in the editor panel in depth-first child order.
     */
    private List<TextEditView> rows() {
        List<TextEditView> rows = new ArrayList<>();
        collect(frag.editorPanel, rows);
        return rows;
    }

    private static void collect(View v, List<TextEditView> out) {
        if (v instanceof TextEditView) out.add((TextEditView) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            collect(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * Returns the first view of type in a depth-first search from v, v included, or null if there
     * is none.
     */
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    /** Taps along the line until the caret is before its character at index. */
    private static void caret(TextEditView row, int index) {
        // Taps every 4 px from x=28 until the line's selection equals index. It fails if the taps
        // reach the row's width first.
        for (int x = 28; row.getLine().getSelect() != index; x += 4) {
            assertTrue("no tap along the line put the caret at " + index, x < row.getWidth());
            tapAt(row, x);
        }
    }

    private static void type(EditText input, String text) {
        // Inserts at the selection start as typed text would go in, then lets the editor react.
        input.getText().insert(input.getSelectionStart(), text);
        run(100);
    }

    /** Lets the main looper's clock run on (animations, posted work). */
    private static void run(int ms) {
        // Time runs in 16 ms steps, rounded up: run(100) takes 7 steps, 112 ms.
        for (int t = 0; t < ms; t += 16) ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
    }

    /** A finger's tap at x along the view, given through the window as a device gives it. */
    private static void tapAt(View v, float x) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Events go to the root view at window coordinates, so views layered above v can take the
        // touch as on a device. The tap is halfway down the view's height, with the up event 50 ms
        // after the down.
        float y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + x, y, 0));
        run(100);
    }

    /** A tap where the user sees the view, through the window's views above it. */
    private static void tap(View v) {
        tapAt(v, v.getWidth() / 2f);
        // With tapAt's 100 ms, each tap is followed by 500 ms in all for the resulting animations
        // and posted work.
        run(400);
    }

    private static View row(RecyclerViewWrapper list, int index) {
        // Only rows currently laid out as children are searched; a row at index that is not on
        // screen fails with an AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            Object h = list.getChildViewHolder(list.getChildAt(i));
            if (h instanceof CheckableViewHolder && ((CheckableViewHolder) h).getItemPosition() == index)
                return list.getChildAt(i);
        }
        throw new AssertionError("no row " + index);
    }
}
