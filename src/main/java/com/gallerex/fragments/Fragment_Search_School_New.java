/*
 * Lets the user type a school name, filter a list of schools, pick one and confirm it. onCreate
 * reads the "code", "isfromregister" and "IsFromEditSchool" arguments before onCreateView builds
 * the views in initView, and the adapter is created with that code. The adapter's selected index
 * is the only selection state: typing clears it to -1 and disables the finish button, and tapping
 * a row sets it and enables the button. On finish, the choice is either sent through setUserSchool
 * or written back into this fragment's arguments before two back-stack entries are popped.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.f.net.JsonResponseHandler;
import com.f.net.RequestManager;
import com.gallerex.adapter.SchoolSearchAdapter2;
import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.deeplink.ViewManager;
import com.gallerex.common.log.LogUtils;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.thridparty.ThirdPartyTracker;
import com.gallerex.util.PromptToast;
import com.gallerex.web.manager.country.model.School;

import java.util.ArrayList;
import java.util.HashMap;

public class Fragment_Search_School_New extends BaseFragment
{
    private String code;
    private RequestManager requestManager;

    SchoolSearchAdapter2 m_Adapter;
    EditText m_EtSchool;
    ListView m_LvSchools;
    Button m_BtnFinish;
    ImageView m_IvClear, m_IvBack;

    private boolean m_fromEditProfile;

    /**
     * Read from the "IsFromEditSchool" argument; when true, finish skips the request and hands the
     * choice back through the arguments bundle.
     */
    private boolean m_fromEditSchool;

    public Fragment_Search_School_New()
    {
    }

    private void initView(View v)
    {

        m_IvBack = (ImageView) v.findViewById(R.id.iv_back);
        m_IvBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final ViewManager viewManager = BaseApplication.getInstance().getNetworkManager();
                viewManager.navigateBack();
            }
        });

        m_IvClear = (ImageView) v.findViewById(R.id.iv_clear);
        m_IvClear.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                m_EtSchool.setText("");
            }
        });

        // Starts with an empty list; the rows shown come from the adapter's filter, which the text
        // watcher drives on each edit.
        m_Adapter = new SchoolSearchAdapter2(getActivity(), new ArrayList<School>(), code);
        m_LvSchools = (ListView) v.findViewById(R.id.lv_school);
        m_LvSchools.setAdapter(m_Adapter);
        m_LvSchools.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Records the tapped row and redraws so it shows as selected; only after this can
                // finish read a valid index.
                m_Adapter.setSelectedIndex(position);
                m_Adapter.notifyDataSetChanged();
                m_BtnFinish.setEnabled(true);
            }
        });

        m_LvSchools.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Hides the soft keyboard as soon as the user starts dragging the list with a
                // finger; flings and the idle state leave it alone.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                {
                    BaseApplication.getInstance().getCurrentActivity().hideSoftKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

            }
        });
        m_BtnFinish = (Button) v.findViewById(R.id.btn_finish);
        m_BtnFinish.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Finish is enabled only after a row tap, so getSelectedIndex is a real row here
                // and not the -1 set by the text watcher.
                if (!m_fromEditSchool)
                {
                    setUserSchool(m_Adapter.getItems().get(m_Adapter.getSelectedIndex()));
                }
                else
                {
                    School school = m_Adapter.getItems().get(m_Adapter.getSelectedIndex());
                    // The chosen school's key, name and region go into this fragment's own
                    // arguments bundle under the same keys setUserSchool sends, and two entries
                    // are popped without any request.
                    getArguments().putString("school_key",school.key);
                    getArguments().putString("school_name",school.getName());
                    getArguments().putString("school_region",school.region);
                    BaseApplication.getInstance().getNetworkManager().popBackStackCount(2, true);
                }
            }
        });
        m_EtSchool = (EditText) v.findViewById(R.id.et_school);
        ForexApplication.getInstance2().getMainActivity().showKeyboardDelayed(m_EtSchool);
        m_EtSchool.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Any edit can change the filtered rows under the current selection, so it is
                // reset to -1 and finish is disabled until the user taps a row again.
                m_Adapter.setSelectedIndex(-1);
                m_Adapter.getFilter().filter(m_EtSchool.getText());
                m_BtnFinish.setEnabled(false);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // The clear icon shows only while the field holds text; tapping it empties the
                // field, which runs this watcher again and hides the icon.
                if (s.length() > 0)
                {
                    m_IvClear.setVisibility(View.VISIBLE);
                }
                else
                {
                    m_IvClear.setVisibility(View.GONE);
                }
            }
        });

        // The back icon already has a navigateBack listener from above, but initTitleBar sets a
        // new one on the same iv_back view, and a View keeps only its last click listener, so back
        // pops one entry.
        initTitleBar(v);
    }

    private void trackingPickSchool()
    {
        ThirdPartyTracker tracker = ForexApplication.getInstance2().getAppsFlyerTracker();
        if (tracker != null)
            tracker.trackADEvent(ThirdPartyTracker.TrackerEvent.PICK_SCHOOL.getName(), null);
    }

    public void initTitleBar(View view)
    {
        ((TextView) (view.findViewById(R.id.tv_title))).setText(R.string.school_my);
        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final ViewManager viewManager = BaseApplication.getInstance().getNetworkManager();
                viewManager.popBackStackCount(1, true);
            }
        });

        view.findViewById(R.id.iv_right).setVisibility(View.INVISIBLE);
    }

    @Override
    public void loginOK()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestManager = new RequestManager();

        // getArguments is used without a null check, so this fragment must be created with an
        // arguments bundle; missing boolean keys read as false.
        code = getArguments().getString("code");
        m_fromEditProfile = getArguments().getBoolean("isfromregister");
        m_fromEditSchool = getArguments().getBoolean("IsFromEditSchool");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_search_school, container, false);
        initView(view);
        return view;
    }

    public void setUserSchool(final School school)
    {
        // Starts from SocialManager's auth parameters, adds the school's key, name and region, and
        // sends them as a GET to the social URL plus "setUserSchool"; the outcome is handled only
        // in the callbacks below.
        HashMap<String, String> hmParams = SocialManager.getAuthParams();
        hmParams.put("school_key", school.key);
        hmParams.put("school_name", school.getName());
        hmParams.put("school_region", school.region);

        String strURL = BaseActivity.getSocialUrl() + "setUserSchool";
        requestManager.sendGet(strURL, hmParams, new JsonResponseHandler()
        {
            @Override
            public void onStart()
            {
            }

            @Override
            public void onSuccess(String response)
            {
                LogUtils.error("setUserSchool", response);
                trackingPickSchool();

                final ViewManager viewManager = BaseApplication.getInstance().getNetworkManager();

                // With both flags false, navigation goes through showView with AppSettings.appCode
                // and selects the tab at AppSettings.retryCount; if either flag is set, two
                // back-stack entries are popped instead.
                if (!m_fromEditProfile && !m_fromEditSchool)
                {
                    viewManager.showView(AppSettings.appCode, null, false);
                    viewManager.selectTabByIndex(AppSettings.retryCount);
                }
                else
                {
                    viewManager.popBackStackCount(2, true);
                }
            }

            @Override
            public void onError(String data, String errorCode, String extra)
            {
                // On failure a toast reports that saving failed and the screen stays as it is, so
                // the user can press finish again.
                PromptToast.showResultMessage(R.string.portfolio_trading_assistant_save_fail, false);
            }
        });
    }
}
