/*
 * Shows the chosen school's name and country and asks the user to confirm it or go back to change
 * it. The school key, name, region and country name, plus the IsFromSignup and IsFromEditProfile
 * flags, come from the arguments bundle in onCreate. Confirm shows a transition and calls
 * setUserSchool, whose callbacks flip m_CanBack so onBackPress can block back navigation while the
 * request runs. After success the signup flag, then the edit-profile flag, choose between the
 * edit-profile dialog, popping three entries or popping two; the close icon in the title bar
 * follows the same signup rule.
 */
package com.gallerex.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.f.net.JsonResponseHandler;
import com.f.net.RequestManager;
import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.thridparty.ThirdPartyTracker;

import java.util.HashMap;

public class Fragment_Search_School_Send extends BaseFragment
{
    private String m_SchoolCountryName, m_SchoolKey, mSchoolName, m_SchoolRegion;
    /**
     * m_CanBack starts true and is false only between the request's onStart and its onSuccess or
     * onError.
     */
    private boolean m_bIsFromSignup = false, m_IsFromEditProfile = false, m_CanBack = true;

    private RequestManager requestManager;
    /**
     * The arguments bundle, kept so the dialog can pass it on to whichever view the user picks;
     * stays null when no arguments were given.
     */
    private Bundle m_Bundle = null;

    public Fragment_Search_School_Send()
    {
    }

    private void showEditProfileAlertDialog()
    {
        // Both choices hide the transition started by confirm and then open a view with m_Bundle;
        // they differ only in the view number given to showView.
        BaseApplication.getInstance().getCurrentActivity().showMessage(null, BaseApplication.getInstance().getResources().getString(R.string.sign_up_go_editprofile_msg), 3,
                new BaseActivity.DialogOption(BaseApplication.getInstance().getResources().getString(R.string.edit_profile_dialog_yes), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        BaseApplication.getInstance().getNetworkManager().hideTransitionOnUiThread();
                        BaseApplication.getInstance().getNetworkManager().showView(99982, m_Bundle, false);
                    }
                }), new BaseActivity.DialogOption(BaseApplication.getInstance().getResources().getString(R.string.edit_profile_dialog_no), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        BaseApplication.getInstance().getNetworkManager().hideTransitionOnUiThread();
                        BaseApplication.getInstance().getNetworkManager().showView(99995, m_Bundle, false);
                    }
                }));
    }

    private void trackingPickSchool()
    {
        ThirdPartyTracker tracker = ForexApplication.getInstance2().getAppsFlyerTracker();
        if (tracker != null)
            tracker.trackADEvent(ThirdPartyTracker.TrackerEvent.PICK_SCHOOL.getName(), null);
    }

    public void initTitleBar(View view)
    {
        view.findViewById(R.id.title_bar_bg).setBackgroundColor(0xffffffff);
        FDTTextView tv = (FDTTextView) view.findViewById(R.id.textView1);
        tv.setText("");
        tv.setTextColor(0xff000000);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.dpToPx(14.0F));
        ((Button) view.findViewById(R.id.button1)).setVisibility(View.INVISIBLE);
        ((Button) view.findViewById(R.id.button2)).setVisibility(View.INVISIBLE);

        final ImageView iv = (ImageView) view.findViewById(R.id.buttonRight1);
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) iv.getLayoutParams();
        // Compound assignment narrows the product back to int by truncation, so a 45 px width
        // becomes 40 px (45 × 0.9 = 40.5).
        p.width *= 0.9;
        p.height *= 0.9;
        iv.setLayoutParams(p);

        iv.setImageResource(R.drawable.popup_delete);
        iv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closing during signup asks the edit-profile question instead of simply going
                // back.
                if (m_bIsFromSignup)
                {
                    showEditProfileAlertDialog();
                }
                else
                {
                    BaseApplication.getInstance().getNetworkManager().navigateBack();
                }
            }
        });
    }

    @Override
    public void loginOK()
    {
    }

    @Override
    public boolean onBackPress()
    {
        // True only while a setUserSchool request is pending, that is after onStart and before
        // onSuccess or onError has run.
        boolean processByParent = !m_CanBack;
        return processByParent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestManager = new RequestManager();

        Bundle b = getArguments();
        // Without arguments both flags stay false and the four school fields stay null.
        if (b != null)
        {
            m_Bundle = b;
            m_bIsFromSignup = m_Bundle.getBoolean("IsFromSignup", false);
            m_IsFromEditProfile = m_Bundle.getBoolean("IsFromEditProfile", false);
            m_SchoolCountryName = m_Bundle.getString("school_country_name");
            m_SchoolKey = m_Bundle.getString("school_key");
            mSchoolName = m_Bundle.getString("school_name");
            m_SchoolRegion = m_Bundle.getString("school_region");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The base class's view is ignored; the view inflated from this fragment's layout is
        // returned.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.search_school_send, container, false);
        initTitleBar(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        TextView tv = (TextView) view.findViewById(R.id.school_send_tv_name);
        tv.setText(mSchoolName);

        tv = (TextView) view.findViewById(R.id.school_send_tv_place);
        tv.setText(m_SchoolCountryName);

        Button btn = (Button) view.findViewById(R.id.school_send_btn_confirm);
        btn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The transition shown here is hidden on error, or by either dialog choice on the
                // signup path.
                BaseApplication.getInstance().getNetworkManager().showTransition(false);
                setUserSchool();
            }
        });

        btn = (Button) view.findViewById(R.id.school_send_btn_change);
        btn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                BaseApplication.getInstance().getNetworkManager().navigateBack();
            }
        });
    }

    public void setUserSchool()
    {
        // Builds the request from the auth parameters plus the key, name and region read from the
        // arguments, sent as a GET to the social URL plus "setUserSchool".
        HashMap<String, String> hmParams = SocialManager.getAuthParams();
        hmParams.put("school_key", m_SchoolKey);
        hmParams.put("school_name", mSchoolName);
        hmParams.put("school_region", m_SchoolRegion);

        String strURL = BaseActivity.getSocialUrl() + "setUserSchool";
        requestManager.sendGet(strURL, hmParams, new JsonResponseHandler()
        {
            @Override
            public void onStart()
            {
                m_CanBack = false;
            }

            @Override
            public void onSuccess(String response)
            {
                trackingPickSchool();

                m_CanBack = true;

                // Signup takes priority: if both flags are set, only the dialog is shown and
                // nothing is popped.
                if (m_bIsFromSignup)
                {
                    showEditProfileAlertDialog();
                    return;
                }

                if (m_IsFromEditProfile)
                {
                    BaseApplication.getInstance().getNetworkManager().popBackStackCount(3, false);
                    return;
                }

                BaseApplication.getInstance().getNetworkManager().popBackStackCount(2, false);
            }

            @Override
            public void onError(String data, String errorCode, String extra)
            {
                // Re-allows back navigation and removes the transition so the user can retry or
                // leave; no message is shown.
                m_CanBack = true;
                BaseApplication.getInstance().getNetworkManager().hideTransitionOnUiThread();
            }
        });
    }
}
