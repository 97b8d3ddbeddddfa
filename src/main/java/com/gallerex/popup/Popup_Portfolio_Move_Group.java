/*
 * Shows a bottom panel where the user ticks one or more symbol groups to move symbols into, and
 * can create new groups on the spot while the list holds fewer than ten rows. Each row keeps its
 * group and its checked state in view tags. getSelectedGroups reads these back both to enable the
 * confirm button and to build the list handed to onMoveSymbol. Groups created while the popup is
 * open are appended as rows, saved through the FavoriteSymbolManager and gathered in
 * m_CreateGroups, which the dismiss listener reports through onCreateGroup. show() displays the
 * dialog and slides the panel up over a fading background.
 */
package com.gallerex.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.quote.FavoriteSymbolManager;
import com.gallerex.core.manager.data.quote.FavoriteSymbolManager.SymbolGroup;
import com.gallerex.core.manager.resource.ResourceCache;
import com.gallerex.util.PromptToast;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup dialog for moving symbols into groups
 *
 */
public class Popup_Portfolio_Move_Group {

	private PopupDialog	                    m_popup;
	private Popup_Move_Group_Callback	    m_Callback;
	private Context m_Context;

	private LinearLayout	                 m_vRoot;
	private LinearLayout	                 m_vContent;
	private View	                         m_vBg;
	private TextView	                     m_tvCreateTitle;
	private ImageView	                     m_imgCreateIcon;
	private ScrollView	                     m_scrollview;
	private float	                         m_fContentHeight;

	/**
	 * Row views in display order, covering both the rows built from pList and those added after
	 * creating a group; getSelectedGroups walks this list.
	 */
	private List<View>                       m_groupList;
	/**
	 * Row count at which creating is blocked, compared against the content layout's child count.
	 */
	private int m_nGroupLimit;
	private View m_btnConfirm;

	/**
	 * Groups created while this popup is open, handed to onCreateGroup on dismissal.
	 */
	private ArrayList<SymbolGroup>	m_CreateGroups;

