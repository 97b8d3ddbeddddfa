/*
 * A log4j appender that queues events in memory and writes them in batches to a file named prefix
 * plus today's date plus suffix inside a directory. append adds to the queue, and a Timer started
 * by activateOptions calls flushLog every m_flushInterval seconds. With an interval of 0, append
 * flushes on the caller's thread instead. flushLog drains the queue under the instance lock and
 * writes the batch under m_writeLock, opening and closing the file each time. close cancels the
 * timer and drains once more.
 */
package share.log;

import com.google.common.base.Strings;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.WriterAppender;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.helpers.QuietWriter;
import org.apache.log4j.spi.LoggingEvent;

public class DateFileAppender extends WriterAppender {

    /**
     * Shared across instances so each timer thread gets a distinct name.
     */
    private static final AtomicInteger m_threadCount = new AtomicInteger(0);

    /** 日志文件目录 */
    private String m_directory = "log";
    /** 日志文件文件名前缀 */
    private String m_prefix = "";
    /** 日志文件名日期格式 */
    private String m_datePattern = "yyyyMMdd";
    /** 日志文件名后缀 */
    private String m_suffix = ".log";
    /** 日志写入文件间隔时间，以秒为单位，0表示不延迟 */
    private int m_flushInterval = 10;
    /** 定时器 */
    private Timer m_timerFlush = null;
    /** 队列 */
    private List<LoggingEvent> m_listLogs = new LinkedList<LoggingEvent>();
    /** Guards the inherited writer while a batch is written */
    private final Object m_writeLock = new Object();

    /**
     * 构造函数
     */
    public DateFileAppender() {
    }

    /**
     * 构造函数
     *
     * @param directory 日志文件目录
     * @param prefix 日志文件文件名前缀
     * @param datePattern 日志文件名日期格式
     * @param suffix 日志文件名后缀
     */
    public DateFileAppender(String directory, String prefix, String datePattern, String suffix,
            int flushInterval) {
        this.m_directory = directory;
        this.m_prefix = prefix;
        this.m_datePattern = datePattern;
        this.m_suffix = suffix;
        this.m_flushInterval = flushInterval;
        // This constructor activates itself; the no-arg form relies on log4j configuration calling
        // activateOptions after the setters.
        activateOptions();
    }

    /**
     * 将队列中的日志写入
     */
    private void flushLog() {
        // The queue is drained before taking the write lock, so append only waits for the list
        // copy, not for file I/O.
        List<LoggingEvent> logs = getQueuedLogs();
        try {
            if (logs != null && !logs.isEmpty()) {
                synchronized (m_writeLock) {
                    writeLog(logs);
                }
            }
        } catch (Exception ex) {
            // A drained batch that fails to write is not requeued; its events are lost.
            LogLog.error(String.format("<DateFileAppender> writeLog exception:[%s]", ex.getMessage()));
        }
    }

    /**
     * 获取日志文件名称
     *
     * @return 日志文件名称
     */
    private String getFilename() {
        // A new formatter per call, since SimpleDateFormat is not thread-safe. Prefix "app" with
        // the default pattern and suffix gives "app", eight digits of year, month and day, then
        // ".log". Because the name is rebuilt on every flush, a new day writes to a new file.
        SimpleDateFormat format = new SimpleDateFormat(m_datePattern);
        StringBuilder sb = new StringBuilder();
        sb.append(m_prefix);
        sb.append(format.format(new Date()));
        sb.append(m_suffix);
        return sb.toString();
    }

    /**
     * 获取队列中所有的日志记录，同时会清空列表。
     *
     * @return 所有的日志记录
     */
    private synchronized List<LoggingEvent> getQueuedLogs() {
        List<LoggingEvent> listLog;
        // Returns null rather than an empty list; flushLog checks for both.
        if (m_listLogs.size() == 0) {
            listLog = null;
        } else {
            // Copy and clear happen under the same monitor that append uses, so no event is lost
            // or written twice.
            listLog = new LinkedList<LoggingEvent>(m_listLogs);
            m_listLogs.clear();
        }
        return listLog;
    }

    /**
     * 生成输出流，写文件
     *
     * @return 输出流
     */
    private Writer getWriter() {
        Writer writer;
        try {
            // 创建文件
            File file = new File(m_directory, getFilename());
            // Opened in append mode on each batch. A missing directory makes FileOutputStream
            // throw, which is logged, and the method returns null.
            OutputStreamWriter out = createWriter(new FileOutputStream(file, true));
            // 生成文件流
            writer = new BufferedWriter(out);
        } catch (Exception ex) {
            writer = null;
            LogLog.error(String.format("<DateFileAppender> getWriter exception:[%s]", ex.getMessage()));
        }
        return writer;
    }

