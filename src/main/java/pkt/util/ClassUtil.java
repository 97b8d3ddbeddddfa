package pkt.util;

import java.util.concurrent.ConcurrentHashMap;

import share.log.FLog;

public class ClassUtil
{
    static ConcurrentHashMap<String, Class<?>> sm_classes = new ConcurrentHashMap<String, Class<?>>();

    /**
     * The class of a binary name such as "pkts.XPacket$Inner", or null (logged) when there is
     * none.
     */
    public static Class<?> getJavaClass(String sName)
    {
        Class<?> cls = sm_classes.get(sName);
        if (cls == null)
        {
            try
            {
                cls = Class.forName(sName);
                sm_classes.put(sName, cls);
            }
            catch (ClassNotFoundException e)
            {
                FLog.assertException(e);
            }
        }
        return cls;
    }
}
