/*
 * Reads this machine's network interfaces through java.net.NetworkInterface. getAllLocalIPs builds
 * a new list on each call. init fills the shared static map from interface name to address text,
 * which getIP and getNetWorkInterface read. Until init runs, the map is empty and getIP returns
 * null.
 */
package share.net;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class FNetworkInterface
{
    public static String m_eth;
    private static Logger log = Logger.getLogger(FNetworkInterface.class);
    public static Map<String, String> m_NetworkMap = new HashMap<String, String>();

    private FNetworkInterface()
    {

    }

    /**
     * Get all the non-loopback IP addresses of this machine. Link-local
     * addresses are only included for point-to-point interfaces.
     *
     * @return The collection includes all the available IP address for this
     * machine.
     */
    public static Collection<InetAddress> getAllLocalIPs()
    {
        List<InetAddress> ips = new LinkedList<InetAddress>();

        try
        {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en != null
                    && en.hasMoreElements(); )
            {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); )
                {
                    InetAddress ia = enumIpAddr.nextElement();
                    if (ia != null && !ia.isLoopbackAddress())
                    {
                        if (!intf.isPointToPoint() && ia.isLinkLocalAddress())
                        {
                            continue;
                        }
                        ips.add(ia);
                    }
                }
            }
        }
        catch (SocketException se)
        {
            // A SocketException ends the scan and is logged only at debug level; addresses
            // gathered before it are still returned.
            log.debug("No IP address available", se);
        }

        return ips;
    }

    /**
     * 返回网络接口对应的IPv4
     *
     * @param name 网络接口的名称，eth0之类的
     */
    public static String getIP(String name)
    {
        return m_NetworkMap.get(name);
    }

    public static Map<String, String> getNetWorkInterface()
    {
        // Returns the live map itself, so changes a caller makes are seen by getIP.
        return m_NetworkMap;
    }

    public static void init() throws SocketException
    {
        Enumeration<NetworkInterface> enums = NetworkInterface.getNetworkInterfaces();
        while (enums.hasMoreElements())
        {
            NetworkInterface di = enums.nextElement();
            Iterator<InterfaceAddress> iter = di.getInterfaceAddresses().iterator();
            while (iter.hasNext())
            {
                InterfaceAddress ia = iter.next();
                InetAddress addr = ia.getAddress();
                if (addr.isLoopbackAddress() == false)
                {
                    String sip = addr.getHostAddress();
                    if (sip.indexOf(':') <= 0)
                    {
                        String key = di.getName();
                        // Keyed by interface name, so when one interface has several IPv4
                        // addresses the last one listed wins.
                        m_NetworkMap.put(key, sip);
                    }
                }
                else
                {
                    // Loopback addresses skip the colon check, so an IPv6 loopback can replace the
                    // IPv4 one for the same interface, depending on listing order.
                    m_NetworkMap.put(di.getName(), ia.getAddress().getHostAddress());
                }
            }
        }
    }

}
