package pkt.lgwcluster;

/**
 * Stand-in for the login-gateway cluster's LGWServerForConnect record (server side, not available); only named
 * as a list element type by pkt.lgwcluster.LGWClusterMsg.
 */
public class LGWServerForConnect
{
}
