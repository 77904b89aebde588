/*
 * Draws timed text lines onto a surface, either as a live preview paced to the wall clock or as a
 * full frame-by-frame render for export. Public calls come in on the caller's thread and are
 * posted to a private worker handler, so surface setup, preparation, rendering and teardown run in
 * submission order on that one thread. prepare stores the package and arms a one-slot gate with
 * the prepare task; either an already-ready surface or a later applySurface opens slot 0. That
 * task lays the lines out into drawing elements, sets prepared and reports back on the caller's
 * handler. start, pause and stop flip the playing and startPending flags, which the render loop
 * polls between frames.
 */
package com.jalrodex.kdz.ui.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.Surface;

import com.jalrodex.kdz.R;
import com.jalrodex.kdz.model.NativeUser;
import com.jalrodex.kdz.ui.edit.FontManager;
import com.jalrodex.kdz.ui.edit.TextBackground;
import com.jalrodex.kdz.ui.edit.TextEditableLine;
import com.jalrodex.kdz.ui.edit.TextPackage;
import com.jalrodex.kdz.ui.edit.TextStyle;
import com.quaneto.tools.data.DataCallback;
import com.quaneto.tools.data.Gate;
import com.quaneto.tools.log.Logger;
import com.quaneto.tools.media.codec.MediaUtils;

import java.util.ArrayList;
import java.util.List;

import summer.textanimation.view.drawingElement.DrawingElementManage;
import summer.textanimation.view.drawingElement.TextElement;
import summer.textanimation.view.drawingElement.TextElementFactory;

public class TextVideoEngine {
    private final Handler workHandler;
    private List<TextEditableLine> lines;
    private PrepareCallback prepareListener;
    private boolean prepared;
    /**
     * Read by the worker's render loop while written from other threads; clearing it ends the loop
     * after the current frame.
     */
    private volatile boolean playing;
    // set by start and cleared by pause or stop; guarded by this
    private boolean startPending;
    private TextStyle style;
    private TextPackage textPackage;
    /**
     * Start of the first line, taken in prepare; the lead-in overlay frames are stepped up to this
     * point.
     */
    private long startTime;
    private Handler handler;
    private DrawingElementManage drawingManager = new DrawingElementManage();
    /**
     * Treated as milliseconds: every loop multiplies it by 1000 * 1000 before comparing it with
     * System.nanoTime spans.
     */
    private long duration;
    private Context context;
    protected final Logger logger = Logger.forObject(this);
    // runs the prepare task once the surface has been set
    private final Gate taskQueue;
    /**
     * The gate runs this, and run hops to the worker thread so layout touches the drawing manager
     * on the same thread as rendering.
     */
    private final Runnable prepareRunnable = new Runnable() {
        private void notifyPrepared() {
            if (prepareListener == null) {
                logger.error("monitor had not init");
            } else {
                prepareListener.onPrepare();
            }
        }

        private void runPrepare() {
            logger.warn("mPrepareRunnable start");
            applyBackground(style.getBackground());
            layoutLines();
            // This is set before the listener is notified, so start() called from onPrepare sees
            // prepared as true.
            prepared = true;
            // Posting through handler delivers onPrepare on the caller's thread, not the worker.
            handler.post(this::notifyPrepared);
        }

        @Override
        public void run() {
            workHandler.post(this::runPrepare);
        }
    };


    public TextVideoEngine(Context context, Handler handler, long duration) {
        this.context = context;
        this.handler = handler;
        this.duration = duration;
        logger.debug("TextVideoEngine created");
        // Every public call posts here, so queued tasks run one after another and a new render
        // loop only begins once the previous one returns.
        workHandler = MediaUtils.createSimpleHandler(getClass().getSimpleName());
        taskQueue = new Gate(1);
    }

    /**
     * If initSurface throws, it returns before configuring the factory or opening the gate, so a
     * pending prepare stays blocked until a later surface succeeds.
     */
    private void applySurface(Surface surface, boolean fullBitmap, int width, int height) {
        try {
            drawingManager.initSurface(surface, fullBitmap, width, height);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // A preview surface clears any overlay that an earlier export set in renderAll.
        if (fullBitmap) {
            drawingManager.setOverlay(null);
        }
        // Element sizes follow the surface, and this must happen before layoutLines creates
        // elements.
        TextElementFactory.configure(width, height);
        taskQueue.markReady(0);
    }

    /**
     * Export path: rebuilds background and layout, then renders in three phases (overlay lead-in
     * up to startTime, text elements until none remain, tail frames up to duration). The monitor
     * gets onComplete(false) after each frame and onComplete(true) once at the end.
     */
    private void renderAll(DataCallback monitor) {
        // Only non-VIP users get the overlay bitmap drawn into the export.
        if (!NativeUser.getInstance().isVip()) {
            Bitmap waterMark = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_watermark2);
            drawingManager.setOverlay(waterMark);
        }
        applyBackground(style.getBackground());
        layoutLines();
        drawingManager.restart();
        // For example, a startTime of 1200 gives a target of 1,200,000,000 ns.
        while (drawingManager.stepOverlayFrame(startTime * (long) 1000 * 1000)) {
            if (null != monitor) {
                monitor.onComplete(false);
            }
        }
        while (drawingManager.hasElements()) {
            drawingManager.renderFrame(true);
            if (null != monitor) {
                monitor.onComplete(false);
            }
        }
        while (drawingManager.stepElementFrame(duration * (long) 1000 * 1000)) {
            if (null != monitor) {
                monitor.onComplete(false);
            }
        }
        if (null != monitor) {
            monitor.onComplete(true);
        }
    }

