/*
 * Holds fixed tables of paired strings as public nested arrays, plus a private checksum table that
 * pickChecksum reads at runtime. The lookup reads the region from AppSettings and the platform
 * from Platform, and turns the given environment into an index. It then uses those three indices
 * to pick one string, so those settings should be in place before it is called. The key tables are
 * constants that other code reads directly; the one method here reads only the checksum table.
 */
package com.gallerex.common;

public class EnvironmentKeys extends AppSettings {
    /**
     * Three groups of two-element rows, holding 4, 4 and 8 rows. The groups differ in length, so
     * code that reads them must not assume a fixed row count.
     */
    public static final String[][][] primaryKeys = {
            {
                    {"PLACEHOLDER" , "PLACEHOLDER"},
                    {"PLACEHOLDER" , "PLACEHOLDER"},
                    {"PLACEHOLDER" , "PLACEHOLDER"},
                    {"PLACEHOLDER" , "PLACEHOLDER"}
            },
            {
                    {"PLACEHOLDER" , "PLACEHOLDER"},
                    {"PLACEHOLDER" , "PLACEHOLDER"},
                    {"PLACEHOLDER" , "PLACEHOLDER"},
                    {"PLACEHOLDER" , "PLACEHOLDER"}
            },
            {
                    {"PLACEHOLDER" , "PLACEHOLDER"},
                    {"PLACEHOLDER" , "PLACEHOLDER"},
                    {"PLACEHOLDER" , "PLACEHOLDER"},
                    {"PLACEHOLDER" , "PLACEHOLDER"},
                    {"PLACEHOLDER" , "PLACEHOLDER"},
                    {"PLACEHOLDER" , "PLACEHOLDER"},
                    {"PLACEHOLDER" , "PLACEHOLDER"},
                    {"PLACEHOLDER" , "PLACEHOLDER"}
            }
    };

    /**
     * Same row shape as primaryKeys, but the groups hold 4, 8 and 4 rows.
     */
    public static final String[][][] secondaryKeys = {
            {
                    {"PLACEHOLDER" , "PLACEHOLDER"},
                    {"PLACEHOLDER" , "PLACEHOLDER"},
                    {"PLACEHOLDER" , "PLACEHOLDER"},
                    {"PLACEHOLDER" , "PLACEHOLDER"}
            },
            {
                    {"PLACEHOLDER" , "PLACEHOLDER"},
                    {"PLACEHOLDER" , "PLACEHOLDER"},
                    {"PLACEHOLDER" , "PLACEHOLDER"},
                    {"PLACEHOLDER" , "PLACEHOLDER"},
                    {"PLACEHOLDER" , "PLACEHOLDER"},
                    {"PLACEHOLDER" , "PLACEHOLDER"},
                    {"PLACEHOLDER" , "PLACEHOLDER"},
                    {"PLACEHOLDER" , "PLACEHOLDER"}
            },
            {
                    {"PLACEHOLDER" , "PLACEHOLDER"},
                    {"PLACEHOLDER" , "PLACEHOLDER"},
                    {"PLACEHOLDER" , "PLACEHOLDER"},
                    {"PLACEHOLDER" , "PLACEHOLDER"}
            }
    };

    /**
     * Three groups of four two-element rows each.
     */
    public static final String[][][] tertiaryKeys = {
            {
                    {"PLACEHOLDER" , "PLACEHOLDER"},
                    {"PLACEHOLDER" , "PLACEHOLDER"},
                    {"PLACEHOLDER" , "PLACEHOLDER"},
                    {"PLACEHOLDER" , "PLACEHOLDER"}
            },
            {
                    {""            , ""           },
                    {""            , ""           },
                    {""            , ""           },
                    {""            , ""           }
            },
            {
                    {""            , ""           },
                    {""            , ""           },
                    {""            , ""           },
                    {""            , ""           }
            }
    };

    /**
     * Shaped [2][3][3] and read as [region][environment][platform], matching the ranges
     * pickChecksum computes (0 to 1, 0 to 2, 0 to 2), so every index it can produce is in bounds.
     */
    private static String[][][] checksums = {
            {
                    {"PLACEHOLDER", "PLACEHOLDER", "PLACEHOLDER"},
                    {"PLACEHOLDER", "PLACEHOLDER", "PLACEHOLDER"},
                    {"PLACEHOLDER", "PLACEHOLDER", "PLACEHOLDER"}
            },
            {
                    {"PLACEHOLDER", "PLACEHOLDER", "PLACEHOLDER"},
                    {"PLACEHOLDER", "PLACEHOLDER", "PLACEHOLDER"},
                    {"PLACEHOLDER", "PLACEHOLDER", "PLACEHOLDER"}
            },
    };

    // Indexed by region, environment and platform
    public static String pickChecksum(AppDefine.APP_Environment env){
        // Each index starts at 0, which covers a non-Global region and any platform other than
        // LIVE or Incubatee.
        int platformIdx = 0;
        int envIdx = 0;
        int idxRegion2 = 0;

        if (AppSettings.getRegion2() == Region2.Global) {
            idxRegion2 = 1;
        }

        // DEV maps to 0, TEST to 1, and every other environment, null included, to 2; for example,
        // a Global region in TEST on LIVE reads checksums[1][1][2].
        if (env == AppDefine.APP_Environment.TEST) { envIdx = 1; } else if (env == AppDefine.APP_Environment.DEV) { envIdx = 0; } else { envIdx = 2;}

        if (Platform.getPlatform() == Platform.LIVE) {
            platformIdx = 2;
        } else if (Platform.getPlatform() == Platform.Incubatee) {
            platformIdx = 1;
        }

        return checksums[idxRegion2][ envIdx ][ platformIdx ];
    }
}
