/*
 * Wraps a log4j Logger, adds a fixed text prefix to every message, and turns failed assertions
 * into error log entries. A static block reads the DJAssert system property once, when the class
 * loads. If the property is set to anything other than "false", ignoring case, each assertion also
 * throws AssertionError after logging. Instances are made only through the getLogger factories,
 * and each call makes a new wrapper.
 */
package share.log;

import org.apache.log4j.Logger;

import share.util.ExcpUtil;

public class FLogger
{
    /**
     * Shared by all instances; changing the property after the class has loaded has no effect.
     */
    static boolean s_bDJAssertEnable = false;
    static
    {
        String s = System.getProperty("DJAssert");
        if (s != null && !s.equalsIgnoreCase("false"))
        {
            s_bDJAssertEnable = true;
        }
    }
    protected String m_sPrefix = "";
    protected Logger m_logger;

    private FLogger(Logger logger)
    {
        m_logger = logger;
        m_sPrefix = "";
    }

    private FLogger(Logger logger, String sPrefix)
    {
        m_logger = logger;
        m_sPrefix = sPrefix;
    }

    public static FLogger getLogger(Class<?> cls)
    {
        return new FLogger(Logger.getLogger(cls));
    }

    public static FLogger getLogger(String name)
    {
        return new FLogger(Logger.getLogger(name));
    }

    public static FLogger getLogger(Logger logger, String sPrefix)
    {
        return new FLogger(logger, sPrefix);
    }

    /**
     * Logs first and throws second, so the stack text of t is in the log even when the
     * AssertionError ends the caller; with -DJAssert=true the error carries t as its cause.
     */
    public void assertException(String sInfo, Throwable t)
    {
        error("DJAssert Fail： " + sInfo + "\r\n" + ExcpUtil.getStackTrace(t));
        if (s_bDJAssertEnable)
        {
            throw new AssertionError(t);
        }
    }

    public void assertException(Throwable t)
    {
        error("DJAssert Fail： " + ExcpUtil.getStackTrace(t));
        if (s_bDJAssertEnable)
        {
            throw new AssertionError(t);
        }
    }

    public void assertFalse(String info)
    {
        assertException(new Exception(info));
    }

    /**
     * Only a false bExp logs anything; info is turned into text by concatenation, so a null info
     * logs as "null".
     */
    public void assertLog(boolean bExp, Object info)
    {
        if (!bExp)
        {
            assertFalse("DJAssert Fail： " + info);
        }
    }

    /**
     * The prefix is joined by string concatenation, so a null msg logs as the prefix followed by
     * "null".
     */
    public void debug(Object msg)
    {
        m_logger.debug(m_sPrefix + msg);
    }

    public void debug(Object msg, Throwable t)
    {
        m_logger.debug(m_sPrefix + msg, t);
    }

    public void error(Object msg)
    {
        m_logger.error(m_sPrefix + msg);
    }

    public void error(Object msg, Throwable ex)
    {
        m_logger.error(m_sPrefix + msg, ex);
    }

    public void fatal(Object msg)
    {
        m_logger.fatal(m_sPrefix + msg);
    }

    public void fatal(Object msg, Throwable t)
    {
        m_logger.fatal(m_sPrefix + msg, t);
    }

    public Logger getRealLogger()
    {
        return m_logger;
    }

    public void info(Object msg)
    {
        m_logger.info(m_sPrefix + msg);
    }

    public void info(Object msg, Throwable t)
    {
        m_logger.info(m_sPrefix + msg, t);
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

    /**
     * Logs at error level with the difference end - start; start 100 and end 350 give "msg， [time
     * = 250]", in whatever unit the caller used.
     */
    public void perfLog(long start, long end, String msg)
    {
        error(msg + "， [time = " + (end - start) + "]");
    }

    public void setAdditivity(boolean b)
    {
        m_logger.setAdditivity(b);
    }

    public void trace(Object msg)
    {
        m_logger.trace(m_sPrefix + msg);
    }

    public void trace(Object msg, Throwable t)
    {
        m_logger.trace(m_sPrefix + msg, t);
    }

    public void warn(Object msg)
    {
        m_logger.warn(m_sPrefix + msg);
    }

    public void warn(Object msg, Throwable t)
    {
        m_logger.warn(m_sPrefix + msg, t);
    }
}
