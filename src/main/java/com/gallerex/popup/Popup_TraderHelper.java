/*
 * Builds a full-screen quick-settings dialog for trading: default order quantity, preferred quick
 * order price type (rival, queue or last), and account-level position and moving stop-loss values.
 * show() loads the saved quantity and price type from account preferences before displaying it,
 * while the stop values come from the account looked up once in initView. Leaving either stop
 * field, and any dismissal, pushes changed stop values to the order manager. Dismissal also writes
 * the quantity and price type back and then notifies the configuration listener. Two nested input
 * filters limit the moving-stop field to the range 0–100 with at most two decimals.
 */
package com.gallerex.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallerex.app.BaseActivity;
import com.gallerex.callback.ConfigurationListener;
import com.gallerex.common.AppSettings;
import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class Popup_TraderHelper implements View.OnClickListener, View.OnFocusChangeListener {
	static final String TAG = Popup_TraderHelper.class.getSimpleName();
	/** 整仓止损的位置 **/
	static final String KEY_SET_POSTIION_STOP = "PositionCutLoss";
	/** 移动止损的位置 **/
	static final String KEY_SET_MOVE_STOP = "PositionLFT";

	private Context m_context;
	private PopupDialog m_popup;
	private View m_view;
	private ConfigurationListener m_ConfigurationListner;
	private RelativeLayout rlayout_rival, rlayout_queue, rlayout_last;
	private ImageView configuration_select_rival, configuration_select_queue, configuration_select_last;
	/**
	 * Chosen price type, set by show() from preferences and by the three row clicks, and persisted
	 * only by saveData().
	 */
	private OrderInfo.ExtraOrderType m_extra;

	private ImageView mImgBuyingpowerMsg;
	private ImageView mImgStopflyMsg;
	private ImageView mImgDaytrademodeMsg;

	private TextView tv_available_cash;
	private TextView tv_stopserverloc;
	private TextView mTvOneDayStop;
	private EditText et_defaultnum;
	private TextView tv_buyingpower;
	private TextView tv_daytradermode;
	private TextView tv_tradertodaymode;
	private LinearLayout settings_trade_mode_underline;
	private boolean m_bTraderMode;
	private EditText mEtPositionStop;
	private EditText mEtMoveStop;
	/**
	 * Last moving-stop value read from or sent to the account, kept as a fraction (0.5 for 50%),
	 * so unchanged values are not sent again.
	 */
	private double mMoveStopValue;
	/**
	 * Last position-stop value read from or sent to the account, used the same way to skip
	 * resending.
	 */
	private double mPositionStopValue;

	public Popup_TraderHelper(Context context) {
		m_context = context;
		m_bTraderMode = (ConnectManager.TradeMode.getTradeMode() == ConnectManager.TradeMode.TraderMode);

		m_popup = new PopupDialog(m_context, android.R.style.Theme_Translucent_NoTitleBar);
		m_popup.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Runs on every dismissal, whether from the back arrow or the back key, so all
				// settings are committed on close.
				saveData();
			}

		});

		final FrameLayout root = new FrameLayout(m_context);
		// Inflating with root as the parent attaches the layout to root and returns root itself.
		m_view = LayoutInflater.from(m_context).inflate(R.layout.trader_quick_settings, root);
		m_popup.setContent(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT), Gravity.CENTER);
		initView(m_view);
	}

	private void initView(View v) {
		TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
		tv_title.setText(R.string.trader_helper_setting);

		if (tv_title.getParent() != null && tv_title.getParent() instanceof RelativeLayout) {
			((RelativeLayout) tv_title.getParent()).setBackgroundResource(R.color.live_account_backgroud);
		}

		View iv_left = v.findViewById(R.id.iv_back);
		iv_left.setOnClickListener(this);

		ImageView iv_right = (ImageView) v.findViewById(R.id.iv_right);
		iv_right.setVisibility(View.INVISIBLE);

		tv_buyingpower = (TextView) v.findViewById(R.id.tv_buyingpower);
		settings_trade_mode_underline = (LinearLayout) v.findViewById(R.id.settings_trade_mode_underline);

		tv_available_cash = (TextView) v.findViewById(R.id.tv_available_cash);
		tv_stopserverloc = (TextView) v.findViewById(R.id.tv_stopserverloc);

		tv_daytradermode = (TextView) v.findViewById(R.id.tv_daytradermode);
		tv_tradertodaymode = (TextView) v.findViewById(R.id.tv_tradertodaymode);

		et_defaultnum = (EditText) v.findViewById(R.id.et_defaultnum);
		// 任意价格
		configuration_select_rival = (ImageView) v.findViewById(R.id.configuration_select_rival);
		rlayout_rival = (RelativeLayout) v.findViewById(R.id.rlayout_rival);
		// 排队价格
		configuration_select_queue = (ImageView) v.findViewById(R.id.configuration_select_queue);
		rlayout_queue = (RelativeLayout) v.findViewById(R.id.rlayout_queue);
		// 最新价格
		configuration_select_last = (ImageView) v.findViewById(R.id.configuration_select_last);
		rlayout_last = (RelativeLayout) v.findViewById(R.id.rlayout_last);
		// 点击提示
		mImgBuyingpowerMsg = (ImageView) v.findViewById(R.id.img_buyingpower_msg);
		// 平仓止盈止损提示
		mImgStopflyMsg = (ImageView) v.findViewById(R.id.img_stopfly_msg);
		// 快速平仓按钮
		mImgDaytrademodeMsg = (ImageView) v.findViewById(R.id.img_daytrademode_msg);
		// 整仓止损
		mEtPositionStop = (EditText) v.findViewById(R.id.et_position_stop);
		// 浮动止损
		mEtMoveStop = (EditText) v.findViewById(R.id.et_move_stop);
		// 日内止损
		mTvOneDayStop = (TextView) v.findViewById(R.id.tv_one_day_stop);

		mImgBuyingpowerMsg.setOnClickListener(this);
		mImgDaytrademodeMsg.setOnClickListener(this);
		mImgStopflyMsg.setOnClickListener(this);

		AppSettings.Market m = AppSettings.Market.FC;
		MarketQuotes q = MarketQuotes.getInstance(m.name());
		// If no account is found, both stop fields stay empty and the stored stop values stay 0,
		// so any value later entered counts as a change and is sent.
		Account account = ForexApplication.getInstance2().getDataManager().getOrderManager().getAccountOf(q);
		if (account != null) {
			// Groups thousands and drops the fraction: 12345.67 formats as "12,346".
			DecimalFormat df = new DecimalFormat(",##0");
			tv_available_cash.setText(df.format(account.getAvailableCash()));
			tv_stopserverloc.setText(df.format(account.tradeStopValue));

			mTvOneDayStop.setText(df.format(account.accCutLoss));
			mEtPositionStop.setText(String.valueOf(account.posCutLoss));
			// posLft is kept as a fraction and shown as a percent: 0.5 shows as "50.0".
			mEtMoveStop.setText(String.valueOf(account.posLft * 100));
			mMoveStopValue = account.posLft;
			mPositionStopValue = account.posCutLoss;
		}

		rlayout_rival.setOnClickListener(this);
		rlayout_last.setOnClickListener(this);
		rlayout_queue.setOnClickListener(this);

		mEtMoveStop.setOnFocusChangeListener(this);
		mEtPositionStop.setOnFocusChangeListener(this);
		// Only the moving-stop field is filtered: the range check runs first, then the two-decimal
		// limit.
		mEtMoveStop.setFilters(new InputFilter[] { new InputRangeFilter(0, 100),
			new MoneyValueFilter() });
	}

	/**
	 * select the config option
	 * 
	 * @param pos
	 *            bit mask: 1 queue, 2 last, 4 rival
	 */
	private void select(int pos) {
		// Each caller passes a single bit, so exactly one checkmark shows; select(4) shows rival
		// only.
		configuration_select_queue.setVisibility((pos & 1) == 1 ? View.VISIBLE : View.INVISIBLE);
		configuration_select_last.setVisibility((pos & 2) == 2 ? View.VISIBLE : View.INVISIBLE);
		configuration_select_rival.setVisibility((pos & 4) == 4 ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 设置浮动止损
	 */
	private void setMoveStop() {
		String var = mEtMoveStop.getText().toString().trim();
		if (!TextUtils.isEmpty(var)) {
			// The field holds a percent, so "50" becomes 0.5 to match how posLft is stored.
			double value = Double.valueOf(var) * 0.01;
			// Sending only on change means focus loss followed by dismissal does not send the same
			// value twice.
			if (mMoveStopValue != value) {
				mMoveStopValue = value;
				DataManager.getInstance().getOrderManager().setAccountProperty(KEY_SET_MOVE_STOP, value);
			}
		}
	}

	/**
	 * 设置整仓止损
	 */
	private void setPositionStop() {
		String var = mEtPositionStop.getText().toString().trim();
		if (!TextUtils.isEmpty(var)) {
			// Unlike the moving stop, this value is sent as typed, with no scaling.
			double value = Double.valueOf(var);
			if (mPositionStopValue != value) {
				mPositionStopValue = value;
				DataManager.getInstance().getOrderManager().setAccountProperty(KEY_SET_POSTIION_STOP, value);
			}
		}
	}

	private void showTip(String title, String msg) {
		// Uses the app's current activity to show a message with a single OK button.
		ArrayList<BaseActivity.DialogButton> btns = new ArrayList<BaseActivity.DialogButton>();
		btns.add(new BaseActivity.DialogButton(R.string.sys_ok, "0", null));
		ForexApplication.getInstance().getCurrentActivity().showMessage(title, msg,
			btns);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Row taps update the checkmark and m_extra at once, but the choice is persisted only when
		// the dialog closes.
		if (id == R.id.rlayout_rival) {
			select(4);
			m_extra = OrderInfo.ExtraOrderType.Rival;
		} else if (id == R.id.rlayout_queue) {
			select(1);
			m_extra = OrderInfo.ExtraOrderType.Queue;
		} else if (id == R.id.rlayout_last) {
			select(2);
			m_extra = OrderInfo.ExtraOrderType.Last;
		} else if (id == R.id.iv_back) {
			// Dismissing triggers saveData() through the dismiss listener.
			m_popup.dismiss();
		} else if (id == R.id.img_buyingpower_msg) {
			showTip(m_context.getString(R.string.trader_tip),
				m_context.getString(R.string.trader_buyingpower_msg));
		} else if (id == R.id.img_daytrademode_msg) {
			showTip(m_context.getString(R.string.trader_tip),
				m_context.getString(R.string.trader_daytrademode_msg));
		} else if (id == R.id.img_stopfly_msg) {
			showTip(m_context.getString(R.string.trader_tip), m_context.getString(R.string.trader_stopfly_msg));
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Values are committed when a field loses focus; a field still focused at close is
		// committed by saveData() instead.
		if (view.getId() == R.id.et_move_stop && !hasFocus) {
			setMoveStop();
		} else if (view.getId() == R.id.et_position_stop && !hasFocus) {
			setPositionStop();
		}
	}

	public void saveData() {
		String number = et_defaultnum.getText().toString().trim();
		// The quantity is saved only if it parses as a positive long, so "0", "-3" or "abc" leave
		// the stored value unchanged; the same number is stored for both the FC and FI keys.
		if (!TextUtils.isEmpty(number)) {
			try {
				long num = Long.parseLong(number);
				if (num > 0) {
					PrefCache.getInstance().putAccountPref(
						ConnectManager.TradeMode.getTradeMode().getTradeModeKey(
							"KEY_ORDER_FC_DEFAULT_QUANTITY"), number);
					PrefCache.getInstance().putAccountPref(
						ConnectManager.TradeMode.getTradeMode().getTradeModeKey(
							"KEY_ORDER_FI_DEFAULT_QUANTITY"), number);
				}

			} catch (Exception e) {

			}
		}

		// save extra
		PrefCache.getInstance().putAccountPref(
			ConnectManager.TradeMode.getTradeMode().getTradeModeKey(
				"KEY_ORDER_QUICK_FUTURE_DEFAULT_PRICE"), String.valueOf(m_extra.getValue()));

		// save stop prices
		setPositionStop();
		setMoveStop();

		// inform others
		if (m_ConfigurationListner != null) {
			// Listeners are told only after every preference and account write above.
			m_ConfigurationListner.onConfigurationChanged();
		}
	}

	/**
	 * set the configuration change listener
	 * 
	 * @param mConfigurationListner
	 *            the configuration change listener
	 */
	public void setConfigurationListner(ConfigurationListener mConfigurationListner) {
		this.m_ConfigurationListner = mConfigurationListner;
	}

	public boolean show() {
		String default_number = PrefCache.getInstance().getAccountPref(
			ConnectManager.TradeMode.getTradeMode().getTradeModeKey("KEY_ORDER_FC_DEFAULT_QUANTITY"));

		if (TextUtils.isEmpty(default_number)) {
			// With nothing saved yet, the field starts at 10.
			default_number = "10";
		}

		et_defaultnum.setText(default_number);
		// Puts the cursor after the existing text.
		et_defaultnum.setSelection(default_number.length());
		et_defaultnum.clearFocus();
		// Set up extra number choice according to the configurations of the previous time
		String extra =
			PrefCache.getInstance().getAccountPref(
				ConnectManager.TradeMode.getTradeMode().getTradeModeKey(
					"KEY_ORDER_QUICK_FUTURE_DEFAULT_PRICE"));

		m_extra = OrderInfo.ExtraOrderType.getOrderTypeExtra(extra);
		if (m_extra == OrderInfo.ExtraOrderType.Queue) {
			select(1);
		} else if (m_extra == OrderInfo.ExtraOrderType.Last) {
			select(2);
		} else {
			select(4);
		}

		m_popup.show();
		Window win = m_popup.getWindow();
		// The dialog's window exists once show() has run, so the keyboard is suppressed only after
		// showing.
		win.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Always returns true.
		return true;
	}

	/**
	 * 浮动 权限过滤输入类型
	 **/
	public static class MoneyValueFilter extends DigitsKeyListener {
		private int digits = 2;

		public MoneyValueFilter() {
			super(false, true);
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// A non-null result means the base listener stripped characters, so the checks below
			// run on its output.
			CharSequence out = super.filter(source, start, end, dest, dstart, dend);

			// if changed, replace the source
			if (out != null) {
				source = out;
				start = 0;
				end = out.length();
			}

			int len = end - start;

			// if deleting, source is empty
			// and deleting can't break anything
			if (len == 0) {
				// An empty insert is a deletion, which cannot add decimals.
				return source;
			}

			int dlen = dest.length();

			// Find the position of the decimal .
			for (int i = 0; i < dstart; i++) {
				// The dot sits before the insertion point, so the new decimal count is existing
				// decimals plus inserted length: "12.3" plus "4" gives 2 and is kept, while
				// "12.34" plus "5" gives 3 and is rejected.
				if (dest.charAt(i) == '.') {
					// being here means, that a number has
					// been inserted after the dot
					// check if the amount of digits is right
					return (dlen - (i + 1) + len > digits) ?
						"" :
						new SpannableStringBuilder(source, start, end);
				}
			}

			for (int i = start; i < end; ++i) {
				// A dot is being inserted; the decimals after it are the dest characters after
				// dend plus the inserted characters after the dot, e.g. "." typed after the 1 in
				// "1234" would leave 3 and is rejected.
				if (source.charAt(i) == '.') {
					// being here means, dot has been inserted
					// check if the amount of digits is right
					if ((dlen - dend) + (end - (i + 1)) > digits)
						return "";
					else
						break;
				}
			}

			// if the dot is after the inserted part,
			// nothing can break
			return new SpannableStringBuilder(source, start, end);
		}

		/**
		 * Sets the number of digits past the decimal point
		 */
		public void setDigits(int d) {
			// Changes the cap from its default of 2 decimals.
			digits = d;
		}
	}

	/**
	 * <p>
	 * 输入范围判断,开放数字判断范围
	 * </p>
	 * <li>仅支持浮点类型 double</li>
	 * <li>按照包含小数来设计
	 */
	public static class InputRangeFilter implements InputFilter {
		/**
		 * Range bounds are inclusive on both ends.
		 */
		private double minValue;
		private double maxValue;

		/**
		 * Constructor
		 * 
		 * @param minValue
		 *            min value
		 * @param maxValue
		 *            max value
		 */
		public InputRangeFilter(double minValue, double maxValue) {
			this.minValue = minValue;
			this.maxValue = maxValue;
		}

		/**
		 * 判断是否在范围内
		 */
		private boolean isInRange(double min, double max, double input) {
			return input >= min && input <= max;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			try {
				String destString = dest.toString();
				CharSequence out = "";
				// Removes the range being replaced so the candidate text is built from what
				// actually remains.
				destString = destString.substring(0, dstart) + destString.substring(dend, destString.length());
				// Candidate text is the remaining dest with the whole source inserted at dstart:
				// "10" plus "5" gives 105, which is outside 0–100 and is rejected.
				double input =
					Double.parseDouble(destString.substring(0, dstart)
						+ source.toString()
						+ destString.substring(dstart, destString.length()));

				if (isInRange(minValue, maxValue, input)) {
					// Null accepts the input unchanged; "" rejects it.
					out = null;
				}
				return out;
			} catch (NumberFormatException nfe) {
			}
			// Unparseable text is rejected; for a deletion to empty the source is already empty,
			// so returning "" still lets the deletion through.
			return "";
		}
	}

}
