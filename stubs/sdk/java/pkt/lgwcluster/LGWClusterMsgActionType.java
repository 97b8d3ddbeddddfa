package pkt.lgwcluster;

/**
 * Stand-in for the login-gateway cluster's action codes (server side, not available; which actions
 * exist is not known): getActionType finds none.
 */
public enum LGWClusterMsgActionType
{
    ;

    public static LGWClusterMsgActionType getActionType(int nAction)
    {
        return null;
    }
}
