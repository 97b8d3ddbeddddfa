package fdt.cluster;

import java.io.Serializable;

/**
 * Stand-in for fdt.cluster.RemoteMsg, the message base class of the login-gateway server cluster
 * (server side, not available): keeps the message type. Only pkt.lgwcluster.LGWClusterMsg, which
 * nothing in the app uses, extends it.
 */
public class RemoteMsg implements Serializable
{
    private static final long serialVersionUID = 1L;

    protected final Object m_msgType;

    public RemoteMsg(Object msgType)
    {
        m_msgType = msgType;
    }
}
