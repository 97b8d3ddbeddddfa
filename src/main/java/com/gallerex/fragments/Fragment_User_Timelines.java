/*
 * Shows the post timeline of one user id, reusing Fragment_Timelines' paging. onCreate takes the
 * id from a SocialUser argument and falls back to the value of getLanguage() when it is missing or
 * empty. reloadData and loadMore request posts for that id with a label cursor, and
 * isEventListener accepts only results that match both the id and the current label.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.gallerex.core.manager.data.social.SocialUser;
import com.gallerex.core.manager.data.social.manager.SocialPostManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.util.TitleBarHelper;

/**
 * 指定用户时间轴
 */
public class Fragment_User_Timelines extends Fragment_Timelines {

    public static final String USER_TAG = "userid";

    private String m_userid;

    @Override
    protected void initTitleBar(View v) {
        // The superclass title bar is used only when the id equals the getLanguage() value; any
        // other id gets the plain timelines title.
        if (m_userid != null && m_userid.equals(ForexApplication.getInstance2().getLanguage()))
            super.initTitleBar(v);
        else
            TitleBarHelper.setupTitleBar(v, R.string.timelines_title);
    }

    @Override
    protected boolean isEventListener(SocialPostManager.PostListResult result) {
        return result.matchesUser(m_userid, m_currentLabel);
    }

    @Override
    protected void loadMore() {
        // Advances the cursor before the request, so the matching result is recognised by
        // isEventListener.
        m_currentLabel = m_nextLabel;
        ForexApplication.getInstance2().getSocialManager().getPostManager()
                .loadUserPosts(m_userid, m_currentLabel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            SocialUser user = (SocialUser) b.getSerializable(USER_TAG);
            if (user != null) {
                m_userid = user.userid;
            }
        }

        if(TextUtils.isEmpty(m_userid)) {
            m_userid = ForexApplication.getInstance2().getLanguage();
        }
    }

    @Override
    protected void reloadData() {
        // A null label requests the first page, and m_hasMore is reset so paging can continue
        // after a reload.
        m_currentLabel = null;
        m_hasMore = true;

        ForexApplication.getInstance2()
                .getSocialManager()
                .getPostManager().loadUserPosts(m_userid, m_currentLabel);
    }
}
