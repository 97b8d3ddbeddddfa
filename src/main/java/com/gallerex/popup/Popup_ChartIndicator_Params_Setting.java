/*
 * Full-screen dialog for editing the numeric parameters of five chart indicators (ma, boll, macd,
 * kdj, rsi) and turning each one on or off. Two static tables hold the indicator descriptors and
 * their default parameters. getData fills every descriptor from PrefCache under the
 * "CHART_INDICATOR_PARAM" group, or from a copy of the defaults. show binds the first indicator.
 * Picking another row checks the focused field, saves the current parameters, then inflates the
 * chosen indicator's editor layout. Each field is checked when it loses focus and put back to its
 * earlier text if out of range, and closing the dialog saves once more.
 */
package com.gallerex.popup;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.util.PromptToast;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Popup_ChartIndicator_Params_Setting implements View.OnFocusChangeListener {
	/**
	 * Feeds the indicator list on the left; created in bindControl after getData has loaded every
	 * descriptor.
	 */
	protected IndicatorAdapter mAdapter;

	/**
	 * Holds the editor layout of the indicator being shown; emptied on every switch so only one
	 * layout is present at a time.
	 */
	protected RelativeLayout mContainer;

	protected ListView mIndicatorLv;

	protected Activity m_activity;

	protected BaseFragment m_parent;

	protected PopupDialog m_popup;

	/**
	 * Descriptor now on screen. It is set only by showAndBindSetting, and save, verify and the
	 * adapter's row highlight all read it, so show must run before any of them.
	 */
	protected IndicatorInfo m_indicatorInfo;

	private View           m_content;

	public Button          m_reset_params;

	/**
	 * Seven MA slots with three filled. Blank slots pass validation in verifyEditValue, so unused
	 * MA lines can stay empty.
	 */
	public final static String[]      ma_default     = {"5","10","20","","","",""};
	public final static String[]      boll_default   = {"20","2"};
	public final static String[]      macd_default   = {"12","26","9"};
	public final static String[]      kdj_default   = {"5","3","3"};
	public final static String[]      rsi_default   = {"6","24","12"};

	/**
	 * Text a field held when it gained focus; showToastResetValue writes it back when a new value
	 * is rejected.
	 */
	public String                     m_old_value;

	EditText                          mEt1;
	EditText                          mEt2;
	EditText                          mEt3;
	EditText                          mEt4;
	EditText                          mEt5;
	EditText                          mEt6;
	EditText                          mEt7;
	/**
	 * Built from the mEt fields while they are still null, so all seven slots start null.
	 * showAndBindSetting fills slot i with the field whose id is m_editIds[i], and loops elsewhere
	 * stop at the current params size.
	 */
	public EditText[] m_editTexts = {mEt1, mEt2, mEt3,mEt4,mEt5,mEt6,mEt7};

	/**
	 * Defaults keyed by saveKey. getData and the reset button copy these lists, so editing a
	 * descriptor's params never changes the defaults.
	 */
	public static HashMap<String,ArrayList<String>>   m_indicator_defaults   = new HashMap<>();


	/**
	 * saveKey is the prefix of both preference keys (saveKey + "on", saveKey + "param"), layoutId
	 * is the editor layout, and indicator_on is 1 when the indicator is shown on the chart.
	 */
	static class IndicatorInfo {
		public String     name;
		public String     saveKey;
		public int        layoutId;
		public ArrayList<String>     params;
		public int        indicator_on;

		public IndicatorInfo(String strKey, String strName, int layoutId) {
			this.saveKey = strKey;
			this.name = strName;
			this.layoutId = layoutId;
		}

		public IndicatorInfo(String strKey, String strName, int layoutId, int indicator_on) {
			this.saveKey = strKey;
			this.name = strName;
			this.layoutId = layoutId;
			this.indicator_on = indicator_on;
		}
	}

	/**
	 * List order gives the row order and the index passed to showAndBindSetting, so "ma" at index
	 * 0 is the one shown first.
	 */
	public static List<IndicatorInfo> m_Indicator_Setting = new ArrayList();

	static {
		m_Indicator_Setting.clear();
		// The MA label is read from a string resource through the application instance, so this
		// static block needs that instance to exist.
		m_Indicator_Setting.add(new IndicatorInfo("ma", ForexApplication.getInstance2().getString(R.string.chart_indicator_params_average), R.layout.layout_chartindicator_params_ma_setting,1));
		m_Indicator_Setting.add(new IndicatorInfo("boll", "BOLL", R.layout.layout_chartindicator_params_boll_setting,1));
		m_Indicator_Setting.add(new IndicatorInfo("macd", "MACD", R.layout.layout_chartindicator_params_macd_setting,1));
		m_Indicator_Setting.add(new IndicatorInfo("kdj", "KDJ", R.layout.layout_chartindicator_params_kdj_setting,1));//KDJ
		m_Indicator_Setting.add(new IndicatorInfo("rsi", "RSI", R.layout.layout_chartindicator_params_rsi_setting,1));//RSI

		m_indicator_defaults.clear();
		// Copied into an ArrayList because Arrays.asList is a fixed-size view over the array;
		// later set calls must not write into ma_default.
		m_indicator_defaults.put("ma", new ArrayList(Arrays.asList(ma_default)));
		m_indicator_defaults.put("boll", new ArrayList(Arrays.asList(boll_default)));
		m_indicator_defaults.put("macd", new ArrayList(Arrays.asList(macd_default)));
		m_indicator_defaults.put("kdj", new ArrayList(Arrays.asList(kdj_default)));
		m_indicator_defaults.put("rsi", new ArrayList(Arrays.asList(rsi_default)));
	}

	/**
	 * Order matters: initControls finds the list and container, initPopup places the view in the
	 * dialog, getData loads params before bindControl builds the adapter that shows them.
	 */
	public Popup_ChartIndicator_Params_Setting(BaseFragment parent) {
		m_parent = parent;
		m_activity = ForexApplication.getInstance2().getCurrentActivity();
		m_popup = new PopupDialog(m_activity, R.style.DialogWithAnimFullScreen);
		FrameLayout fl = new FrameLayout(m_activity);
		View view = LayoutInflater.from(m_activity).inflate(getViewResId(), fl);
		initControls(view);
		initPopup(fl);
		getData();
		bindControl(view);
	}

	private void bindControl(View view) {
		mAdapter = new IndicatorAdapter();
		mIndicatorLv.setAdapter(mAdapter);
		mIndicatorLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
				// The footer added in initControls sits at position size(), so a click on it is
				// ignored.
				if (arg2 >= m_Indicator_Setting.size()) {
					return;
				}
				// The switch happens only if the focused field is valid. A rejected value has
				// already been reset with a toast, and the current indicator stays on screen.
				boolean bOk = verifyData();
				if (bOk) {
					saveCurrentSetting();
					showAndBindSetting(arg2);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void saveCurrentSetting() {
		// Writes each field's trimmed text into the descriptor's list in place, then stores the
		// whole list. A null slot keeps its stored value.
		ArrayList<String> params = m_indicatorInfo.params;
		int len = params.size();
		for (int i = 0; i < len ; ++i) {
			if (m_editTexts[i]!=null) {
				params.set(i, m_editTexts[i].getText().toString().trim());
			}
		}
		// Stored under, for example, "ma" + "param" = "maparam".
		PrefCache.getInstance().putStringList(m_indicatorInfo.saveKey + "param", params, "CHART_INDICATOR_PARAM");
	}

	private void showAndBindSetting(final int index) {
		mContainer.removeAllViews();
		m_indicatorInfo = m_Indicator_Setting.get(index);
		// Inflated without a parent and added with MATCH_PARENT so it fills the container.
		View v = LayoutInflater.from(m_activity).inflate(m_indicatorInfo.layoutId, null, false);
		mContainer.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ArrayList<String> params = m_indicatorInfo.params;
		int iLen = m_editIds.length;
		int len = params.size();
		for (int i = 0; i < len; ++i) {
			// Ids the layout lacks are skipped, so a slot keeps whatever field it held before.
			if (v.findViewById(m_editIds[i])!=null) {
				m_editTexts[i] = (EditText)v.findViewById(m_editIds[i]);
				m_editTexts[i].setText(params.get(i));
				m_editTexts[i].setOnFocusChangeListener(this);
				// The reset button is looked up and gets a new listener once per field found;
				// every pass sets the same button, so the last listener stays.
				m_reset_params = (Button)v.findViewById(R.id.reset_params);
				m_reset_params.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reset swaps in a clone of the defaults, so later edits leave the default
						// table unchanged. For macd the fields become 12, 26, 9; they are stored
						// only at the next save.
						ArrayList list = (ArrayList) m_indicator_defaults.get(m_indicatorInfo.saveKey).clone();
						m_indicatorInfo.params = list;
						int len = m_indicatorInfo.params.size();
						for (int i = 0; i < len ; ++i) {
							if (m_editTexts[i]!=null) {
								m_editTexts[i].setText(m_indicatorInfo.params.get(i));
							}
						}
					}
				});

			}
		}
		// Focusing the first field fires onFocusChange, which records m_old_value for it.
		m_editTexts[0].requestFocus();
	}


	private void showToastResetValue(int contentId, EditText view) {
		PromptToast.showResultMessage(ForexApplication.getInstance2().getString(contentId), false);
		view.setText(m_old_value);
	}

	/**
	 * Only the focused field is checked, since the other fields were checked when they lost focus.
	 * Returns true when no field has focus.
	 */
	private boolean verifyData() {
		int len = m_indicatorInfo.params.size();
		for (int i = 0; i < len; ++i) {
			if (m_editTexts[i]!=null && m_editTexts[i].isFocused()) {
				return verifyEditValue(m_editIds[i], m_editTexts[i]);
			}
		}
		return true;
	}

	public void getData() {
		for (IndicatorInfo info : m_Indicator_Setting) {
			// Default 1 means an indicator counts as on until the user turns it off.
			int iOpen = PrefCache.getInstance().getPrefInt(info.saveKey + "on", "CHART_INDICATOR_PARAM", 1);
			ArrayList<String> ints = PrefCache.getInstance().getStringList(info.saveKey + "param", "CHART_INDICATOR_PARAM");
			if (ints != null) {
				info.params = ints;
			} else {
				info.params = new ArrayList(m_indicator_defaults.get(info.saveKey));
			}
			info.indicator_on = iOpen;
		}
	}

	public int getEditViewInt(EditText view) {
		// Empty text gives 0, which the ranges in verifyEditValue reject except for MA.
		// Integer.parseInt throws NumberFormatException for text that is not an integer.
		return TextUtils.isEmpty(view.getText().toString()) ? 0 : Integer.parseInt(view.getText().toString());
	}

	/**
	 * Protected so a subclass can supply another main layout.
	 */
	protected int getViewResId() {
		return R.layout.layout_chartindicator_params_setting;
	}

	public void initControls(View view) {
		mIndicatorLv = (ListView) view.findViewById(R.id.lv_indicator_list);
		View v = LayoutInflater.from(m_activity).inflate(R.layout.layout_chartindicator_param_list_footer, null);
		// The footer adds one row past the indicators, which is why the item click handler checks
		// the position.
		mIndicatorLv.addFooterView(v);
		((ImageView) view.findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_popup.dismiss();
			}
		});

		mContainer = (RelativeLayout) view.findViewById(R.id.rlalayout_param_setting);
	}

	public void initPopup(FrameLayout fl) {
		m_popup.initWindow();
		FrameLayout.LayoutParams rl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		m_popup.setContent(fl, rl, 1);

		// Settings are saved automatically when the popup closes
		m_popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				try {
					verifyData();
					saveCurrentSetting();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus records the current text; losing focus validates it using the field's id
		// to pick the range.
		final int vId = v.getId();
		EditText view = (EditText) v;
		if (hasFocus) {
			m_old_value = view.getText().toString();
		} else {
			verifyEditValue(vId, view);
		}
	}

	/**
	 * Forwards a listener to PopupDialog's own dismiss hook, apart from the OnDismissListener set
	 * in initPopup that saves the settings.
	 */
	public void setOnDismissListener(PopupDialog.DismissListener listener) {
		if (m_popup != null) {
			m_popup.setDismissListener(listener);
		}
	}

	/**
	 * Must run before any interaction, because m_indicatorInfo is null until showAndBindSetting
	 * sets it. The adapter refresh then highlights row 0.
	 */
	public void show() {
		showAndBindSetting(0);
		mAdapter.notifyDataSetChanged();
		m_popup.show();
		PromptToast.showResultMessage(ForexApplication.getInstance2().getString(R.string.chart_indicator_params_autosave), true);
	}

	/**
	 * The range is chosen by saveKey and field id. == works here because saveKey values are the
	 * same interned literals. For example, macd param1 "4" fails 4 < 5, so warm1 is shown, the old
	 * text is restored and false is returned.
	 */
	public boolean verifyEditValue(int vId, EditText view) {
		int iValue = getEditViewInt(view);
		if (m_indicatorInfo.saveKey == "macd") {
			if (vId == R.id.txt_param1) {
				if (iValue == 0 || iValue < 5 || iValue > 40) {
					showToastResetValue(R.string.chart_indicator_params_macd_warm1, view);
					return false;
				}
			} else if (vId == R.id.txt_param2) {
				if (iValue == 0 || iValue < 10 || iValue > 100) {
					showToastResetValue(R.string.chart_indicator_params_macd_warm2, view);
					return false;
				}
			} else if (vId == R.id.txt_param3) {
				if (iValue == 0 || iValue < 2 || iValue > 40) {
					showToastResetValue(R.string.chart_indicator_params_macd_warm3, view);
					return false;
				}
			}
		}else if (m_indicatorInfo.saveKey == "kdj") {
			if (vId == R.id.txt_param1) {
				if (iValue == 0 || iValue < 1 || iValue > 100) {
					showToastResetValue(R.string.chart_indicator_params_kdj_warm1, view);
					return false;
				}
			} else if (vId == R.id.txt_param2) {
				if (iValue == 0 || iValue < 2 || iValue > 40) {
					showToastResetValue(R.string.chart_indicator_params_kdj_warm2, view);
					return false;
				}
			} else if (vId == R.id.txt_param3) {
				if (iValue == 0 || iValue < 2 || iValue > 40) {
					showToastResetValue(R.string.chart_indicator_params_kdj_warm3, view);
					return false;
				}
			}
		}else if (m_indicatorInfo.saveKey == "rsi") {
			// RSI applies the same 2 to 100 range to every field, whatever its id.
			if (iValue == 0 || iValue < 2 || iValue > 100) {
				showToastResetValue(R.string.chart_indicator_params_rsi_warm1, view);
				return false;
			}
		} else if (m_indicatorInfo.saveKey == "ma") {
			// A blank MA field is accepted; a filled one must be 1 to 250.
			String content = view.getText().toString().trim();
			if (!TextUtils.isEmpty(content)) {
				if  (iValue < 1 || iValue > 250){
					showToastResetValue(R.string.chart_indicator_params_ma_warm1, view);
					return false;
				}
			}
		} else if (m_indicatorInfo.saveKey == "boll") {
			if (vId == R.id.txt_param1) {
				// BOLL has no blank case, so empty text reads as 0 and fails the 5 minimum.
				if (iValue < 5 || iValue > 300) {
					showToastResetValue(R.string.chart_indicator_params_boll_warm1, view);
					return false;
				}
			} else if (vId == R.id.txt_param2) {
				if (iValue < 1 || iValue > 10) {
					showToastResetValue(R.string.chart_indicator_params_boll_warm2, view);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Index order matches m_editTexts and the params list, so id i edits params[i].
	 */
	public static final int[] m_editIds = new int[] { R.id.txt_param1, R.id.txt_param2, R.id.txt_param3,R.id.txt_param4,R.id.txt_param5,R.id.txt_param6,R.id.txt_param7};


	public class IndicatorAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return m_Indicator_Setting.size();
		}

		@Override
		public IndicatorInfo getItem(int position) {
			return m_Indicator_Setting.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are told apart only by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {
			final IndicatorInfo indicatorInfo = getItem(position);

			// A new row is inflated on every call without using convertView, so listeners and
			// state are bound fresh each time.
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_chartindicator_param_listitem, parent, false);
			// The row of the indicator being edited gets the grey background; this reads
			// m_indicatorInfo, so it must be set first.
			if (indicatorInfo.saveKey.equals(m_indicatorInfo.saveKey)) {
				v.setBackgroundColor(Color.parseColor("#F5F5F5"));
			} else {
				v.setBackgroundColor(Color.parseColor("#FFFFFF"));
			}
			TextView indicatorNameTv = (TextView) v.findViewById(R.id.txt_indicator_name);
			final ImageView indicatorOnOffTv = (ImageView) v.findViewById(R.id.img_openindicator);
			if (indicatorInfo != null) {

				indicatorNameTv.setText(indicatorInfo.name);
				if (indicatorInfo.indicator_on == 1) {
					openIndicator(indicatorOnOffTv);
				} else {
					closeIndicator(indicatorOnOffTv);
				}
			}
			// The image's tag holds the on/off state ("1" or "0") set by openIndicator and
			// closeIndicator. A tap flips it, updates the descriptor and stores the new state at
			// once.
			indicatorOnOffTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Object tag = v.getTag();
					ImageView iview = (ImageView) v;
					if (tag != null) {
						if ("1".equals(tag)) {
							closeIndicator(iview);
							indicatorInfo.indicator_on = 0;
							PrefCache.getInstance().putPref(indicatorInfo.saveKey + "on", "0", "CHART_INDICATOR_PARAM");
						} else {
							openIndicator(iview);
							indicatorInfo.indicator_on = 1;
							PrefCache.getInstance().putPref(indicatorInfo.saveKey + "on", "1", "CHART_INDICATOR_PARAM");
						}
					}
				}
			});
			return v;
		}

		/**
		 * Image and tag are changed together so the click handler can read the state back from the
		 * tag.
		 */
		public void closeIndicator(ImageView indicatorOnOffTv) {
			indicatorOnOffTv.setImageResource(R.drawable.check_box_close);
			indicatorOnOffTv.setTag("0");
		}

		public void openIndicator(ImageView indicatorOnOffTv) {
			indicatorOnOffTv.setImageResource(R.drawable.check_box_open);
			indicatorOnOffTv.setTag("1");
		}
	}

}
