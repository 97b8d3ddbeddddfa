/*
 * Serializable record of a user id, coin and fuel counts, and two time strings.
 */
package com.gallerex.core.manager.data.social;

import java.io.Serializable;

public class User implements Serializable
{
    public String userid;

    public int coins;

    public int fuel;

    public String last_update_time;

    public String publish_time;
}
