/*
 * Reuses the group discovery screen, switching its group type to SCHOOL after the parent's
 * onCreate has run.
 */
package com.gallerex.fragments;

import android.os.Bundle;

import com.gallerex.core.manager.data.social.manager.SocialGroupManager;

public class Fragment_Discover_School extends Fragment_Discover_Group {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_enType = SocialGroupManager.GroupType.SCHOOL;
    }
}