    /**
     * This is the real-time preview loop. Each frame sleeps until its scheduled time. It stops
     * early when playing is cleared by pause, stop or start.
     */
    private void renderLoop() {
        // Taking startPending under the lock means a pause or stop that lands between start and
        // here leaves playing false, so the loop below exits at once.
        synchronized (this) {
            if (startPending) {
                startPending = false;
                playing = true;
            }
        }
        drawingManager.restart();
        // Steps the overlay up to startTime, then sleeps whatever is left of that span so the
        // first text appears at its real offset; with startTime 1200 and 200 ms spent stepping, it
        // sleeps about 1 s.
        if (drawingManager.isFinished()) {
            long now = System.nanoTime();
            while (drawingManager.stepOverlayFrame(startTime * (long) 1000 * 1000)) {

            }
            long sf = startTime * (long) 1000 * 1000 - (System.nanoTime() - now);
            MediaUtils.sleepNanos(sf);
            drawingManager.renderFrame(true);
        }

        // Later frame times are measured from this instant.
        drawingManager.setStartTime(System.nanoTime());
        while (playing && drawingManager.hasElements()) {

            drawingManager.renderFrame(false);

            // diff is the frame's scheduled time minus now, so each frame is shown no earlier than
            // its slot.
            long diff = drawingManager.getCurrentTimeNanos() - System.nanoTime();
            MediaUtils.sleepNanos(diff);

            drawingManager.releaseRenderer();
        }

        // Once the elements run out, it keeps stepping frames until duration, so the preview runs
        // as long as the export.
        while (playing && drawingManager.stepElementFrame(duration * (long) 1000 * 1000)) {
            long diff = drawingManager.getCurrentTimeNanos() - System.nanoTime();
            MediaUtils.sleepNanos(diff);
        }
    }

    /**
     * Clearing playing on an exception lets a later resume post a fresh loop, since resume only
     * posts while playing is false.
     */
    private void renderAllTextLines() {
        logger.error("TextVideoEngine start renderAllTextLines");
        try {
            renderLoop();
        } catch (Exception e) {
            e.printStackTrace();
            playing = false;
        }
    }


    /**
     * This builds one text element per non-empty line, with its display length measured from the
     * previous element's end (pre). With no lines it adds no elements.
     */
    private void layoutLines() {
        // Runs once per package: characters and lines are counted, and when the running total
        // passes 26 characters or reaches 5 lines, that line is marked and both counters restart.
        // With lengths 10, 10, 10 the third line reaches 30 and index 2 is marked.
        if (textPackage.firstPrepare) {
            int len = 0;
            int count = 0;
            List<Integer> waitToRotateIndex = new ArrayList<>();
            for (int i = 0; i < lines.size(); i++) {
                len += lines.get(i).getText().length();
                count++;
                if (len > 26 || count >= 5) {
                    //需要翻转的行
                    waitToRotateIndex.add(i);
                    len = 0;
                    count = 0;
                }
            }
            for (int i : waitToRotateIndex) {
                textPackage.setRotateLine(i);
            }
            textPackage.firstPrepare = false;
        }
        // Animations of the previous layout are dropped before elements are rebuilt.
        drawingManager.releaseAnimations();
        int len = lines.size();
        // pre is the end time of the last element laid out; it starts 150 before the first line's
        // start and is clamped at 0, so a first start of 100 gives 0.
        int pre = len > 0 ? lines.get(0).getStart() - 150 : 0;
        if (pre < 0) pre = 0;
        for (int i = 0; i < len; i++) {
            if (lines.get(i).isEmpty()) {
                logger.debug("-------i:" + i + ", isEmpty()");
                continue;
            }
            int color = lines.get(i).isChecked() ? style.getKeyTextColor() : style.getTextColor();
            long eTime;
            if (i != len - 1) {
                int next = i + 1;
                while (next < len && lines.get(next).isEmpty()) {
                    next++;
                }
                if (next != len) {
                    if (lines.get(next).getStart() - lines.get(i).getEnd() > 150) {
                        eTime = lines.get(next).getStart() - 150 - pre;
                        pre = pre + (int) eTime;
                    } else {
                        int duration = (lines.get(i).getEnd() - lines.get(i).getStart()) / 2;
                        eTime = lines.get(i).getEnd() - pre - duration;
                        pre = pre + (int) eTime;
                    }
                } else {
                    eTime = lines.get(i).getEnd() - pre;
                    pre = pre + (int) eTime;
                }
            } else {
                eTime = lines.get(i).getEnd() - pre;
                pre = pre + (int) eTime;
            }
            // A line that follows an empty line is always drawn rotated.
            if (i > 0) {
                if (lines.get(i - 1).isEmpty()) {
                    lines.get(i).setRotated(true);
                }
            }

            TextElement text = TextElementFactory.create(lines.get(i).getText(), color, (int) eTime,
                    FontManager.getTypeface(style.getTypeface()), 1 * 33L);
            drawingManager.addElement(text);

            // The first element appears without an entry animation.
            if (i != 0) {
                drawingManager.startElementAnimation(text, lines.get(i).isRotated());
            }
        }
    }


