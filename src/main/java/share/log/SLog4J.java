package share.log;

import java.io.File;

public class SLog4J
{
    public static void init()
    {

        // The log4j system property overrides the default path; an empty value skips the check.
        String sPath = System.getProperty("log4j", "conf/log4j.properties");
        if (sPath != null && sPath.length() != 0)
        {
            try
            {
                // Only checks for the file; errors are ignored
                new File(sPath).exists();
            }
            catch (Exception ex)
            {
            }
        }
    }

    public static void init(String def)
    {
        // With def null and the property unset, sPath is null and nothing is checked.
        String sPath = System.getProperty("log4j", def);
        if (sPath != null && sPath.length() != 0)
        {
            try
            {
                // Only checks for the file; errors are ignored
                new File(sPath).exists();
            }
            catch (Exception ex)
            {
            }
        }

    }
}
