/*
 * Shows a searchable country list and saves the chosen country's code. Typing in the search field
 * resets the selection, disables Finish and filters the adapter. Tapping a row selects it and
 * enables Finish. Finish writes the selected item's code to PrefCache under "SchoolCountryCode"
 * and pops two back-stack entries.
 */
package com.gallerex.fragments;

import android.graphics.Color;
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

import com.gallerex.adapter.SchoolSearchAdapter;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.util.TitleBarHelper;
import com.gallerex.web.manager.country.CountryManager;
import com.gallerex.web.manager.country.model.CountryInfo;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Search_Country extends BaseFragment {
	/**
	 * Filled from CountryManager in onCreate, before the view exists.
	 */
	List<CountryInfo> mCountries;
	ListView m_LvSchools;
	EditText m_EtSchool;
	SchoolSearchAdapter m_Adapter;
	Button m_BtnFinish;
	ImageView m_IvClear;
	ImageView m_IvBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCountries = CountryManager.getCountries();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_school, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		TitleBarHelper.setupTitleBar(view, R.string.school_country);
		
		m_IvClear = (ImageView) view.findViewById(R.id.iv_clear);
		m_IvClear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_EtSchool.setText("");
			}
		});

		// The adapter starts with its own new empty list rather than mCountries.
		m_Adapter = new SchoolSearchAdapter(getActivity(),
				new ArrayList<CountryInfo>());

		m_LvSchools = (ListView) view.findViewById(R.id.lv_school);
		m_LvSchools.setAdapter(m_Adapter);
		m_LvSchools.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The stored index is a position in the adapter's current items, and Finish reads
				// that same list with it.
				m_Adapter.setSelectedIndex(position);
				m_Adapter.notifyDataSetChanged();
				m_BtnFinish.setEnabled(true);
				m_BtnFinish.setTextColor(Color.WHITE);
			}
		});
		
		m_LvSchools.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The keyboard hides as soon as the user starts dragging the list, so it does not
				// cover the rows.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
					BaseApplication.getInstance().getCurrentActivity().hideSoftKeyboard();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});

		m_BtnFinish = (Button) view.findViewById(R.id.btn_finish);
		m_BtnFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the item at the selected index; Finish is enabled only after a row tap,
				// and every text change sets the index back to -1 and disables it again.
				PrefCache.getInstance()
						.putCache(
								"SchoolCountryCode",
								m_Adapter.getItems()
										.get(m_Adapter.getSelectedIndex()).code);
				// Leaves this page by popping two back-stack entries at once.
				BaseApplication
						.getInstance()
						.getNetworkManager()
						.popBackStackCount(2,
								true);
			}
		});

		m_EtSchool = (EditText) view.findViewById(R.id.et_school);
		
		// Opens the keyboard on the search field after a delay, so the user can type right away.
		ForexApplication.getInstance2().getMainActivity().showKeyboardDelayed(m_EtSchool);
		
		m_EtSchool.setHint(R.string.country_search);
		m_EtSchool.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit clears the selection, because filtering changes which item sits at each
				// position.
				m_Adapter.setSelectedIndex(-1);
				m_Adapter.getFilter().filter(m_EtSchool.getText());
				m_BtnFinish.setEnabled(false);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is shown only while the field holds text.
				if (s.length() > 0)
					m_IvClear.setVisibility(View.VISIBLE);
				else
					m_IvClear.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void loginOK() {
		
	}


}
