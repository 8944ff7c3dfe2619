/*
 * Appends formatted log lines to a dated file on external storage using one background thread.
 * enqueueLog formats each line on the caller's thread, filters it by level and the enabled flag,
 * and posts a write to the handler thread. writeToFile asks getLogFile for the target on every
 * write. getLogFile keeps currentFile, fileSeq and fileIndex between calls, so writes keep going
 * to one file until it reaches maxFileSize and then move to the next part.
 */
package zalvenix.filelog;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class FileLogger {

    public final LogConfig config;
    public final Handler handler;

    public File currentFile;
    public int fileSeq;
    public int fileIndex;

    public FileLogger(LogConfig config) {
        this.config = config;
        // One looper thread runs the posted writes one at a time, in the order they were posted.
        HandlerThread handlerThread = new HandlerThread("ZalveNix-XLLog");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Synchronized because the shared SimpleDateFormat is called from any caller thread. The line
     * reads timestamp, level/tag, the caller's thread id in parentheses, a tab, the message, and
     * CRLF.
     */
    public static synchronized String formatMessage(LogLevel level, String tag, String message) {
        String timestamp = dateFormat.format(new Date());
        return timestamp + ": " + level.toString() + "/" + tag + "(" + Thread.currentThread().getId() + "):\t" + message + "\r\n";
    }

    public final File getLogFile() {
        if(Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {
            File file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + config.logDir);
            if(!file.exists()) {
                file.mkdirs();
            }
            // Pick the first sequence number whose file does not exist yet for today
            while(this.currentFile == null) {
                this.currentFile = new File(file.getPath() + File.separator
                        + (new SimpleDateFormat("yyyyMMdd")).format(new Date())
                        + ".R" + this.fileSeq + ".0." + config.fileSuffix);
                // If names with .R0.0 and .R1.0 already exist, the loop settles on .R2.0. Once
                // chosen, currentFile is kept and the date is not checked again until a rollover.
                if(this.currentFile.exists()) {
                    this.currentFile = null;
                    ++this.fileSeq;
                } else {
                    break;
                }
            }

            // Roll over to a fresh part file once the size limit is reached
            if(this.getFileSize() >= config.maxFileSize) {
                ++this.fileIndex;
                this.currentFile = new File(file.getPath() + File.separator
                        + (new SimpleDateFormat("yyyyMMdd")).format(new Date())
                        + ".R" + this.fileSeq + "." + this.fileIndex + "." + config.fileSuffix);
                // Removes any leftover file with the same name so the new part starts empty.
                this.currentFile.delete();
            }
        }
        // When storage is not mounted, this may return null. The FileWriter in writeToFile then
        // throws, and the line is dropped.
        return this.currentFile;
    }

    public final long getFileSize() {
        if (currentFile == null) {
            return -1;
        }
        long size = -1;
        try {
            FileInputStream fis = new FileInputStream(currentFile);
            size = fis.available();
            fis.close();
        } catch (Exception ignored) {
        }
        return size;
    }

    public final void enqueueLog(final LogLevel level, final String tag, final String message) {
        final String line = formatMessage(level, tag, message);
        // Filtered lines are still formatted first, because the format call comes before this
        // check.
        if(level.getValue() >= this.config.minLevel.getValue() && this.config.isEnabled()) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    FileLogger.runWrite(FileLogger.this, level, tag, line);
                }
            });
        }
    }

    public static void runWrite(FileLogger logger, LogLevel level, String tag, String message) {
        logger.writeToFile(level, tag, message);
    }

    public final void writeToFile(final LogLevel level, final String tag, final String message) {
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(this.getLogFile(), true);
            BufferedWriter writer = new BufferedWriter(fileWriter);
            writer.write(message);
            // This adds the platform line separator after the CRLF already in the message.
            writer.newLine();
            writer.close();
            fileWriter.close();
        } catch (Exception ignored) {
        } finally {
            try {
                if (fileWriter != null) fileWriter.close();
            } catch (Exception ignored) {}
        }
    }


}
