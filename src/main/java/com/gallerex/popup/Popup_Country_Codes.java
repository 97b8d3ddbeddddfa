/*
 * Shows a picker dialog anchored to the bottom of the screen that lists country keys and reports
 * the choice to the owning fragment. Either constructor fills the key list and two maps through
 * loadConfig, then init sorts the keys, builds the dialog and shows it. The key list feeds the
 * picker, and both maps are looked up by the picked key. A click dismisses the dialog and drops
 * it, so a later show() builds a fresh one; a change of selection alone is reported without
 * closing.
 */
package com.gallerex.popup;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.control.DataPicker.FDTDataPicker;
import com.gallerex.core.lookup.NestedMapLookup;
import com.gallerex.forex.R;
import com.gallerex.fragments.BaseFragment;
import com.gallerex.web.manager.country.model.CountryInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class Popup_Country_Codes
{
	private PopupDialog m_popup;
	private FDTDataPicker tDp_country;
	private BaseFragment m_parent;
	/**
	 * Code for each key; the key is the string the picker shows and returns in m_strData, and a
	 * key missing from the map yields null.
	 */
	private HashMap<String, String> m_CountryCode;
	private ArrayList<String> m_KeyList;
	private HashMap<String, String> m_CountryName;

	public Popup_Country_Codes(BaseFragment parent, NestedMapLookup options)
	{
		m_parent = parent;
		loadConfig(options);
		init();
	}

	public Popup_Country_Codes(BaseFragment parent, List<CountryInfo> countryInfos)
	{
		m_parent = parent;
		loadConfig(countryInfos);
		init();
	}

	private void init()
	{

		// Shown right away by m_popup.show() at the end of this method.
		m_popup = new PopupDialog(m_parent.getActivity(), android.R.style.Theme_Translucent_NoTitleBar);

		FrameLayout fl = new FrameLayout(m_parent.getActivity());
		fl.setBackgroundColor(Color.WHITE);

		// The picker lists the keys in sorted order. Its index counts its four leading empty rows,
		// then this sorted list, not the config order.
		Collections.sort(m_KeyList);

		LayoutInflater inflater = LayoutInflater.from(m_parent.getActivity());
		View vRoot = inflater.inflate(R.layout.country_code, fl);
		tDp_country = (FDTDataPicker) vRoot.findViewById(R.id.lv_county);
		tDp_country.setAutoReturnValue(true);

		tDp_country.setOnItemSelectedListener(new FDTDataPicker.FDTDataPickerListener()
		{

			@Override
			public void onItemChanged(FDTDataPicker.Event_PickResult result)
			{
				// A change is only reported when the parent fragment implements
				// Popup_Country_Interface; otherwise it is ignored.
				if (m_parent instanceof Popup_Country_Interface)
				{
					String key = result.m_strData;
					((Popup_Country_Interface) m_parent).onSelected(result.m_nIndex, key, m_CountryCode.get(key), m_CountryName.get(key));
				}

			}

			@Override
			public void onItemClicked(FDTDataPicker.Event_PickResult result)
			{
				if (m_parent instanceof Popup_Country_Interface)
				{
					String key = result.m_strData;
					((Popup_Country_Interface) m_parent).onSelected(result.m_nIndex, key, m_CountryCode.get(key), m_CountryName.get(key));
				}

				// The dialog closes on a click whether or not the parent listens.
				if (m_popup != null)
					m_popup.dismiss();

				m_popup = null;
			}
		});
		tDp_country.setData(m_KeyList);

		// The picker takes the full width and three tenths of the screen height
		DisplayMetrics metrics = new DisplayMetrics();
		m_parent.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Example: a 1080 by 1920 display gives a 1080 by 576 picker; in int arithmetic the height
		// is multiplied before it is divided.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels * 3 / 10);

		m_popup.setContent(fl, lp, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

		m_popup.show();

	}

	private void loadConfig(NestedMapLookup options)
	{
		m_CountryCode = new HashMap<String, String>();
		m_KeyList = new ArrayList<String>();
		m_CountryName = new HashMap<String, String>();

		// Each entry holds the display key at index 0 and the code at index 1
		Object[] key = options.keysAt("");
		for (Object object : key)
		{
			// A value that is not an ArrayList throws ClassCastException, and one with fewer than
			// two elements throws IndexOutOfBoundsException; the top-level key itself becomes the
			// name.
			ArrayList<?> option = (ArrayList<?>) options.get(object);
			String tag = option.get(0).toString();
			String code = option.get(1).toString();
			m_KeyList.add(tag);
			// A repeated tag appears twice in m_KeyList, while the maps keep only the last code
			// and name stored for it.
			m_CountryCode.put(tag, code);
			m_CountryName.put(tag, object.toString());
		}
	}

	private void loadConfig(List<CountryInfo> countryInfos)
	{
		m_CountryCode = new HashMap<String, String>();
		m_KeyList = new ArrayList<String>();
		m_CountryName = new HashMap<String, String>();

		for (CountryInfo countryInfo : countryInfos)
		{
			String tag = countryInfo.sortKey;
			String code = countryInfo.code;
			m_KeyList.add(tag);
			m_CountryCode.put(tag, code);
			m_CountryName.put(tag, countryInfo.name);
		}
	}
	
	public void selectCountry(String p_country_name)
	{
		// Acts on the picker built by the most recent call to init.
		tDp_country.setSelecItem(p_country_name);
	}

	public void show()
	{
		// A click leaves m_popup null, so the popup is built again; init shows it itself.
		if (m_popup == null)
			init();
		else
			m_popup.show();
	}

	public interface Popup_Country_Interface
	{
		public void onSelected(int pick_index, String key, String code, String name);
	}
}
