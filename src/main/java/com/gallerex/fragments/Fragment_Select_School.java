/*
 * Lets the user pick a school from a list narrowed by country and by search text, then either
 * hands the choice back to the calling screen or saves it on the server. initView wires the search
 * box to the adapter's filter, the side letter bar to list positions, and a header row that opens
 * a school search view and a country picker. It then sets the starting country code and loads that
 * country's schools through updateCountry. A non-empty "SchoolCountryCode" entry in PrefCache is
 * read, removed and applied in onResume. The two flags read in onCreate decide what Done does and
 * whether back is allowed.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.f.net.RequestManager;
import com.gallerex.adapter.SchoolIndexAdapter;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.deeplink.ViewManager;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.control.View.SiderBar;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.thridparty.ThirdPartyTracker;
import com.gallerex.util.PromptToast;
import com.gallerex.web.manager.MetaJsonCallback;
import com.gallerex.web.manager.ProfileApi;
import com.gallerex.web.manager.WebManager;
import com.gallerex.web.manager.country.CountryManager;
import com.gallerex.web.manager.country.model.CountryInfo;
import com.gallerex.web.manager.country.model.School;

public class Fragment_Select_School extends Fragment_Select {

  public static final String CODE                  = "code";
  private EditText           etSearch;
  private ImageView          m_imgClear;
  private SchoolIndexAdapter m_Adapter;
  private Button             m_BtnFinish;
  private String             code;
  private RequestManager     requestManager;
  private boolean            m_fromEditProfile;
  private boolean            m_fromEditSchool;
  public static final String IS_FROM_REGISTER      = "isfromregister";
  private TextView           m_tvCountry;
  private View               searchCountry;

  /**
   * Sends the registration analytics event only when the screen was not opened from profile
   * editing; label names the step reached, here "Done" or "Success".
   */
  private void doGAStatistic(String label) {
    if (!m_fromEditProfile) {
      BaseApplication.getInstance()
          .trackRegister(AppDefine.AnalyticsEventClass.School, AppDefine.AnalyticsActionClass.School.getName(), label);
    }
  }

  /**
   * Reports the pick-school event to the application's third-party tracker when one exists; a null
   * tracker means nothing is reported and no error is raised.
   */
  private void trackingPickSchool() {
    ThirdPartyTracker tracker = ForexApplication.getInstance2().getAppsFlyerTracker();
    if (null != tracker) {
      tracker.trackADEvent(ThirdPartyTracker.TrackerEvent.PICK_SCHOOL.getName(), null);
    }
  }

  @Override
  public int getLayoutID() {
    return R.layout.fragment_select_school;
  }

  @Override
  public void initView(View v) {
    v.findViewById(R.id.title_bar_search_img_back).setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        BaseApplication.getInstance().getNetworkManager().navigateBack();
      }
    });

    etSearch = (EditText) v.findViewById(R.id.title_bar_search_edt_search);
    etSearch.setHint(R.string.school_search);
    m_imgClear = (ImageView) v.findViewById(R.id.title_bar_search_img_clear);
    etSearch.addTextChangedListener(new TextWatcher() {

      public void afterTextChanged(Editable s) {
        // Every change, including clearing the box, reruns the adapter filter, so an empty box
        // brings back the full list for the current country.
        if (s.toString().equals("")) {
          m_imgClear.setVisibility(View.INVISIBLE);
        } else {
          m_imgClear.setVisibility(View.VISIBLE);
        }
        m_Adapter.getFilter().filter(etSearch.getText());
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    });

    m_imgClear.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        ForexApplication.getInstance().getCurrentActivity().hideSoftKeyboard();
        // Setting empty text fires afterTextChanged above, which hides the clear icon and
        // refilters.
        etSearch.setText("");
      }
    });

    mSiderBar = (SiderBar) v.findViewById(R.id.sider_bar);
    mSiderBar.setOnTouchingLetterChangedListener(new SiderBar.OnTouchingLetterChangedListener() {
      public void onTouchingLetterChanged(String s) {
        // Only the first character of the touched letter is looked up; -1 means no school under
        // that letter, and the list then stays where it is.
        int pos = m_Adapter.findPositionById(s.charAt(0));
        if (pos != -1) {
          // the list has a header view in front of the schools
          mListView.setSelection(pos + 1);
        }
      }
    });

    m_BtnFinish = (Button) v.findViewById(R.id.btn_confirm);
    m_BtnFinish.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        // In edit-school mode the selection is written into this fragment's own arguments bundle
        // as school_key, school_name and school_region before going back. This relies on the
        // button being enabled only once the adapter has a selection (onItemClick and
        // updateCountry).
        if (m_fromEditSchool) {
          School sc = m_Adapter.getSelectedSchool();
          getArguments().putString("school_key", sc.key);
          getArguments().putString("school_name", sc.getName());
          getArguments().putString("school_region", sc.region);
          BaseApplication.getInstance().getNetworkManager().navigateBack();
        } else {
          setUserSchool(m_Adapter.getSelectedSchool());
          doGAStatistic("Done");
        }
      }
    });

    View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_view_select_school, null);
    headerView.findViewById(R.id.ll_search_school).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // In edit-school mode the fragment's own arguments bundle is handed on, with the keys
        // below added to it; otherwise a fresh bundle is used.
        Bundle data = null;
        if (m_fromEditSchool) {
          data = getArguments();
        } else {
          data = new Bundle();
        }
        data.putString(CODE, code);
        // IS_FROM_REGISTER is filled with the edit-profile flag, not with a separate register
        // flag.
        data.putBoolean(IS_FROM_REGISTER, m_fromEditProfile);
        data.putBoolean("IsFromEditSchool", m_fromEditSchool);
        BaseApplication.getInstance().getNetworkManager().showView(70007, data, false);
      }
    });

    headerView.findViewById(R.id.rl_search_country).setOnClickListener(new View.OnClickListener() {

      public void onClick(View arg0) {
        Bundle b = new Bundle();
        b.putBoolean("isfromeditfile", true);
        BaseApplication.getInstance().getNetworkManager().showView(70010, b, false);
      }
    });

    m_tvCountry = (TextView) headerView.findViewById(R.id.tv_select_country);

    mListView = (ListView) v.findViewById(R.id.lv_school);
    mListView.addHeaderView(headerView);
    mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

      public void onScrollStateChanged(AbsListView view, int scrollState) {}

      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      }
    });

    // Starting country is "CN" whenever the region is China, otherwise the store's country;
    // onResume may replace it later.
    if (AppSettings.getRegion2().isChina()) {
      this.code = "CN";
    } else {
      this.code = ForexApplication.getInstance2().getDataManager().getStore().getCountry();
    }

    // The adapter starts with no data; schools arrive through loadSchools when updateCountry runs
    // at the end of initView.
    m_Adapter = new SchoolIndexAdapter(getActivity(), null, this.code);
    mListView.setAdapter(m_Adapter);

    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header row and is ignored; the other positions shift by one, so
        // tapping position 3 selects adapter item 2.
        if (position != 0) {
          m_Adapter.setSelectedSchool(position - 1);
          m_Adapter.notifyDataSetChanged();
          m_BtnFinish.setEnabled(true);
        }
      }
    });

    updateCountry(this.code);

  }

  /**
   * The label and tag change only when CountryManager knows the code, but the schools reload in
   * every case, and Done is enabled only if the adapter still reports a selection after the
   * reload.
   */
  private void updateCountry(String countryCode) {
    CountryInfo info = CountryManager.getCountry(countryCode);
    if (info != null) {
      m_tvCountry.setText(getString(R.string.school_country) + " - " + info.getName());
      m_tvCountry.setTag(countryCode);
    }

    m_Adapter.loadSchools(countryCode);
    m_Adapter.notifyDataSetChanged();
    m_BtnFinish.setEnabled(m_Adapter.getSelectedSchool() != null);
  }

  @Override
  public void loginOK() {}

  @Override
  public boolean onBackPress() {
    // Back is passed to the base class only in the two edit modes; in the other mode returning
    // true consumes the press and the screen stays.
    if (m_fromEditProfile || m_fromEditSchool) {
      return super.onBackPress();
    } else {
      return true;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Without arguments both flags stay false, which sends Done through setUserSchool.
    if (getArguments() != null) {
      m_fromEditProfile = getArguments().getBoolean("IsFromEditProfile");
      m_fromEditSchool = getArguments().getBoolean("IsFromEditSchool");
    }
    requestManager = new RequestManager();
    // brings school.db up to date from school/v2/ (once per process; see WebManager.syncSchoolDb)
    ForexApplication.getInstance2().getSocialManager().getBaseManager().syncSchoolDb();
  }

  @Override
  public void onResume() {
    super.onResume();
    // onResume runs after initView and on each return to this screen; removing the entry after use
    // means a later resume does not reload the same country.
    if (!CommonUtils.StringChecks.isNullOrEmpty(PrefCache.getInstance().getCache("SchoolCountryCode", ""))) {
      this.code = PrefCache.getInstance().getCache("SchoolCountryCode", "");
      PrefCache.getInstance().removeCached("SchoolCountryCode");

      updateCountry(this.code);
    }
  }

  public void setUserSchool(final School mSchool) {
    // The transition shown here is hidden in both callbacks below, on the UI thread.
    BaseApplication.getInstance().getNetworkManager().showTransition(false);

    // Sends the current user id and the chosen school key; the result arrives on the callback, not
    // on return.
    WebManager.createRetrofit().create(ProfileApi.class).setSchoolKey(SocialManager.getCurrentUserId(), mSchool.key).enqueue(
        new MetaJsonCallback("setUserSchool") {
          @Override
          public void onError(Throwable e) {
            BaseApplication.getInstance().getNetworkManager().hideTransitionOnUiThread();
            PromptToast.showResultMessage(Fragment_Select_School.this.getActivity(), R.string.sys_error, false);

          }

          @Override
          public void onSuccess(String content) {
            trackingPickSchool();

            BaseApplication.getInstance().getNetworkManager().hideTransitionOnUiThread();

            // From profile editing the key goes to PrefCache as "SelectSchool" and the screen goes
            // back; otherwise the view AppSettings.appCode is shown, tab AppSettings.retryCount is
            // selected and "Success" is logged.
            if (m_fromEditProfile) {
              PrefCache.getInstance().putCache("SelectSchool", mSchool.key);
              BaseApplication.getInstance().getNetworkManager().navigateBack();
              return;
            }
            ViewManager vm = BaseApplication.getInstance().getNetworkManager();
            vm.showView(AppSettings.appCode, null, false);
            vm.selectTabByIndex(AppSettings.retryCount);

            doGAStatistic("Success");
          }
        });
  }

}
