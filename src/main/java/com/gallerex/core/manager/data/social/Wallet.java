/*
 * Serializable record of one user id's coin and fuel counts and its update time.
 */
package com.gallerex.core.manager.data.social;

import java.io.Serializable;

public class Wallet implements Serializable
{

    public String user_id;

    public int coin;

    public int fuel;

    public String last_update_time;
}
