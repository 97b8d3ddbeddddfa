package pkt.lgwcluster;

/**
 * Stand-in for the login-gateway cluster's server-meta field names (server side, not available):
 * the names pkt.lgwcluster.LGWClusterMsg uses.
 */
public enum LGWClusterGetFieldType
{
    Field_AreaCode,
    Field_BulletID,
    Field_DefaultFlag,
    Field_Market,
    Field_ServerIP,
    Field_ServerName,
    Field_ServerPort,
    Field_ServerStatus,
    Field_UserLevel,
    ;
}
