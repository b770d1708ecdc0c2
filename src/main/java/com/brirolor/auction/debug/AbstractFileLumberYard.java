package com.brirolor.auction.debug;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

/**
 * Keeps the last lines logged through its tree and mirrors them to getLogFileName() in the app's
 * files dir, so they can go with a crash report. plant() hooks the yard to its tree and plants it.
 */
public abstract class AbstractFileLumberYard {

    /**
     * A tree that hands the messages it accepts to a listener.
     */
    public interface LogListenerConsumer {
        void setLogMessageListener(TagLogTree.OnLogMessageListener listener);
    }

    private static final int DEFAULT_MAX_LINES = 200;

    private static final List<AbstractFileLumberYard> YARDS = new CopyOnWriteArrayList<>();
    /**
     * One thread writes every file, so the logging threads never wait for the disk.
     */
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor();

    private final Context context;
    private final int maxLines;
    private final ArrayDeque<String> lines;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public AbstractFileLumberYard(Context context) {
        this(context, DEFAULT_MAX_LINES);
    }

    /**
     * @param maxLines how many of the latest messages are kept
     */
    public AbstractFileLumberYard(Context context, int maxLines) {
        this.context = context.getApplicationContext();
        this.maxLines = maxLines;
        this.lines = new ArrayDeque<>(maxLines);
        YARDS.add(this);
    }

    public abstract Timber.Tree getTree();

    protected abstract String getLogFileName();

    public void plant() {
        Timber.Tree tree = getTree();
        ((LogListenerConsumer) tree).setLogMessageListener(new TagLogTree.OnLogMessageListener() {
            @Override
            public void onLog(int priority, String tag, String message, Throwable t) {
                addLine(priority, tag, message, t);
            }
        });
        Timber.plant(tree);
    }

    private void addLine(int priority, String tag, String message, Throwable t) {
        StringBuilder line = new StringBuilder();
        synchronized (dateFormat) {
            line.append(dateFormat.format(new Date()));
        }
        line.append(' ').append(priorityLetter(priority)).append('/').append(tag).append(": ").append(message);
        if (t != null) {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            line.append('\n').append(sw);
        }
        final String text;
        synchronized (lines) {
            if (lines.size() >= maxLines) {
                lines.removeFirst();
            }
            lines.addLast(line.toString());
            text = joinLines();
        }
        WRITER.execute(new Runnable() {
            @Override
            public void run() {
                writeFile(text);
            }
        });
    }

    public File getLogFile() {
        return new File(context.getFilesDir(), getLogFileName());
    }

    public String getLogs() {
        synchronized (lines) {
            return joinLines();
        }
    }

    /**
     * The kept lines of every yard, each under its file name.
     */
    static String getAllLogs() {
        StringBuilder sb = new StringBuilder();
        for (AbstractFileLumberYard yard : YARDS) {
            sb.append("--- ").append(yard.getLogFileName()).append('\n').append(yard.getLogs());
        }
        return sb.toString();
    }

    private String joinLines() {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            sb.append(line).append('\n');
        }
        return sb.toString();
    }

    private void writeFile(String text) {
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(getLogFile()), "UTF-8");
            writer.write(text);
        } catch (IOException e) {
            // Log, not Timber: a Timber call here would come back to this yard.
            Log.e("AbstractFileLumberYard", "writeFile: " + getLogFileName(), e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static char priorityLetter(int priority) {
        switch (priority) {
            case Log.VERBOSE:
                return 'V';
            case Log.DEBUG:
                return 'D';
            case Log.INFO:
                return 'I';
            case Log.WARN:
                return 'W';
            case Log.ERROR:
                return 'E';
            default:
                return 'A';
        }
    }
}
