/*
 * Preference file name, taken from AppSettings.getAppName() when the interface is initialized.
 */
package com.gallerex.common.preference;

import com.gallerex.common.AppSettings;

public interface PrefConstants {

	public static final String cacheName = AppSettings.getAppName();
    
}
