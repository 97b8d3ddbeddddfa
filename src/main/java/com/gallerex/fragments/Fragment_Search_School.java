/*
 * Lets the user pick a school within a chosen country, or type a name that matches none, and
 * passes the choice to the next view in a shared Bundle. Picking a country in onSelected loads
 * that country's schools into m_SchoolData. Each edit of the search field runs localSearch, which
 * refills m_ListViewData, the same list the adapter displays. Tapping a row selects or clears
 * m_Target and sets the search text, and the text watcher decides whether Continue is enabled.
 * Continue writes the school key, country and typed name into m_Bundle and opens the next view. In
 * the signup flow, back shows a dialog instead of leaving.
 */
package com.gallerex.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Country_Codes;
import com.gallerex.util.TitleBarHelper;
import com.gallerex.web.manager.country.CountryManager;
import com.gallerex.web.manager.country.model.CountryInfo;
import com.gallerex.web.manager.country.model.School;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Fragment_Search_School extends BaseFragment implements Popup_Country_Codes.Popup_Country_Interface{
	private TextView m_TvCountry;
	private TextView m_TvCreate;
	private ListView m_ListView;
	private EditText m_EdSearch;
	private SearchSchoolAdapter m_Adapter;
	private Button m_BtnContinue;
	private View m_EmptyCreateBar;
	private View m_EmptyHintBar;
	/**
	 * The same list object backs the adapter, so it is changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<School> m_ListViewData;
	/**
	 * All schools of the selected country; it may be null, and both fill loops check for that.
	 */
	private List<School> m_SchoolData;
	/**
	 * The selected school; fill highlights its row, and edits made while the fragment is resumed
	 * clear it.
	 */
	private School m_Target;
	private School m_UnknownSchool;
	
	private boolean m_bIsFromSignup = false;

	public void initTitleBar(View v) {
		TitleBarHelper.setupTitleBar(v, R.string.search_school_title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.search_school, container, false);
		initTitleBar(view);
		
		return view;
	}
	
	/**
	 * While false, back presses are consumed and do nothing.
	 */
	private boolean m_CanBack = true;

	@Override
	public boolean onBackPress() {

		// In the signup flow, back shows the edit-profile dialog and returns true; otherwise it
		// returns false.
		if (!m_CanBack) {
			return true;
		}

		if(m_bIsFromSignup){
			showEditProfileAlertDialog();
		}

		return m_bIsFromSignup;
	}

	private Bundle m_Bundle = null;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The argument bundle itself is kept and extended, so its incoming keys travel with the
		// new ones to whichever view opens next.
		Bundle bundle = getArguments();
		if(bundle != null){
			m_Bundle = bundle;
			m_bIsFromSignup = m_Bundle.getBoolean("IsFromSignup", false);
		}else{
			m_Bundle = new Bundle();
		}

		m_ListViewData = new ArrayList<School>();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		m_TvCreate = (TextView) view.findViewById(R.id.school_ed_create);
		m_EmptyCreateBar = view.findViewById(R.id.school_rl_empty_create);
		m_EmptyHintBar = view.findViewById(R.id.school_rl_empty_hint);
		m_TvCountry = (TextView) view.findViewById(R.id.school_tv_country);
		m_TvCountry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup opens with the country currently shown already selected.
				Popup_Country_Codes popup = new Popup_Country_Codes(Fragment_Search_School.this, CountryManager.getCountries());
				popup.show();
				popup.selectCountry(((TextView)v).getText().toString());
			}
		});

		m_ListView = (ListView) view.findViewById(R.id.school_list);
		// Dividers and the press selector are removed; selection is shown only by the background
		// that fill sets.
		m_ListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		m_ListView.setDividerHeight(0);
		m_ListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The empty view holds two bars; the text watcher shows the hint bar for empty text and
		// the create bar otherwise.
		m_ListView.setEmptyView(view.findViewById(R.id.school_rl_empty));
		m_Adapter = new SearchSchoolAdapter(view.getContext(), m_ListViewData);
		m_ListView.setAdapter(m_Adapter);
		m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions match m_ListViewData because the adapter wraps that list.
				School school = m_ListViewData.get(position);
				// Tapping the selected school again deselects it and clears the search text.
				if (m_Target != null && m_Target.equals(school)) {
					m_Target = null;
					m_EdSearch.setText("");
					setContinueEnabled(false);
				} else {
					// Order matters: setText runs the text watcher, which clears m_Target and
					// filters the list to names containing this one, and only then is m_Target
					// assigned.
					m_EdSearch.setText(school.getName());
					m_Target = school;
					setContinueEnabled(true);
				}
				m_Adapter.notifyDataSetChanged();
			}
		});

		m_BtnContinue = (Button) view.findViewById(R.id.school_btn_continue);
		m_BtnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (m_Target != null) {
						// When no row is selected, the key comes from m_UnknownSchool, or is null
						// when that is unset.
						m_Bundle.putString("school_key", m_Target.key);
					} else {
						m_Bundle.putString("school_key", m_UnknownSchool != null ? m_UnknownSchool.key : null);
					}

					// The region is the country id that onSelected stored as the view's tag.
					String schoolRegion = m_TvCountry.getTag() + "";
					String schoolCountry = m_TvCountry.getText() + "";
					m_Bundle.putString("school_country_name", schoolCountry);
					m_Bundle.putString("school_region", schoolRegion);
					m_Bundle.putString("school_name", m_EdSearch.getText().toString());

					BaseApplication.getInstance().getNetworkManager().showView(86003, m_Bundle, false);
				} catch (Exception ignore) {
				}
			}
		});

		m_EdSearch = (EditText) view.findViewById(R.id.school_ed_search);
		m_EdSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Edits clear the selection only while the fragment is resumed.
				if (isResumed()) {
					m_Target = null;
				}

				// change empty view bar
				String name = m_EdSearch.getText().toString().trim();
				if (name.equals("")) {
					m_EmptyCreateBar.setVisibility(View.GONE);
					m_EmptyHintBar.setVisibility(View.VISIBLE);
				} else {
					m_EmptyCreateBar.setVisibility(View.VISIBLE);
					m_EmptyHintBar.setVisibility(View.GONE);
				}
				m_TvCreate.setText(name);

				// search from local school data
				localSearch(name);

				// Continue rules: no matches with non-empty text is enabled (typing a name that
				// matches nothing, for example), no matches with empty text is disabled, matches
				// without a selection are disabled, and a selection is enabled.
				if (m_ListViewData.size() == 0) {
					if (!name.equals("")) {
						setContinueEnabled(true);
					} else {
						setContinueEnabled(false);
					}
				} else if (m_Target == null) {
					setContinueEnabled(false);
				} else {
					setContinueEnabled(true);
				}

				// keep cursor at the end of line
				m_EdSearch.setSelection(m_EdSearch.getText().toString().length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		view.findViewById(R.id.school_img_search_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_EdSearch.setText("");
			}
		});

		// The starting country is the bundle's "school_region", else the store's country; only
		// when CountryManager finds it does onSelected load its schools.
		CountryInfo countryInfo = CountryManager.findCountry(m_Bundle.getString("school_region",
				ForexApplication.getInstance2().getDataManager().getStore().getCountry()));
		if (countryInfo != null) {
			onSelected(0, countryInfo.name, countryInfo.dialCode, m_Bundle.getString("school_region",
					ForexApplication.getInstance2().getDataManager().getStore().getCountry()));
		}
	}

	private void localSearch(String name) {
		m_ListViewData.clear();
		if(m_SchoolData != null){
			if (name.equals("")) {
				for(School e : m_SchoolData){
					m_ListViewData.add(e);
				}
			} else {
				for(School e : m_SchoolData){
					// Case-insensitive substring match with English lowercasing; for example,
					// "poly" matches "City Polytechnic".
					if(e.getName().toLowerCase(Locale.ENGLISH).contains(name.toLowerCase(Locale.ENGLISH))){
						m_ListViewData.add(e);
					}
				}
			}
		}
		m_Adapter.notifyDataSetChanged();
	}

	@Override
	public void onSelected(int index, String region, String phonePrefix, String id) {
		m_TvCountry.setText(region);
		// The tag keeps the country id, which Continue reads back as the region.
		m_TvCountry.setTag(id);

		m_SchoolData = CountryManager.getSchools(id);

		// empty listview
		m_ListViewData.clear();
		if(m_SchoolData != null){
			for(School e : m_SchoolData)
			{
				m_ListViewData.add(e);
			}
		}

		// clear search
		m_EdSearch.setText("");

		m_Adapter.notifyDataSetChanged();
	}

	private void setContinueEnabled(boolean isEnable) {
		if (isEnable) {
			m_BtnContinue.setTextColor(Color.WHITE);
			m_BtnContinue.setEnabled(true);
		} else {
			// Disabled state uses a grey text color along with setEnabled(false).
			m_BtnContinue.setTextColor(Color.parseColor("#8E8E9F"));
			m_BtnContinue.setEnabled(false);
		}
	}

	class SearchSchoolAdapter extends ArrayAdapter<School> {
		public SearchSchoolAdapter(Context context, List<School> objects) {
			super(context, 0, objects);
		}

		private void fill(View rowView, School item) {
			// Relies on getView having stored a ViewHolder as the row's tag.
			ViewHolder holder = (ViewHolder) rowView.getTag();
			holder.school_name.setText(item.getName());

			// Both branches set the background and the icon, so a recycled row never keeps an
			// earlier highlight.
			if (m_Target != null && m_Target.equals(item)) {
				holder.profilling_img.setImageResource(R.drawable.school_profilling_click);
				rowView.setBackgroundResource(R.color.sys_lightGray);
			} else {
				rowView.setBackgroundColor(Color.TRANSPARENT);
				holder.profilling_img.setImageDrawable(null);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			School school = getItem(position);
			if (null == convertView) {
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				// Rows are inflated without a parent, so the row layout's own parent-dependent
				// layout parameters are not applied.
				convertView = inflater.inflate(R.layout.search_school_row, null);
				holder = new ViewHolder();
				holder.profilling_img = (ImageView) convertView.findViewById(R.id.school_row_img_profilling);
				holder.school_name = (TextView) convertView.findViewById(R.id.school_row_tv_name);
				convertView.setTag(holder);
			}
			// Runs for new and recycled rows alike, so the highlight always follows the current
			// m_Target.
			fill(convertView, school);

			return convertView;
		}

		private class ViewHolder {
			ImageView profilling_img;
			TextView school_name;
		}
	}

	private void showEditProfileAlertDialog()
	{
		// Both answers open another view with the same shared m_Bundle; Yes and No differ only in
		// the view id.
		BaseActivity.DialogOption db_yes = new BaseActivity.DialogOption(BaseApplication.getInstance().getResources().getString(R.string.edit_profile_dialog_yes),
				new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				BaseApplication.getInstance().getNetworkManager().showView(99982, m_Bundle, false);
			}
		});
		
		BaseActivity.DialogOption db_no = new BaseActivity.DialogOption(BaseApplication.getInstance().getResources().getString(R.string.edit_profile_dialog_no),
				new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				BaseApplication.getInstance().getNetworkManager().showView(99995, m_Bundle, false);
			}
		});
		
		BaseApplication.getInstance().getCurrentActivity().showMessage(null, BaseApplication.getInstance().getResources().getString(R.string.sign_up_go_editprofile_msg),
				3, db_yes, db_no);
	}
	
	@Override
	public void loginOK() {
		
	}
}
