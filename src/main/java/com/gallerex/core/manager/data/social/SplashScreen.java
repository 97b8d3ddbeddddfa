/*
 * One splash screen entry: its id, image URL, a link for each platform, a display-until value and
 * a display flag.
 */
package com.gallerex.core.manager.data.social;

public class SplashScreen
{
    public String id;
    public String url;
    public String androidLink;
    public String displayUntil;
    public boolean display;
    public String iosLink;
}
