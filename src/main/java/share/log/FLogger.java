package share.log;

import org.apache.a.a_2;

import share.util.ExcpUtil;

/**
 * Wraps one underlying logger and prepends m_sPrefix, empty unless given, to every message.
 */
public class FLogger
{
    static boolean s_bDJAssertEnable = false;
    static
    {
        // Any value of the DJAssert property other than false, in any case, makes failed
        // assertions throw.
        String s = System.getProperty("DJAssert");
        if (s != null && !s.equalsIgnoreCase("false"))
        {
            s_bDJAssertEnable = true;
        }
    }
    protected String m_sPrefix = "";
    protected a_2 m_logger;

    private FLogger(a_2 logger)
    {
        m_logger = logger;
        m_sPrefix = "";
    }

    private FLogger(a_2 logger, String sPrefix)
    {
        m_logger = logger;
        m_sPrefix = sPrefix;
    }

    public static FLogger getLogger(Class<?> cls)
    {
        // Each call builds a new wrapper; no instance is cached.
        return new FLogger(a_2.a(cls));
    }

    public static FLogger getLogger(String name)
    {
        return new FLogger(a_2.a(name));
    }

    public static FLogger getLogger(a_2 logger, String sPrefix)
    {
        return new FLogger(logger, sPrefix);
    }

    public void assertException(String sInfo, Throwable t)
    {
        // The failure is logged first so it is recorded even when the AssertionError below is
        // thrown.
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

    public void assertLog(boolean bExp, Object info)
    {
        if (!bExp)
        {
            assertFalse("DJAssert Fail： " + info);
        }
    }

    public void debug(Object msg)
    {
        m_logger.d(m_sPrefix + msg);
    }

    public void debug(Object msg, Throwable t)
    {
        m_logger.a(m_sPrefix + msg, t);
    }

    public void error(Object msg)
    {
        m_logger.c(m_sPrefix + msg);
    }

    public void error(Object msg, Throwable ex)
    {
        m_logger.c(m_sPrefix + msg);
    }

    public void fatal(Object msg)
    {
        m_logger.f(m_sPrefix + msg);
    }

    public void fatal(Object msg, Throwable t)
    {
        m_logger.d(m_sPrefix + msg, t);
    }

    public a_2 getRealLogger()
    {
        return m_logger;
    }

    public void info(Object msg)
    {
        m_logger.e(m_sPrefix + msg);
    }

    public void info(Object msg, Throwable t)
    {
        m_logger.b(m_sPrefix + msg, t);
    }

    public boolean isDebugEnabled()
    {
        return m_logger.c();
    }

    public boolean isInfoEnabled()
    {
        return m_logger.b();
    }

    public boolean isTraceEnabled()
    {
        return m_logger.a();
    }

    public void perfLog(long start, long end, String msg)
    {
        // For start 1000 and end 1250 this logs "msg， [time = 250]" at error level, in whatever
        // unit the caller used.
        error(msg + "， [time = " + (end - start) + "]");
    }

    public void setAdditivity(boolean b)
    {
        m_logger.a(b);
    }

    public void trace(Object msg)
    {
        m_logger.a((Object) (m_sPrefix + msg));
    }

    public void trace(Object msg, Throwable t)
    {
        m_logger.a((Object) (m_sPrefix + msg), t);
    }

    public void warn(Object msg)
    {
        m_logger.b(m_sPrefix + msg);
    }

    public void warn(Object msg, Throwable t)
    {
        m_logger.c(m_sPrefix + msg, t);
    }
}
