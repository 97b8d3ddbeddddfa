/*
 * Shows the account-binding screen with two rows, mobile and mail, and marks each row as bound
 * from the user profile. onResume registers on the social user manager's event bus and asks for a
 * profile refresh, and onPause unregisters. onEvent restyles each row whose value is non-empty,
 * shows that value and tags the row, or shows a toast when the query fails. Clicking a row calls
 * the network manager's showView with a per-row id: straight away for an untagged row, and only
 * after a confirmation popup for a tagged one.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialUserManager;
import com.gallerex.core.manager.resource.ResourceCache;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.PopupConfirm;
import com.gallerex.util.TitleBarHelper;

public class Fragment_Me_Social_Connections extends BaseFragment
{
    /**
     * These row views are both click targets and identities that the listener compares against;
     * onEvent sets their tag to Boolean.TRUE once the profile holds a value for that row.
     */
    protected View             m_BindMobile;
    protected View             m_BindMail;

    protected TextView         m_TvMobile;
    protected TextView         m_TvMail;

    protected ImageView        m_IvMobile;
    protected ImageView        m_IvMail;

    /**
     * The fields are protected so that customView, which runs after they are all looked up, can
     * restyle them.
     */
    protected ImageView        m_LogoMobile;
    protected ImageView        m_LogoMail;

    protected TextView         m_TitleMobile;
    protected TextView         m_TitleMail;

    private void initView(View view) {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // A non-null tag is only set by onEvent for a bound row, so changing an existing
                // binding goes through the popup, while a first binding opens the view directly.
                if (v.getTag() != null) {
                    PopupConfirm popupConfirm = new PopupConfirm(getActivity(), new PopupConfirm.IOnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Views are matched by identity against the fields. The listener is
                            // only attached to these two rows, so exactly one branch applies.
                            if (v == m_BindMobile) {
                                BaseApplication.getInstance().getNetworkManager().showView(70008, null, false);
                            } else if (v == m_BindMail) {
                                BaseApplication.getInstance().getNetworkManager().showView(70009, null, false);
                            }
                        }
                    });
                    // Both popup buttons get the same named color, looked up by name through
                    // ResourceCache.
                    popupConfirm.setConfirmColor(ResourceCache.getColor(BaseApplication.getInstance(), "color_main_blue"));
                    popupConfirm.setCancelColor(ResourceCache.getColor(BaseApplication.getInstance(), "color_main_blue"));

                    // The id stays 0 only for a view that is neither row, and the listener never
                    // receives one.
                    int id = 0;
                    if (v == m_BindMobile) {
                        id = R.string.change_bind_mobile;
                    } else if (v == m_BindMail) {
                        id = R.string.change_bind_mail;
                    }
                    popupConfirm.show(id);
                } else {
                    if (v == m_BindMobile) {
                        BaseApplication.getInstance().getNetworkManager().showView(70008, null, false);
                    } else if (v == m_BindMail) {
                        BaseApplication.getInstance().getNetworkManager().showView(70009, null, false);
                    }
                }
            }
        };

        m_BindMobile = view.findViewById(R.id.social_connections_btn_0);
        m_BindMail = view.findViewById(R.id.social_connections_btn_1);

        // Both rows are forced visible whatever the layout's default is.
        m_BindMobile.setVisibility(View.VISIBLE);
        m_BindMail.setVisibility(View.VISIBLE);

        m_BindMobile.setOnClickListener(listener);
        m_BindMail.setOnClickListener(listener);

        m_TvMobile = (TextView) view.findViewById(R.id.social_connections_tv_state_0);
        m_TvMail = (TextView) view.findViewById(R.id.social_connections_tv_state_1);

        m_IvMobile = (ImageView) view.findViewById(R.id.social_connections_img_arrow_0);
        m_IvMail = (ImageView) view.findViewById(R.id.social_connections_img_arrow_1);

        m_LogoMobile = (ImageView) view.findViewById(R.id.social_connections_img_logo_0);
        m_LogoMail = (ImageView) view.findViewById(R.id.social_connections_img_logo_1);

        m_TitleMobile = (TextView) view.findViewById(R.id.social_connections_tv_title_0);
        m_TitleMail = (TextView) view.findViewById(R.id.social_connections_tv_title_1);

        // customView is called last so that an override sees every field already filled.
        customView();
    }

    @Override
    public void loginOK() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base result is ignored; the layout inflated here is the one returned.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.me_social_connections, container, false);
        initView(view);

        TitleBarHelper.setupTitleBar(view, R.string.me_social_connections_title);
        return view;
    }

    public void onEvent(final SocialUserManager.UserProfileEvent event) {
        // The event can arrive after the fragment is detached, when getActivity returns null; it
        // is then dropped.
        Activity activity = getActivity();
        if (activity != null) {
            // Only non-empty values change a row; an empty or null value leaves that row as the
            // layout drew it.
            if (event.status == SocialManager.ResultState.SUCCESS) {
                // update views
                if (!CommonUtils.StringChecks.isNullOrEmpty(event.user.email)) {
                    // updateView sets the state text to the binding string, and the next line
                    // overwrites it with the address, so only the color and icons from updateView
                    // remain visible. The order matters: swapping the two lines would hide the
                    // address.
                    updateView(m_LogoMail, m_IvMail, m_TitleMail, m_TvMail, 1);
                    m_TvMail.setText(event.user.email);
                    m_BindMail.setTag(Boolean.TRUE);
                }
                if (!CommonUtils.StringChecks.isNullOrEmpty(event.user.phone)) {
                    updateView(m_LogoMobile, m_IvMobile, m_TitleMobile, m_TvMobile, 0);
                    // The stored phone gets a leading plus, e.g. "123" is shown as "+123".
                    m_TvMobile.setText("+" + event.user.phone);
                    m_BindMobile.setTag(Boolean.TRUE);
                }
            } else {
                // The failure path expects a non-null message. The two literal codes map to
                // localized strings, and any other message is shown as is.
                if (event.message.equals("1000000")) {
                    String msg = BaseApplication.getInstance().getString(R.string.me_social_connections_err_msg_under_mapping);
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                } else if (event.message.equals("1000001")) {
                    String msg = BaseApplication.getInstance().getString(R.string.me_social_connections_err_msg_no_password);
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                } else {
                    String msg = event.message;
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Builds the active logo's drawable name from accountType and looks it up by name: mobile
     * passes 0, giving "icon_social_type0__active", and mail passes 1, giving
     * "icon_social_type1__active".
     */
    private void updateView(ImageView ivLogo, ImageView btnArrow, TextView tvTitle, TextView tvState, int accountType) {
        // logo
        String icon = "icon_social_type" + accountType + "__active";
        int logo = ResourceCache.getDrawableId(BaseApplication.getInstance(), icon);
        ivLogo.setImageResource(logo);

        // title
        tvTitle.setTextColor(Color.BLACK);

        // state
        int color = Color.parseColor("#4AB133");
        tvState.setTextColor(color);
        tvState.setText(R.string.me_social_connections_binding);

        // arrow
        int arrow = R.drawable.icon_social_connect;
        btnArrow.setImageResource(arrow);
    }

    /**
     * Empty hook for subclasses, called at the end of initView.
     */
    protected void customView() {}

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register call in onResume, so profile events stop reaching this fragment
        // while it is paused.
        ForexApplication.getInstance2().getSocialManager().getSocialUserManager().getEventBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ForexApplication.getInstance2().getSocialManager().getSocialUserManager().getEventBus().register(this);
        // The query is sent after registering so its reply cannot arrive before this fragment
        // listens. refreshUser answers with the UserProfileEvent this page reads (refreshCurrentUser
        // answers a CurrentUserEvent, or nothing once the profile is cached).
        ForexApplication.getInstance2().getSocialManager().getSocialUserManager().refreshUser(ForexApplication.getInstance2().getCurrentUserId());
    }
}
