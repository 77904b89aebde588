/*
 * Wraps android.util.Log so each Logger carries its own tag, taken from a class's simple name or
 * from an object's class name plus hash code. Each logging call checks the instance's enabled flag
 * and the shared level. In debuggable apps it prefixes the caller's line, then shortens the text
 * with StringUtils.ellipsizeMiddle, writes it to Log and forwards it to the shared listener when
 * one is set. start(), stop() and logElapsed() time a span on one instance.
 */
package com.quaneto.tools.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quaneto.tools.SystemUtils;
import com.quaneto.tools.StringUtils;

/**
 * Easy interface to take advantage of the Log class, we don't have to create a tag
 * for a specific file every time.  this class is not thread-safe.
 * <pre>
 *     {@code
 *       Logger.forObject(this).debug("Hello, World!");
 *     }
 * </pre>
 */
public final class Logger {
    /**
     * Cleared by disable(); after that, every logging method of this instance writes nothing and
     * skips the listener.
     */
    private boolean enabled = true;
    private String tag = "?";
    private long startNanos;
    private long elapsedNanos;
    /**
     * Shared by all instances; the DEBUG start value is overwritten during class initialisation,
     * because building the static logger below runs the constructor.
     */
    private static LogLevel level = LogLevel.DEBUG;
    private static LogListener listener = null;

    private static final Logger logger = forClass(Logger.class);

    private Logger(String tag) {
        // Each construction resets the shared level for every logger: DEBUG when the app is
        // debuggable, otherwise ERROR.
        level = SystemUtils.isDebuggable() ? LogLevel.DEBUG : LogLevel.ERROR;
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public static Logger forClass(Class<?> cls) {
        return new Logger(cls.getSimpleName());
    }


    public static Logger forObject(Object o) {
        return new Logger(o.getClass().getSimpleName());
    }


    public static Logger forInstance(Object o) {
        final String tag = o.getClass().getSimpleName() + "@" + o.hashCode();
        return new Logger(tag);
    }

    public void disable() {
        this.enabled = false;
    }


    private static String callerLocation() {
        if (!SystemUtils.isDebuggable())
            return "";


        // Index 0 of the fresh trace is callerLocation itself, 1 is the logging method that called
        // it, and 2 is that method's caller, whose line is reported; through warnWithStack and its
        // siblings, the reported frame is the *WithStack method.
        final Throwable t = new Throwable();
        final StackTraceElement[] stackTraceElements = t.getStackTrace();
        final StackTraceElement traceElement = stackTraceElements[2];

        return "line: " + traceElement.getLineNumber() + "-->";
    }


    public Logger start() {
        startNanos = System.nanoTime();
        return this;
    }


    public Logger stop() {
        // Measures from the last start(); without one, startNanos is still 0 and the result is the
        // raw nanoTime value.
        elapsedNanos = System.nanoTime() - startNanos;
        return this;
    }


    public float elapsedMillis() {
        return elapsedNanos / 1000000.0f;
    }

    public void logElapsed(String msg) {
        // Stops the timer first, so the figure covers start() up to this call, and reports it at
        // error level.
        error(msg + ": " + stop().elapsedMillis() + "ms");
    }

    private static String joinArgs(String... args) {
        final StringBuilder s = new StringBuilder();
        // Each argument is preceded by " ; ", so ("a", "b") becomes " ; a ; b" and no arguments
        // give an empty string; arguments are appended, never substituted into fmt.
        for (String arg : args) {
            s.append(" ; ");
            s.append(arg);
        }
        return s.toString();
    }

    public void info(String fmt, String... args){
        if (enabled && LogLevel.INFO.level >= level.level) {
            Log.i(tag,  StringUtils.ellipsizeMiddle(callerLocation() + (TextUtils.isEmpty(fmt) ? "null message" : fmt) + joinArgs(args), 1073741823, "...",300));
            // The listener gets fmt and the arguments without the line prefix or shortening, and a
            // null fmt reaches it as the text "null".
            if (null != listener)
                listener.log(tag, LogLevel.INFO, fmt + joinArgs(args));
        }
    }


    public void debug(String fmt, String... args) {
        if (enabled && LogLevel.INFO.level >= level.ordinal()) {
            Log.d(tag, StringUtils.ellipsizeMiddle(callerLocation() + (TextUtils.isEmpty(fmt) ? "null message" : fmt) + joinArgs(args), 1073741823, "...", 300));
            if (null != listener)
                listener.log(tag, LogLevel.DEBUG, fmt + joinArgs(args));
        }
    }

    public void warn(String fmt, String... args) {
        if (enabled && LogLevel.INFO.level >= level.ordinal()) {
            Log.w(tag, StringUtils.ellipsizeMiddle(callerLocation() + (TextUtils.isEmpty(fmt) ? "null message" : fmt) + joinArgs(args), 1073741823, "...", 300));
            if (null != listener)
                listener.log(tag, LogLevel.WARN, fmt + joinArgs(args));
        }
    }


   public void warnWithStack(Throwable e) {
        // A null throwable becomes "null message"; an empty stack string falls back to the
        // localized message.
        String msg = Log.getStackTraceString(e);
        if (e == null)
            msg = "null message";
        else if (TextUtils.isEmpty(msg))
            msg = e.getLocalizedMessage();
        warn(msg);
    }

    public static void release(Context context) {
        if(null != listener) {
            // Marks the listener as closing before unbinding it as a service connection; nothing
            // happens when no listener is set.
            listener.setClosing(true);
            context.unbindService(listener);
        }
    }

    public void debugWithStack(Throwable e) {
        String msg = Log.getStackTraceString(e);
        if (e == null)
            msg = "null message";
        else if (TextUtils.isEmpty(msg))
            msg = e.getLocalizedMessage();
        debug(msg);
    }


    public void error(String fmt, String... args) {
        if (enabled && LogLevel.INFO.level >= level.ordinal()) {
            // Unlike the other levels, the listener here receives the full text, including the
            // caller line prefix, without shortening.
            final StringBuilder s = new StringBuilder(callerLocation());

            s.append(TextUtils.isEmpty(fmt) ? "null message" : fmt);

            for (String arg : args) {
                s.append(" ; ");
                s.append(arg);
            }

            Log.e(tag, StringUtils.ellipsizeMiddle(s.toString(), 1073741823, "...", 300));

            if (null != listener)
                listener.log(tag, LogLevel.ERROR, s.toString());
        }
    }

    public void errorWithStack(Throwable e) {
        String msg = Log.getStackTraceString(e);
        if (e == null)
            msg = "null message";
        else if (TextUtils.isEmpty(msg))
            msg = e.getLocalizedMessage();
        error(msg);
    }


}
