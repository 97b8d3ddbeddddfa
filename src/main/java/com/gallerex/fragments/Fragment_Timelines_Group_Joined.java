/*
 * Shows one group's post feed in a list with pull-to-refresh and load-more at the bottom, plus a
 * settings menu that slides down over the feed. onCreate takes the group from the arguments, and
 * each onResume registers for post events and calls reload, which asks the post manager for the
 * group feed and the server for the group profile. Posts come back through onEvent, which fills
 * the adapter's backing list. The profile reply replaces m_SocialGroup and rebuilds the inner
 * GroupSettingManager, which binds the menu rows and sends clicks to other screens, the
 * notification toggle and the leave or delete dialogs. The fragment and the manager share
 * m_SocialGroup, isShowing and the progress bar, and the layout lifecycle must assign views in
 * onViewCreated before onActivityCreated builds the first manager.
 */
package com.gallerex.fragments;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.f.net.JsonResponseHandler;
import com.f.net.RequestManager;
import com.f.net.TranslationAnimator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallerex.adapter.DelegatingAdapter;
import com.gallerex.adapter.ItemWrapper;
import com.gallerex.adapter.SocialPostAdapter;
import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import com.gallerex.app.BaseActivity.DialogOption;
import com.gallerex.common.CommonUtils;
import com.gallerex.core.manager.data.social.SocialGroup;
import com.gallerex.core.manager.data.social.SocialPost;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialPostManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.web.manager.GroupApi;
import com.gallerex.web.manager.MetaJsonCallback;
import com.gallerex.web.manager.WebManager;
import com.gallerex.web.manager.data.request.QueryGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Fragment_Timelines_Group_Joined extends BaseFragment
{
    /**
     * Created in onCreate and used only by setNotification to send its GET request.
     */
    private RequestManager stm;
    protected ProgressBar m_progressBar;

    /**
     * Wraps the settings overlay passed to the constructor. Its listeners read m_SocialGroup from
     * the outer fragment when a click happens, so they see whatever group object the latest
     * profile reply stored.
     */
    public class GroupSettingManager
    {
        /**
         * Profile rows, bound only when non-null. Clicking either one opens the same screen with
         * the group id stored as a string.
         */
        LinearLayout gp_profile;
        LinearLayout gp_profile_no_admin;
        protected View.OnTouchListener touchListenser = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // ACTION_DOWN and ACTION_UP set the pressed and released backgrounds. Any other
                // action, such as move or cancel, leaves the colour as it is.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    ((LinearLayout) v).setBackgroundColor(BaseApplication.getInstance().getResources().getColor(R.color.button_choose));
                }
                else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    ((LinearLayout) v).setBackgroundColor(BaseApplication.getInstance().getResources().getColor(R.color.button_unchoose));
                }
                // Returning false leaves the event unconsumed, so the click listener on the same
                // row still fires after the colour change.
                return false;
            }
        };
        /**
         * One listener serves every row and the overlay itself. Each branch compares the clicked
         * view by reference with a bound field.
         */
        protected View.OnClickListener clickListenser = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (v == search)
                {
                    BaseApplication.getInstance().getNetworkManager().showView(84001, null, false);
                }
                if (v == add_member)
                {
                    Bundle b = new Bundle();
                    b.putSerializable("groupid", m_SocialGroup.groupid);
                    b.putString("title", getString(R.string.add_members));
                    BaseApplication.getInstance().getNetworkManager().showView(82001, b, false);
                }
                // Unlike the add-member branch, both profile branches put the group id with
                // putString.
                if (v == gp_profile_no_admin)
                {
                    Bundle b = new Bundle();
                    b.putString("groupid", m_SocialGroup.groupid);
                    BaseApplication.getInstance().getNetworkManager().showView(82009, b, false);
                }
                if (v == gp_profile)
                {
                    Bundle b = new Bundle();
                    b.putString("groupid", m_SocialGroup.groupid);
                    BaseApplication.getInstance().getNetworkManager().showView(82009, b, false);
                }
                // A null notification value does nothing. "off" sends "enable", and any other
                // value, such as "on", sends "disable". The local state flips only when the
                // request succeeds.
                if (v == notification)
                {
                    if (m_SocialGroup.notification != null)
                    {
                        if (m_SocialGroup.notification.equals("off"))
                        {
                            setNotification("enable");
                        }
                        else
                        {
                            setNotification("disable");
                        }
                    }
                }
                if (v == kick_member)
                {
                    // Kicking opens only when member_users holds at least one entry, and it passes
                    // the whole group object rather than just its id.
                    if (m_SocialGroup.member_users != null && !m_SocialGroup.member_users.isEmpty())
                    {
                        Bundle b = new Bundle();
                        b.putSerializable("group", m_SocialGroup);
                        BaseApplication.getInstance().getNetworkManager().showView(82004, b, false);
                    }
                }
                if (v == leave_gp)
                {
                    leaveGroupAlert();
                }
                if (v == del_gp)
                {
                    deleteGroupAlert();
                }
                // The rows have their own click listeners, so only taps on the overlay outside
                // them reach this branch. Such a tap closes the menu if it is open.
                if (v == self)
                {
                    if (isShowing)
                    {
                        hide();
                    }
                }
            }
        };

        /**
         * The whole settings container. Its visibility shows or hides the menu as a unit.
         */
        protected View self;
        LinearLayout menu;
        LinearLayout layout_common, layout_admin, layout_normal;
        LinearLayout search, add_member, notification, kick_member, del_gp, leave_gp;
        TextView txt_onoff;
        ImageView img_noti;

        /**
         * Must run after m_SocialGroup is set with a non-null create_userid, because equals is
         * called on that field. Building a new manager over the same layout replaces the listeners
         * on each row, because setOnClickListener and setOnTouchListener keep only the last
         * listener set.
         */
        public GroupSettingManager(LinearLayout layout_view)
        {
            super();
            self = layout_view;

            menu = (LinearLayout) self.findViewById(R.id.menu);
            // Moves the menu up by its current height over 500 ms, the same move hide makes, so it
            // starts out of view. Before layout, getHeight returns 0.
            TranslationAnimator.createTranslation(menu, 0, 0, 0, -menu.getHeight(), 500).start();
            layout_common = (LinearLayout) self.findViewById(R.id.layout_common);
            layout_admin = (LinearLayout) self.findViewById(R.id.layout_admin);
            layout_normal = (LinearLayout) self.findViewById(R.id.layout_normal);

            /* LAYOUT_ADMIN */
            search = (LinearLayout) self.findViewById(R.id.search);
            add_member = (LinearLayout) self.findViewById(R.id.add_member);
            notification = (LinearLayout) self.findViewById(R.id.noti);
            kick_member = (LinearLayout) self.findViewById(R.id.kick_member);
            del_gp = (LinearLayout) self.findViewById(R.id.del_gp);
            leave_gp = (LinearLayout) self.findViewById(R.id.leave_gp);

            txt_onoff = (TextView) self.findViewById(R.id.txt_onoff);
            img_noti = (ImageView) self.findViewById(R.id.img_noti);

            /* Admin Listener */
            search.setOnClickListener(clickListenser);
            add_member.setOnClickListener(clickListenser);
            notification.setOnClickListener(clickListenser);
            kick_member.setOnClickListener(clickListenser);
            del_gp.setOnClickListener(clickListenser);
            if (gp_profile != null)
                gp_profile.setOnClickListener(clickListenser);
            leave_gp.setOnClickListener(clickListenser);

            /* Normal Listener */
            if (gp_profile_no_admin != null)
                gp_profile_no_admin.setOnClickListener(clickListenser);

            self.setOnClickListener(clickListenser);

            /* Admin Touch */
            search.setOnTouchListener(touchListenser);
            add_member.setOnTouchListener(touchListenser);
            notification.setOnTouchListener(touchListenser);
            kick_member.setOnTouchListener(touchListenser);
            del_gp.setOnTouchListener(touchListenser);
            if (gp_profile != null)
                gp_profile.setOnTouchListener(touchListenser);
            leave_gp.setOnTouchListener(touchListenser);

            /* Normal Touch */
            if (gp_profile_no_admin != null)
                gp_profile_no_admin.setOnTouchListener(touchListenser);

            // Starting invisible and then calling hide also sets isShowing to false and queues the
            // delayed hide, so a rebuilt manager always starts closed.
            self.setVisibility(View.INVISIBLE);
            hide();

            // if login user is group admin, show layout_admin, hide layout_normal
            if (m_SocialGroup.create_userid.equals(SocialManager.getCurrentUserId()))
            {
                layout_admin.setVisibility(View.VISIBLE);
                layout_normal.setVisibility(View.GONE);
            }
            else
            {
                layout_normal.setVisibility(View.VISIBLE);
                layout_admin.setVisibility(View.GONE);
            }

            // setting appearance of notification setting
            if (m_SocialGroup.notification != null)
            {
                if (m_SocialGroup.notification.toString().equals("off"))
                {
                    img_noti.setImageResource(R.drawable.settings_notifications_off);
                    txt_onoff.setText(getText(R.string.notification_off));
                    txt_onoff.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.sys_button_red));
                }
                else
                { // should be on!
                    img_noti.setImageResource(R.drawable.settings_notifications_on);
                    txt_onoff.setText(getText(R.string.notification_on));
                    txt_onoff.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.sys_blue));
                }
            }
            else
            {
                img_noti.setImageResource(R.drawable.settings_notifications_off);
                txt_onoff.setText(getText(R.string.notification_off));
                txt_onoff.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.sys_button_red));
            }
        }

        /**
         * On success the page is closed with navigateBack, because the group no longer exists. On error
         * only the spinner is cleared.
         */
        public void deleteGroup()
        {
            showLoading();
            QueryGroup req = new QueryGroup();
            req.groupid = m_SocialGroup.groupid;
            // The call is queued with enqueue, so the method returns at once and the spinner stays
            // up until a callback clears it.
            WebManager.createRetrofit().create(GroupApi.class).deleteGroup(req.groupid).enqueue(new MetaJsonCallback("deleteGroup")
            {
                @Override
                public void onSuccess(String json)
                {
                    hideLoading();
                    BaseApplication.getInstance().getNetworkManager().navigateBack();
                }

                @Override
                public void onError(Throwable t)
                {
                    hideLoading();
                }
            });
        }

        /**
         * Shows a confirmation with OK and cancel and no title. Only OK calls deleteGroup, and
         * both buttons dismiss the dialog.
         */
        protected void deleteGroupAlert()
        {
            DialogOption positive = new DialogOption(BaseApplication.getInstance().getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dlg, int which)
                {
                    deleteGroup();
                    dlg.dismiss();
                }
            });
            DialogOption negative = new DialogOption(BaseApplication.getInstance().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            String msg = BaseApplication.getInstance().getResources().getString(R.string.delete_group_msg);
            BaseApplication.getInstance().getCurrentActivity().showMessage(null, msg, 3, positive, negative);
        }

        /**
         * isShowing is cleared at once, but the container is hidden only after the 500 ms slide.
         * The check in the runnable stops a show() called during that delay from being undone.
         * button_showmenu is null-checked here before use.
         */
        public void hide()
        {
            TranslationAnimator.createTranslation(menu, 0, 0, 0, -menu.getHeight(), 500).start();
            isShowing = false;
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!isShowing)
                    {
                        if (button_showmenu != null)
                            button_showmenu.setVisibility(View.INVISIBLE);
                        self.setVisibility(View.INVISIBLE);
                    }
                }
            }, 500);
        }

        /**
         * Works like deleteGroup but calls leaveGroup. On success the page is closed with
         * navigateBack, and on error only the spinner is cleared.
         */
        public void leaveGroup()
        {
            showLoading();
            QueryGroup req = new QueryGroup();
            req.groupid = m_SocialGroup.groupid;
            WebManager.createRetrofit().create(GroupApi.class).leaveGroup(req.groupid).enqueue(new MetaJsonCallback("leaveGroup")
            {
                @Override
                public void onSuccess(String json)
                {
                    hideLoading();
                    BaseApplication.getInstance().getNetworkManager().navigateBack();
                }

                @Override
                public void onError(Throwable t)
                {
                    hideLoading();
                }
            });
        }

        /**
         * The same confirmation flow as deleteGroupAlert, with the leave message, and OK calls
         * leaveGroup.
         */
        protected void leaveGroupAlert()
        {
            DialogOption positive = new DialogOption(BaseApplication.getInstance().getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dlg, int which)
                {
                    leaveGroup();
                    dlg.dismiss();
                }
            });
            DialogOption negative = new DialogOption(BaseApplication.getInstance().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            String msg = BaseApplication.getInstance().getResources().getString(R.string.leave_group_msg);
            BaseApplication.getInstance().getCurrentActivity().showMessage(null, msg, 3, positive, negative);
        }

        /**
         * Sends the auth parameters plus the group id and the action to the social endpoint. On
         * success the code decides the new state from the current local value, not from action.
         * For example, "off" sends "enable" and, on success, becomes "on" with the on icon and
         * blue text. The only caller here checks that notification is non-null, which the equals
         * call in onSuccess relies on.
         */
        public void setNotification(final String action)
        {
            HashMap params = SocialManager.getAuthParams();
            params.put("groupids", m_SocialGroup.groupid);
            params.put("action", action);

            // The spinner is shown from onStart, not before the call. Errors only clear the
            // spinner and leave the icon and text unchanged.
            stm.sendGet(BaseActivity.getSocialUrl() + "setGroupNotification", params, new JsonResponseHandler()
            {
                @Override
                public void onStart()
                {
                    showLoading();
                }

                @Override
                public void onSuccess(String response)
                {
                    hideLoading();
                    if (m_SocialGroup.notification.equals("off"))
                    {
                        m_SocialGroup.notification = "on";

                        img_noti.setImageResource(R.drawable.settings_notifications_on);
                        txt_onoff.setText(getText(R.string.notification_on));
                        txt_onoff.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.sys_blue));
                    }
                    else
                    {
                        m_SocialGroup.notification = "off";

                        img_noti.setImageResource(R.drawable.settings_notifications_off);
                        txt_onoff.setText(getText(R.string.notification_off));
                        txt_onoff.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.sys_button_red));
                    }
                }

                @Override
                public void onError(String arg0, String arg1, String arg2)
                {
                    hideLoading();
                }
            });
        }

        /**
         * Makes the container visible, snaps the menu to its raised position with a zero-length
         * move, and then after 100 ms slides it down over 500 ms. If hide runs within those 100
         * ms, the isShowing check skips the slide. The try covers only the synchronous steps, not
         * the delayed runnable.
         */
        public void show()
        {
            try
            {
                self.setVisibility(View.VISIBLE);
                TranslationAnimator.createTranslation(menu, 0, 0, 0, -menu.getHeight(), 0).start();
                isShowing = true;
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (isShowing)
                        {
                            button_showmenu.setVisibility(View.VISIBLE);
                            TranslationAnimator.createTranslation(menu, 0, 0, -menu.getHeight(), 0, 500).start();
                        }
                    }
                }, 100);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both the fragment and the inner manager toggle this one bar. It is assigned in
     * onViewCreated, so it must not be called before then.
     */
    private void hideLoading()
    {
        m_progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the empty-feed placeholder in code: a 48dp icon, a 16dp title, and a row holding 12dp
     * detail text and a 20dp edit icon with a 5dp left margin. Text sizes are set in pixels from
     * dpToPx, so they scale with screen density but not with the user's font scale. On a density
     * of 2.0, the 16dp title becomes 32px.
     */
    private void initEmptyView(ViewGroup view)
    {
        LinearLayout emptyView = new LinearLayout(BaseApplication.getInstance().getCurrentActivity());
        emptyView.setOrientation(LinearLayout.VERTICAL);
        emptyView.setGravity(Gravity.CENTER);

        int g_header_height = (int) CommonUtils.dpToPx(48.0f);
        ImageView post_empty_img = new ImageView(BaseApplication.getInstance().getCurrentActivity());
        post_empty_img.setImageResource(R.drawable.empty_post);
        post_empty_img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        emptyView.addView(post_empty_img, new LinearLayout.LayoutParams(g_header_height, g_header_height));

        TextView de_tilte = new TextView(BaseApplication.getInstance().getCurrentActivity());
        de_tilte.setText(R.string.list_empty_view_no_data_post);
        de_tilte.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.dpToPx(16f));
        emptyView.addView(de_tilte, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout de_content_p = new LinearLayout(BaseApplication.getInstance().getCurrentActivity());
        de_content_p.setOrientation(LinearLayout.HORIZONTAL);
        de_content_p.setGravity(Gravity.CENTER);

        TextView de_content = new TextView(BaseApplication.getInstance().getCurrentActivity());

        de_content.setText(R.string.list_empty_view_no_data_post_detail);
        de_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.dpToPx(12f));
        de_content_p.addView(de_content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        int g_header_height2 = (int) CommonUtils.dpToPx(20.0f);
        ImageView post_empty_img2 = new ImageView(BaseApplication.getInstance().getCurrentActivity());
        post_empty_img2.setImageResource(R.drawable.empty_post_edit);
        post_empty_img2.setScaleType(ImageView.ScaleType.FIT_CENTER);

        LinearLayout.LayoutParams param_sub = new LinearLayout.LayoutParams(g_header_height2, g_header_height2);
        param_sub.setMargins((int) CommonUtils.dpToPx(5), 0, 0, 0);
        de_content_p.addView(post_empty_img2, param_sub);

        emptyView.addView(de_content_p, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        view.addView(emptyView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        // setEmptyView makes the ListView show this placeholder whenever the adapter has no items.
        // listView must already be assigned when this runs.
        listView.setEmptyView(emptyView);
    }

    /**
     * The results arrive through onEvent, which clears the spinner shown here.
     */
    private void queryNext()
    {
        showLoading();
        ForexApplication.getInstance2().getSocialManager().getPostManager().loadGroupFeed("", false);
    }

    private void showLoading()
    {
        m_progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the group profile asynchronously. On success it replaces m_SocialGroup, updates the
     * title when one is set, and rebuilds the settings manager so the admin layout and
     * notification row match the fresh data. That rebuild also closes an open menu.
     */
    public void getGroupProfile(String groupid)
    {
        showLoading();
        QueryGroup req = new QueryGroup();
        req.groupid = groupid;
        WebManager.createRetrofit().create(GroupApi.class).getGroupProfile(req.groupid).enqueue(new MetaJsonCallback("getGroupProfile")
        {
            @Override
            public void onSuccess(String response)
            {
                hideLoading();

                // "json" is the parsed response held by the callback
                String json_group = json.opt("group").toString();
                Gson gson = new Gson();
                // Gson builds a new SocialGroup object, so any earlier reference to the old object
                // no longer tracks m_SocialGroup.
                m_SocialGroup = gson.fromJson(json_group, new TypeToken<SocialGroup>()
                {
                }.getType());

                if (m_titleView != null)
                    m_titleView.setText(m_SocialGroup.name);

                // getView returns null once the view is destroyed, and then the manager is not
                // rebuilt.
                if (getView() != null)
                    groupSettingManager = new GroupSettingManager((LinearLayout) getView().findViewById(R.id.layout_setting));
            }

            @Override
            public void onError(Throwable t)
            {
                hideLoading();
            }
        });
    }

    @Override
    public void loginOK()
    {
    }

    /**
     * Fragment lifecycle runs onViewCreated first, so m_LlSetting is already assigned. This first
     * manager uses the group from the arguments until the profile reply replaces it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        groupSettingManager = new GroupSettingManager(m_LlSetting);
    }

    /**
     * Captures isShowing before hide clears it. The method returns true only when an open menu was
     * closed by this back press.
     */
    @Override
    public boolean onBackPress()
    {
        boolean result = isShowing;
        if (isShowing)
        {
            groupSettingManager.hide();
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        stm = new RequestManager();
        // The arguments must hold a SocialGroup under "group". Every request in this class reads
        // groupid from it.
        m_SocialGroup = (SocialGroup) getArguments().getSerializable("group");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.page_group_joined, container, false);
        return v;
    }

    /**
     * Receives post lists from the post manager's event bus. If the fragment has no activity or
     * view, the list is left alone, but the spinner is still hidden. A refresh event clears the
     * list before appending. For example, a refresh with 20 posts gives 20 items, and a later
     * non-refresh event with 10 posts gives 30.
     */
    public void onEvent(SocialPostManager.PostListEvent event)
    {
        List<SocialPost> list = event.posts;

        if (getActivity() != null && getView() != null)
        {
            m_swipeContainer.setRefreshing(false);

            if (event.isRefresh)
            {
                m_SocialPostList.clear();
            }

            if (list != null)
            {
                for (SocialPost p : event.posts)
                {
                    m_SocialPostList.add(new ItemWrapper(p));
                }
            }

            m_SocialPostAdapter.notifyDataSetChanged();
        }
        hideLoading();
    }

    /**
     * Unregisters both buses, mirroring onResume, so no events arrive while paused and the next
     * resume does not register twice.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        ForexApplication.getInstance2().getSocialManager().getPostManager().getEventBus().unregister(this);
        m_manager.unregisterEventBus();
    }

    /**
     * Registers before reload so the feed event from the reload can reach onEvent. Every resume
     * reloads both the feed and the profile.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        ForexApplication.getInstance2().getSocialManager().getPostManager().getEventBus().register(this);
        reload();

        m_manager.registerEventBus();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // The order matters here: listView must be found before initEmptyView, and the progress
        // bar is brought to front only after the empty view is added, so it draws above that view.
        m_swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        m_swipeContainer.setColorSchemeResources(R.color.sys_swipe_progress_color);

        listView = (ListView) view.findViewById(R.id.list_view);
        m_LlSetting = (LinearLayout) view.findViewById(R.id.layout_setting);
        listView.setVerticalScrollBarEnabled(false);
        listView.setDividerHeight(0);

        initEmptyView((ViewGroup) view);

        m_progressBar = (ProgressBar) view.findViewById(R.id.group_joined_progressBar);

        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            // Only records the positions. The decision to load more waits until the scroll comes
            // to rest.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                m_nFirst = firstVisibleItem;
                m_nVisibleCount = visibleItemCount;
                m_nTotalCount = totalItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Takes the last visible child, or -1 if there is none. A load runs only when the
                // visible range reaches the adapter's last item and that child's bottom edge
                // equals the list height. For example, first 10, visible 5 and total 15 give 15 ==
                // 15, so queryNext runs if the bottom also matches.
                if (scrollState == SCROLL_STATE_IDLE)
                {
                    View v = listView.getChildAt(m_nVisibleCount - 1);
                    int bottom = (v == null) ? -1 : v.getBottom();
                    // load more once the last item is fully visible at the bottom
                    if ((m_nFirst + m_nVisibleCount) == m_nTotalCount && bottom == view.getHeight())
                    {
                        queryNext();
                    }
                }
            }
        });

        // The delegating adapter reads m_SocialPostList directly, so onEvent changes that list and
        // then calls notifyDataSetChanged.
        m_SocialPostAdapter = new DelegatingAdapter(getActivity(), m_SocialPostList);
        m_manager = new SocialPostAdapter(getActivity());
        m_SocialPostAdapter.setDelegate(m_manager);
        listView.setAdapter(m_SocialPostAdapter);

        // Stops the swipe indicator at once and shows the progress bar in its place while reload
        // runs.
        m_swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                showLoading();
                m_swipeContainer.setRefreshing(false);
                reload();
            }
        });

        m_progressBar.bringToFront();

        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Starts two independent async requests, the feed refresh and the group profile. Each one
     * hides the shared spinner when it finishes, so the first to complete hides it.
     */
    public void reload()
    {
        ForexApplication.getInstance2().getSocialManager().getPostManager().loadGroupFeed(m_SocialGroup.groupid, true);
        getGroupProfile(m_SocialGroup.groupid);
    }

    /**
     * Shown by show's delayed step and hidden by hide's delayed step. Only hide checks it for
     * null.
     */
    private ImageView button_showmenu;
    private ListView listView;
    private SwipeRefreshLayout m_swipeContainer;
    /**
     * Scroll positions saved on each onScroll call and compared when the list comes to rest.
     */
    private int m_nFirst;
    private int m_nVisibleCount;
    private int m_nTotalCount;
    /**
     * True from show until hide. It is read by both delayed runnables, onBackPress and the overlay
     * click.
     */
    private boolean isShowing;
    private DelegatingAdapter m_SocialPostAdapter;
    /**
     * The backing list of the delegating adapter. It is changed only in onEvent, which then
     * notifies the adapter.
     */
    private List<ItemWrapper> m_SocialPostList = new ArrayList<ItemWrapper>();
    private SocialPostAdapter m_manager;
    private ImageView navBtnL1;
    private TextView m_navBtn1;
    private TextView m_navBtn2;
    private ImageView navBtnR1;
    private ImageView navBtnR2;
    private GroupSettingManager groupSettingManager;
    /**
     * Set from the arguments in onCreate and replaced by each profile reply. The inner manager
     * reads it when a click happens.
     */
    private SocialGroup m_SocialGroup;
    private TextView m_titleView;
    private LinearLayout m_LlSetting;
}