    /**
     * 向日志文件中写入记录
     *
     * @param logs 日志列表
     */
    private void writeLog(List<LoggingEvent> logs) {
        Writer writer = null;
        try {
            writer = getWriter();
            if (writer != null) {
                // subAppend writes through the inherited qw, so it is pointed at the new file for
                // this batch only.
                qw = new QuietWriter(writer, errorHandler);
                for (LoggingEvent log : logs) {
                    // Header and footer surround every single event, not each file.
                    writeHeader();
                    subAppend(log);
                    writeFooter();
                }
            }
        } finally {
            if (qw != null) {
                try {
                    qw.close();
                } catch (Exception e) {
                } finally {
                    // Cleared so nothing writes through a closed stream between batches.
                    qw = null;
                }
            }
            if(writer != null){
                try {
                    writer.close();
                } catch (Exception e) {
                }
            }
        }
    }

    // 实现父类方法

    /**
     * @see org.apache.log4j.WriterAppender#activateOptions()
     */
    public void activateOptions() {
        // 延迟任务指定不为0，则开启异步线程
        // 取消原先的定时器
        if (m_timerFlush != null) {
            try {
                // Cancels the earlier timer so repeated activation never leaves two timers
                // flushing.
                m_timerFlush.cancel();
            } catch (Exception ex) {
                LogLog.error(String.format("<DateFileAppender> cancelTimer exception:[%s]", ex.getMessage()));
            } finally {
                m_timerFlush = null;
            }
        }

        if (!Strings.isNullOrEmpty(m_directory)) {
            // 判断文件夹是否存在
            try {
                File dir = new File(m_directory);
                if (!dir.exists()) {
                    // The result of mkdirs is ignored; a failure surfaces later as a getWriter
                    // error.
                    dir.mkdirs();
                }
            } catch (Exception ex) {
                LogLog.error(String.format("<DateFileAppender> create folder [%s] exception:[%s]", m_directory,
                        ex.getMessage()));
            }
        }

        // Only a positive interval starts a timer. At 0, append flushes inline; a negative
        // interval does neither, so events wait until close.
        if (m_flushInterval > 0) {
            // 创建定时日志写入任务
            m_timerFlush = new Timer("DateFileAppender-" + m_threadCount.getAndIncrement());
            // The first run comes after 1 second, then every interval: with 10, runs fall at 1 s,
            // 11 s, 21 s, and so on.
            m_timerFlush.schedule(new TimerTask() {
                @Override
                public void run() {
                    flushLog();
                }
            }, 1 * 1000, m_flushInterval * 1000);
        }
    }

    // 实现父类方法

    /**
     * @see org.apache.log4j.Appender#append(org.apache.log4j.spi.LoggingEvent)
     */
    @Override
    public void append(final LoggingEvent event) {
        // Without a layout, the event is reported to errorHandler and dropped, never queued.
        if (layout == null) {
            errorHandler.error("No layout set for the appender named [" + name + "].");
        } else {
            // 向日志队列添加日志记录;
            // 将日志写入到list，由定时器定时线程完成写入日志
            synchronized (this) {
                m_listLogs.add(event);
            }
            if (m_flushInterval == 0) {
                // 立即将日志写入并丢弃
                flushLog();
            }
        }
    }

    @Override
    public void close() {
        // cancel does not stop a flush already running, but m_writeLock keeps it from interleaving
        // with the final flush below.
        if (m_timerFlush != null) {
            try {
                m_timerFlush.cancel();
            } catch(Exception ex) {
            } finally {
                m_timerFlush = null;
            }
        }
        // 关闭时判断并写入日志到文件
        flushLog();
        // Inherited flag that AppenderSkeleton.doAppend checks to reject later events.
        closed = true;
    }

    public String getDatePattern() {
        return m_datePattern;
    }

    public String getDirectory() {
        return m_directory;
    }

    public int getFlushInterval() {
        return m_flushInterval;
    }

    public String getPrefix() {
        return m_prefix;
    }

    public String getSuffix() {
        return m_suffix;
    }

    public void setDatePattern(String pattern) {
        this.m_datePattern = pattern;
    }

    public void setDirectory(String directory) {
        this.m_directory = directory;
    }

    /**
     * Stored only; the timer period changes at the next activateOptions, while append's zero check
     * reads the new value at once.
     */
    public void setFlushInterval(int flushInterval) {
        this.m_flushInterval = flushInterval;
    }

    public void setPrefix(String prefix) {
        this.m_prefix = prefix;
    }

    public void setSuffix(String suffix) {
        this.m_suffix = suffix;
    }

}