    /**
     * After quitSafely, tasks posted to the worker are no longer run.
     */
    private void releaseWorker() {
        drawingManager.destroy();
        workHandler.getLooper().quitSafely();
    }

    /**
     * Frees the drawing manager's render resources on the worker thread.
     */
    private void pauseRender() {
        drawingManager.release();
    }

    /**
     * Runs the same loop as start; startPending is already false, so the playing flag set by
     * resume keeps it going.
     */
    private void resumeRender() {
        renderLoop();
    }

    public void start() {
        logger.warn("start()");
        // Clearing playing ends any loop still running; the newly posted loop then starts with
        // startPending set.
        if (prepared) {
            synchronized (this) {
                playing = false;
                startPending = true;
            }
            workHandler.post(TextVideoEngine.this::renderAllTextLines);
        } else {
            logger.error("TextVideoEngine had not prepare");
        }
    }

    public void setSurface(Surface surface, boolean fullBitmap, int width, int height) {
        logger.warn("TextVideoEngine setSurface " + surface + ", isPreview:" + fullBitmap);
        workHandler.post(() -> applySurface(surface, fullBitmap, width, height));
    }

    /**
     * Texture image takes priority, then a resource id, then a plain color whose alpha byte is
     * dropped: 0xFF336699 becomes 0x33, 0x66, 0x99.
     */
    public void applyBackground(TextBackground background) {
        if (background.getTexture() != null) {
            drawingManager.setBackgroundImage(background.getTexture().imagePath);
        } else if (background.getBgResId() != 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), background.getBgResId());
            drawingManager.setBackgroundBitmap(bitmap);
        } else {
            int color = background.getBgColor();
            drawingManager.setBackgroundColor(
                    (0x00FF0000 & color) >> 16,
                    (0x0000FF00 & color) >> 8,
                    0x000000FF & color
            );
        }
    }

    /**
     * If lines is null or empty, startTime keeps the previous package's value. The gate is reset
     * and rearmed on each call, and opens at once only when a surface is already set.
     */
    public void prepare(TextPackage textPackage) {
        logger.warn("TextVideoEngine prepare  textPackage:" + textPackage);
        this.textPackage = textPackage;
        this.lines = textPackage.lines;
        if (lines != null && lines.size() > 0) {
            startTime = lines.get(0).getStart();
        }
        style = textPackage.getStyle();
        prepared = false;
        taskQueue.reset();
        taskQueue.setRunnable(prepareRunnable);
        if (drawingManager.isSurfaceReady()) {
            taskQueue.markReady(0);
        } else {
            logger.error("waiting for set surface");
        }
    }

    public void setPrepareListener(PrepareCallback prepareListener) {
        this.prepareListener = prepareListener;
    }

    /**
     * listener gets false after each rendered frame and true once at the end.
     */
    public void exportAsync(DataCallback<Boolean> listener) {
        workHandler.post(() -> renderAll(listener));
    }

    public void pause() {
        logger.warn("pause()");
        if (!prepared) {
            logger.error("TextVideoEngine had not prepare");
        } else {
            synchronized (this) {
                startPending = false;
                if (playing) {
                    playing = false;
                }
            }
        }
    }

    /**
     * Posts a loop only when none is playing, so two loops never share the worker.
     */
    public void resume() {
        logger.warn("resume()");
        if (!prepared) {
            logger.error("TextVideoEngine had not prepare");
        } else {
            if (!playing) {
                playing = true;
                workHandler.post(TextVideoEngine.this::resumeRender);
            }
        }
    }

    public void suspend() {
        logger.warn("suspend()");
        workHandler.post(TextVideoEngine.this::pauseRender);
    }

    /**
     * Only clears the flags; the drawing elements stay until reset clears them on the worker.
     */
    public void stop() {
        logger.warn("stop()");
        if (prepared) {
            synchronized (this) {
                startPending = false;
                playing = false;
            }
            prepared = false;
        } else {
            logger.error("TextVideoEngine had not prepare");
        }
    }

    /**
     * The clearing task is queued behind any running loop, so elements are cleared after that loop
     * returns.
     */
    public void reset() {
        logger.warn("reset()");
        stop();
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                prepared = false;
                drawingManager.clearElements();
            }
        });
    }

    public void release() {
        logger.warn("release()");
        workHandler.post(TextVideoEngine.this::releaseWorker);
    }
}