	public Popup_Portfolio_Move_Group(Context context, List<SymbolGroup> pList) {

		m_Context = context;
		m_nGroupLimit = 10;
		m_CreateGroups = new ArrayList<SymbolGroup>();

		FrameLayout oPanel = new FrameLayout(context);
		LayoutInflater oInflater = LayoutInflater.from(context);
		View oView = oInflater.inflate(R.layout.popup_portfolio_move_group, oPanel);

		if (pList == null) {
			pList = new ArrayList<SymbolGroup>();
		}
		float item_h = CommonUtils.dpToPx(50);
		float div = CommonUtils.dpToPx(1);
		// Slide distance for the panel. With 4 groups it is 6 × 50 dp + 5 × 1 dp = 305 dp in
		// pixels. It is fixed here and does not grow when groups are created later.
		m_fContentHeight = item_h * (pList.size() + 2) + div * (pList.size() + 1);
		m_vRoot = (LinearLayout) oView.findViewById(R.id.popup_move_group_panel_root);
		m_vContent = (LinearLayout) oView.findViewById(R.id.popup_move_group_contain);
		m_vBg = oView.findViewById(R.id.popup_move_group_bg);
		m_tvCreateTitle = (TextView) oView.findViewById(R.id.popup_move_group_create_tv_add);
		m_imgCreateIcon = (ImageView) oView.findViewById(R.id.popup_move_group_create_img_add);
		m_scrollview = (ScrollView) oView.findViewById(R.id.scrollview);
		// After each layout pass, caps the scroll view at the screen height minus 255 dp so that a
		// long list still fits. The listener stays registered, so the cap is checked again on
		// every layout.
		m_scrollview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int h = m_scrollview.getHeight();
				float max_h = ForexApplication.getInstance2().getScreenHeight() - CommonUtils.dpToPx(255);
				if (h > max_h) {
					ViewGroup.LayoutParams lp = m_scrollview.getLayoutParams();
					lp.height = (int) max_h;
					m_scrollview.setLayoutParams(lp);
				}
			}
		});
		View vCreate = oView.findViewById(R.id.popup_move_group_panel_create);
		vCreate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps at or above the limit do nothing; reloadCreateView shows the limit message
				// in that state.
				if (m_vContent.getChildCount() < m_nGroupLimit) {
					Popup_Portfolio_Create_Group creator = new Popup_Portfolio_Create_Group(m_Context);
					creator.setCallback(new Popup_Portfolio_Create_Group.Popup_Create_Group_Callback() {
						@Override
						public void onEditGroupName(boolean success, String name) {
							if (success) {
								// The create popup reports only success and a name, so the new
								// group is looked up by name in the current market's favourites
								// manager. A failed lookup shows a failure toast and adds nothing.
								FavoriteSymbolManager oManager = DataManager.getInstance().getQuoteManager().getCurrentMarketQuotes();
								SymbolGroup group = oManager.getGroupByName(name);
								if (group == null) {
									PromptToast.showResultMessage(R.string.portfolio_group_create_failed, false);
								} else {
									m_CreateGroups.add(group);
									// The new row goes at the end of both the content layout and
									// m_groupList and starts unchecked, so the confirm button's
									// state does not change.
									m_groupList.add(createItem(m_vContent, LayoutInflater.from(m_Context), group));
									// Refreshed after the row is added, so reaching the limit
									// disables the create row at once.
									reloadCreateView();
									ArrayList<SymbolGroup> list = new ArrayList<SymbolGroup>();
									list.add(group);
									// Only the newly created group is passed to addGroups.
									oManager.addGroups(list);
								}
							}
						}
					});
					creator.show("");
				}
			}
		});
		View vCancel = oView.findViewById(R.id.popup_move_group_tv_cancel);
		vCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_popup.dismiss();
			}
		});
		m_btnConfirm = oView.findViewById(R.id.popup_move_group_tv_confirm);
		m_btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm is enabled only while at least one row is checked, so the list passed on
				// here is non-empty.
				List<String> list = getSelectedGroups();
				if (m_Callback != null) {
					m_Callback.onMoveSymbol(list);
				}
				// Dismissing also fires the dismiss listener, so onCreateGroup follows
				// onMoveSymbol.
				m_popup.dismiss();
			}
		});
		// Confirm starts half-transparent and disabled because no row is checked yet.
		m_btnConfirm.setAlpha(0.5f);
		m_btnConfirm.setEnabled(false);
		m_groupList = new ArrayList<View>();
		for (final SymbolGroup group : pList) {
			m_groupList.add(createItem(m_vContent, oInflater, group));
		}
		m_popup = new PopupDialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		m_popup.initWindow();
		m_popup.setContent(oPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), 16);
		// Fires on confirm, cancel or any other dismissal and passes the groups created meanwhile,
		// which may be an empty list.
		m_popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (m_Callback != null) {
					m_Callback.onCreateGroup(m_CreateGroups);
				}
			}
		});
		// Sets the create row's starting state; for example, it is already disabled if ten or more
		// groups were passed in.
		reloadCreateView();
	}

	/**
	 * Runs two animations of d milliseconds together. The background fades in where it is, and the
	 * panel fades in while rising from m_fContentHeight below its final position. The 1-to-1 scale
	 * steps leave size unchanged.
	 */
	private void animation(int d) {

		// bg
		AnimationSet as0 = new AnimationSet(true);
		ScaleAnimation sa0 = new ScaleAnimation(1f, 1f, 1f, 1f);
		sa0.setDuration(d);
		as0.addAnimation(sa0);
		AlphaAnimation aa0 = new AlphaAnimation(0f, 1f);
		aa0.setDuration(d);
		as0.addAnimation(aa0);
		TranslateAnimation ta0 = new TranslateAnimation(0f, 0f, 0f, 0f);
		ta0.setDuration(d);
		as0.addAnimation(ta0);
		m_vBg.startAnimation(as0);
	
		// panel
		AnimationSet as1 = new AnimationSet(true);
		ScaleAnimation sa1 = new ScaleAnimation(1f, 1f, 1f, 1f);
		sa1.setDuration(d);
		as1.addAnimation(sa1);
		AlphaAnimation aa1 = new AlphaAnimation(0f, 1f);
		aa1.setDuration(d);
		as1.addAnimation(aa1);
		TranslateAnimation ta1 = new TranslateAnimation(0f, 0f, m_fContentHeight, 0f);
		ta1.setDuration(d);
		as1.addAnimation(ta1);
		m_vRoot.startAnimation(as1);
	}

	private View createItem(LinearLayout pPanel, LayoutInflater pInflater, final SymbolGroup pGroup) {

		View oView = pInflater.inflate(R.layout.popup_portfolio_move_group_item, null);
		oView.setBackgroundDrawable(CommonUtils.createStateDrawable(new ColorDrawable(0), new ColorDrawable(Color.parseColor("#E5E5E5")), new ColorDrawable(
				Color.parseColor("#E5E5E5"))));
		pPanel.addView(oView);

		TextView vTitle = (TextView) oView.findViewById(R.id.popup_move_group_item_tv_title);
		vTitle.setText(pGroup.getKey());
		ImageView vSelect = (ImageView) oView.findViewById(R.id.iv_select);
		final ImageView fSelect = vSelect;
		final View fView = oView;
		// The row carries its group and a Boolean checked flag as tags, and getSelectedGroups
		// reads both keys from every row.
		oView.setTag(R.integer.tag_data, pGroup);
		oView.setTag(R.integer.tag_state, false);
		// Only the check icon toggles the row. The toggle flips the tag, swaps the icon and then
		// re-evaluates the confirm button from all rows.
		vSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean b = (boolean) fView.getTag(R.integer.tag_state);
				b = !b;
				fView.setTag(R.integer.tag_state, b);
				if (b) {
					fSelect.setImageResource(R.drawable.icon_cir_select_symbol_portfolio);
				} else {
					fSelect.setImageResource(R.drawable.selector_portfolio_edit_group_check);
				}

				List<String> list = getSelectedGroups();
				if (list.size() > 0) {
					m_btnConfirm.setAlpha(1f);
					m_btnConfirm.setEnabled(true);
				} else {
					m_btnConfirm.setAlpha(0.5f);
					m_btnConfirm.setEnabled(false);
				}
			}
		});

		return oView;
	}

	/**
	 * Collects the keys of checked rows in display order. For example, rows A, B and C with A and
	 * C ticked give [A, C]. A checked row whose group tag is null is skipped.
	 */
	private List<String> getSelectedGroups() {
		List<String> list = new ArrayList<String>();
		if (m_groupList != null) {
			for (View v : m_groupList) {
				boolean b = (boolean) v.getTag(R.integer.tag_state);
				if (b) {
					SymbolGroup g = (SymbolGroup) v.getTag(R.integer.tag_data);
					if (g != null) {
						list.add(g.getKey());
					}
				}
			}
		}
		return list;
	}

	/**
	 * Switches the create row between its enabled look and the grey limit message, using the same
	 * child-count test as the create click.
	 */
	private void reloadCreateView() {
		if (m_vContent.getChildCount() >= m_nGroupLimit) {
			m_tvCreateTitle.setTextColor(ResourceCache.getColor(BaseApplication.getInstance(), "sys_grey"));
			m_tvCreateTitle.setText(R.string.multiple_portfolio_edit_group_limit);
			m_imgCreateIcon.setImageResource(R.drawable.ic_group_add_disable);
			m_imgCreateIcon.setEnabled(false);
		} else {
			m_tvCreateTitle.setTextColor(Color.parseColor("#000000"));
			m_tvCreateTitle.setText(R.string.multiple_portfolio_edit_group_create);
			m_imgCreateIcon.setImageResource(R.drawable.ic_group_add_enable);
			m_imgCreateIcon.setEnabled(true);
		}
	}

	public void setCallback(Popup_Move_Group_Callback pCallback) {

		m_Callback = pCallback;
	}

	public void show() {

		m_popup.show();
		animation(300);
	}

	public interface Popup_Move_Group_Callback {

		/**
		 * Called on confirm with the names of the selected groups.
		 * 
		 * @param list
		 */
		public void onMoveSymbol(List<String> list);

		/**
		 * Called on dismissal with the groups created while the popup was open.
		 */
		public void onCreateGroup(List<SymbolGroup> list);
	}

}
