/*
 * Static logging facade that tags each message with the class and line of the code that called it.
 * Every public method creates a new exception, and _getCaller scans its stack for the first frame
 * outside FLog. That frame's class names the log4j-backed FLogger, and getStackLogger pairs the
 * frame and the logger in a short-lived StackLogger that adds the location before forwarding.
 * Assertion methods go through FLogger.assertException, which logs at error level and may throw
 * AssertionError. No state is kept between calls, so each call captures one stack trace.
 */
package share.log;

public class FLog
{
    private static void _assertException(Throwable t)
    {
        // The location is read from a fresh stack, so it is the frame of the caller that caught
        // the throwable, not where it was created.
        StackTraceElement loc = _getCaller(new Exception());
        String cls = loc.getClassName();
        String sTitle = "--> catched by: " + cls + " " + loc.getMethodName();
        FLogger.getLogger(cls).assertException(sTitle, t);
    }

    /**
     * Returns the first frame, from the top down, whose class is not FLog, so it skips however
     * many FLog helpers lie between the caller and the capture; returns null if every frame is
     * FLog's. For example, FLog.info called from a.B gives frames getStackLogger, info, a.B, and
     * a.B's frame is returned.
     */
    static StackTraceElement _getCaller(Throwable t)
    {
        final String CLASS_NAME = FLog.class.getName();
        StackTraceElement loc = null;
        StackTraceElement[] locations = t.getStackTrace();
        for (StackTraceElement l : locations)
        {
            // Compared by exact name, so frames of the nested class FLog$StackLogger would not be
            // skipped; each capture in this class is made in FLog's own static methods.
            if (!l.getClassName().equals(CLASS_NAME))
            {
                loc = l;
                break;
            }
        }
        return loc;
    }

    /**
     * Logs under the caller's class with errInfo as the heading, without the "catched by" title
     * that _assertException builds.
     */
    public static void assertException(String errInfo, Throwable t)
    {
        // 断言带错误信息
        FLog.getLogger().assertException(errInfo, t);
    }

    public static void assertException(Throwable t)
    {
        // 断言,只带错误堆栈信息
        _assertException(t);
    }

    public static void assertFalse(String info)
    {
        // 断言,指定错误信息
        _assertException(new Exception(info));
    }

    /**
     * Goes through assertFalse and _assertException, which are FLog frames, so the reported class
     * and method are still those of the code that called assertLog.
     */
    public static void assertLog(boolean bExp, String info)
    {
        // 断言
        if (!bExp)
            assertFalse(info);
    }

    public static void debug(Object msg)
    {
        getStackLogger().debug(msg);
    }

    public static void debug(Object msg, Throwable t)
    {
        getStackLogger().debug(msg, t);
    }

    public static void error(Object msg)
    {
        getStackLogger().error(msg);
    }

    public static void error(Object msg, Throwable t)
    {
        getStackLogger().error(msg, t);
    }

    public static void fatal(Object msg)
    {
        getStackLogger().fatal(msg);
    }

    public static void fatal(Object msg, Throwable t)
    {
        getStackLogger().fatal(msg, t);
    }

    public static FLogger getLogger()
    {
        Throwable t = new Exception();
        StackTraceElement eLoc = _getCaller(t);
        String name = eLoc.getClassName();
        return FLogger.getLogger(name);
    }

    /**
     * A new StackLogger is made on every call and keeps the captured frame, so the line in the
     * prefix is that of the calling statement.
     */
    static StackLogger getStackLogger()
    {
        Throwable t = new Exception();
        StackTraceElement eLoc = _getCaller(t);
        String name = eLoc.getClassName();
        FLogger logger = FLogger.getLogger(name);
        return new StackLogger(eLoc, logger);
    }

    public static void info(Object msg)
    {
        getStackLogger().info(msg);
    }

    public static void info(Object msg, Throwable t)
    {
        getStackLogger().info(msg, t);
    }

    public static boolean isDebugEnabled()
    {
        return getStackLogger().isDebugEnabled();
    }

    public static boolean isInfoEnabled()
    {
        return getStackLogger().isInfoEnabled();
    }

    public static boolean isTraceEnabled()
    {
        return getStackLogger().isTraceEnabled();
    }

    /**
     * perfLog carries no location prefix, because StackLogger passes it straight to
     * FLogger.perfLog.
     */
    public static void perfLog(long start, long end, String msg)
    {
        getStackLogger().perfLog(start, end, msg);
    }

    public static void trace(Object msg)
    {
        getStackLogger().trace(msg);
    }

    public static void trace(Object msg, Throwable t)
    {
        getStackLogger().trace(msg, t);
    }

    public static void warn(Object msg)
    {
        getStackLogger().warn(msg);
    }

    public static void warn(Object msg, Throwable t)
    {
        getStackLogger().warn(msg, t);
    }

    /**
     * Binds one captured frame to the FLogger named after its class. Message methods put getLoc()
     * in front of the text, while the level checks and perfLog delegate unchanged.
     */
    static class StackLogger
    {
        StackTraceElement m_stElement;
        FLogger m_logger;

        StackLogger(StackTraceElement stElement, FLogger logger)
        {
            m_stElement = stElement;
            m_logger = logger;
        }

        public void debug(Object msg)
        {
            m_logger.debug(getLoc() + msg);
        }

        public void debug(Object msg, Throwable t)
        {
            m_logger.debug(getLoc() + msg, t);
        }

        public void error(Object msg)
        {
            m_logger.error(getLoc() + msg);
        }

        public void error(Object msg, Throwable ex)
        {
            m_logger.error(getLoc() + msg, ex);
        }

        public void fatal(Object msg)
        {
            m_logger.fatal(getLoc() + msg);
        }

        public void fatal(Object msg, Throwable t)
        {
            m_logger.fatal(getLoc() + msg, t);
        }

        String getLoc()
        {
            return m_stElement.getClassName() + '(' + m_stElement.getLineNumber() + ")  ";
        }

        public void info(Object msg)
        {
            m_logger.info(getLoc() + msg);
        }

        public void info(Object msg, Throwable t)
        {
            m_logger.info(getLoc() + msg, t);
        }

        public boolean isDebugEnabled()
        {
            return m_logger.isDebugEnabled();
        }

        public boolean isInfoEnabled()
        {
            return m_logger.isInfoEnabled();
        }

        public boolean isTraceEnabled()
        {
            return m_logger.isTraceEnabled();
        }

        public void perfLog(long start, long end, String msg)
        {
            m_logger.perfLog(start, end, msg);
        }

        public void trace(Object msg)
        {
            m_logger.trace(getLoc() + msg);
        }

        public void trace(Object msg, Throwable t)
        {
            m_logger.trace(getLoc() + msg, t);
        }

        public void warn(Object msg)
        {
            m_logger.warn(getLoc() + msg);
        }

        public void warn(Object msg, Throwable t)
        {
            m_logger.warn(getLoc() + msg, t);
        }
    }
}
