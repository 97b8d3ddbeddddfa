/*
 * Shows the user's trade accounts as a stack of rows, each of which can slide left to uncover a
 * delete button, with a pencil icon for renaming. refreshView pulls the accounts from
 * ScTraderManager, inflates one row per account through createItem and lays the rows out in
 * reloadView. The touch handlers keep at most one uncovered row in m_vSelectView, and a press on
 * the root or on a row body slides it back. Unbinding and renaming are sent to the order manager,
 * whose results arrive through the event bus only between onResume and onPause.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.account.TraderInfo;
import com.gallerex.core.manager.data.order.ScTraderManager;
import com.gallerex.core.manager.data.order.TradeCenter;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Portfolio_Create_Group;
import com.gallerex.util.OrderHelper;
import com.gallerex.util.PromptToast;
import com.gallerex.views.LockableScrollview;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Manage_Trader_Account extends BaseFragment {
	/**
	 * Children are placed only by their top margins, and reloadView sets its height to fit every
	 * row.
	 */
	private RelativeLayout m_panelGroup;	
	private int m_nRowWidth;
	private int m_nRowHeight;
	/**
	 * Vertical distance between row tops: the row height plus a 1dp divider.
	 */
	private int m_nItemHeight;
	/**
	 * How far a row shifts left to uncover its delete button.
	 */
	private int m_nDeleteWidth;
	/**
	 * Outer row whose delete button is uncovered, or null when none is.
	 */
	private View m_vSelectView;
	/**
	 * Same order and length as tradeAccountList, so index i decides where row i sits.
	 */
	private List<View> m_arrDragViews;
	private List<TraderInfo> tradeAccountList;
	private LockableScrollview m_scrollview;
	
	// Slides back the first row whose delete button is currently shown
	private OnTouchListener m_CloseListener = new OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				for(View vRow : m_arrDragViews){
					View viewItem = vRow.findViewById(R.id.edit_trader_account_item_row);
					View deleteIcon = viewItem.findViewById(R.id.iv_delete);
					boolean show = (Boolean) deleteIcon.getTag();
					// Resetting the margin to 0 and animating from -m_nDeleteWidth slides the row
					// back to rest; returning true consumes the press so it does not also fire a
					// control in the row.
					if (show) {
						deleteIcon.setTag(false);
						viewItem.findViewById(R.id.iv_delete).setEnabled(true);
						viewItem.findViewById(R.id.iv_edit).setEnabled(true);
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(m_nRowWidth, m_nRowHeight);
						lp.setMargins(0, 0, 0, 0);
						viewItem.setLayoutParams(lp);							
						m_vSelectView = null;
						
						TranslateAnimation translateAnimation = new TranslateAnimation(0 - m_nDeleteWidth, 0, 0, 0);
						translateAnimation.setDuration(300);
						viewItem.startAnimation(translateAnimation);
						return true;
					}
				}
			}
			return false;
		}
	};
	
	/**
	 * Asks the network manager to display this screen, passing data along.
	 */
	public static void show(Bundle data){
		ForexApplication.getInstance2().getNetworkManager().showView(70028, data, false);
	}
	
	/**
	 * Needs m_panelGroup, so it only works after onViewCreated. Both lists and the panel are
	 * cleared first so rows match the accounts one to one, and every row is newly inflated in its
	 * closed state.
	 */
	private void refreshView(){
		m_arrDragViews.clear();
		m_panelGroup.removeAllViews();
		tradeAccountList.clear();
		tradeAccountList.addAll(ScTraderManager.getAccounts());
		for (TraderInfo account : tradeAccountList) {
			View viewItem = createItem(account);
			m_arrDragViews.add(viewItem);
			m_panelGroup.addView(viewItem);		
		}
		reloadView();
	}
	
	/**
	 * Example: with a 50dp row and a 1dp divider, row i = 2 sits 102dp down, and three rows give
	 * the panel a height of 153dp.
	 */
	private void reloadView(){
		for (int i = 0; i < m_arrDragViews.size(); ++i) {
			View viewItem = m_arrDragViews.get(i);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(m_nRowWidth, m_nItemHeight);
			lp.setMargins(0, m_nItemHeight * i, 0, 0);
			viewItem.setLayoutParams(lp);
		}
		LayoutParams lp = m_panelGroup.getLayoutParams();
		lp.width = m_nRowWidth;
		lp.height = m_nItemHeight * m_arrDragViews.size();
		m_panelGroup.setLayoutParams(lp);
	}
	
	/**
	 * The outer view is tagged with the account so findRowByTag can find it again, and the
	 * iv_delete tag starts as false, meaning closed.
	 */
	private View createItem(final TraderInfo pData){
		View viewItem = LayoutInflater.from(getContext()).inflate(R.layout.manage_account_item, null);
		View deleteIcon = viewItem.findViewById(R.id.iv_delete);
		deleteIcon.setTag(false);
		viewItem.setTag(pData);
		View editIcon = viewItem.findViewById(R.id.iv_edit);		
		TextView DateView = (TextView) viewItem.findViewById(R.id.tv_account_name);
		DateView.setText(pData.getDisplayName(getContext()));
		// R.id.delete is the button uncovered by the slide and acts only while the row is open.
		// The account is removed and the rows rebuilt, then the unbind request is sent, and its
		// result comes back as UnbindTradeAccountEvent. If the removed account is the current
		// trader id, the trader is removed too.
		viewItem.findViewById(R.id.delete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				View viewItem = findRowByTag(pData);
				if (viewItem == null) return ;
				 if (Boolean.valueOf(viewItem.findViewById(R.id.iv_delete).getTag().toString())) {//button visible
					 ScTraderManager.removeAccount(pData.getAccountName());
					 refreshView();
					 DataManager.getInstance().getOrderManager().unbindTradeAccount(pData.getAccountName());
					 if (ScTraderManager.getTraderId().equals(pData.getAccountName())){
						 ScTraderManager.removeTrader(pData.getAccountName());
					 }
				 }
			}
		});
		// The layout moves the row left by m_nDeleteWidth at once. Any other open row is closed
		// before r is recorded, so m_vSelectView never points to two rows.
		deleteIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				View r = findRowByTag(pData);
				View viewItem = r.findViewById(R.id.edit_trader_account_item_row);
				v.setTag(true);
				viewItem.findViewById(R.id.iv_edit).setEnabled(false);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(m_nRowWidth, m_nRowHeight);
				lp.setMargins(0 - m_nDeleteWidth, 0, 0, 0);
				viewItem.setLayoutParams(lp);		
				
				hideSelectedDeleteItem();
				m_vSelectView = r;
				
				// The layout has already moved, so the animation starts +m_nDeleteWidth off and
				// makes the row appear to slide left over 300 ms.
				TranslateAnimation translateAnimation = new TranslateAnimation(m_nDeleteWidth, 0, 0, 0);
				translateAnimation.setDuration(300);
				viewItem.startAnimation(translateAnimation);
			}
		});
		viewItem.findViewById(R.id.edit_trader_account_item_row).setOnTouchListener(m_CloseListener);
		
		// Opens the nickname popup on press and returns false so the touch is not consumed. On
		// confirm the title is changed locally, the rows are rebuilt and the nickname is sent on,
		// with the result coming back as TradeAccountNickEvent.
		OnTouchListener editListener = new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Popup_Portfolio_Create_Group popup = new Popup_Portfolio_Create_Group(getActivity());
					popup.setCallback(new Popup_Portfolio_Create_Group.Popup_Create_Group_Callback() {						
						@Override
						public void onEditGroupName(boolean confirmed, String sName) {
							if (confirmed) {
								pData.setTitle(sName);	
								refreshView();
								DataManager.getInstance().getOrderManager().setTradeAccountNick(pData.getAccountName(), sName);
							}
						}
					});
					popup.show(getString(R.string.modify_nickname), pData.getTitle(), 
							R.string.nickname_exceed_limit_message, R.string.nick_name_empty);
				}
				return false;
			}			
		};
		editIcon.setOnTouchListener(editListener);		
		setEditing(viewItem);
		return viewItem;
	}
	
	/**
	 * Matches outer row tags by equals. Returns null when the account no longer has a row, for
	 * example after a rebuild.
	 */
	private View findRowByTag(TraderInfo pTag){
		for(View vRow : m_arrDragViews){
			Object obj = vRow.getTag();
			if (obj != null && obj.equals(pTag)) return vRow;
		}
		return null;
	}
	
	/**
	 * Same closing steps as m_CloseListener, applied to the remembered row.
	 */
	private void hideSelectedDeleteItem() {
		if (m_vSelectView != null) {
			View viewItem = m_vSelectView.findViewById(R.id.edit_trader_account_item_row);
			m_vSelectView.findViewById(R.id.iv_delete).setTag(false);
			viewItem.findViewById(R.id.iv_edit).setEnabled(true);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(m_nRowWidth, m_nRowHeight);
			lp.setMargins(0, 0, 0, 0);
			viewItem.setLayoutParams(lp);		
			
			TranslateAnimation translateAnimation = new TranslateAnimation(0 - m_nDeleteWidth, 0, 0, 0);
			translateAnimation.setDuration(300);
			viewItem.startAnimation(translateAnimation);
			
			m_vSelectView = null;
		}
	}
	
	/**
	 * Makes both icons visible and enabled, and removes any click listener from the outer row.
	 */
	private void setEditing(View vitem){
		View delete = vitem.findViewById(R.id.iv_delete);
		ImageView edit = (ImageView) vitem.findViewById(R.id.iv_edit);
		
		vitem.setOnClickListener(null);
		delete.setEnabled(true);
		edit.setEnabled(true);
		delete.setVisibility(View.VISIBLE);
		edit.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All sizes are fixed here, before any view exists, because createItem and reloadView rely
		// on them.
		m_nRowHeight = (int) CommonUtils.dpToPx(50);
		int dividerHeight = (int) CommonUtils.dpToPx(1);
		m_nItemHeight = m_nRowHeight + dividerHeight;	
		m_nRowWidth = (int)(BaseApplication.getInstance().getDpWidth());
		m_nDeleteWidth = (int) CommonUtils.dpToPx(100);		
		m_arrDragViews = new ArrayList<View>();
		tradeAccountList = new ArrayList<TraderInfo>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_manage_trader_account, container, false);
	}
	
	private void showOperateResult(boolean bSuccess){
		if (bSuccess){
			PromptToast.showResultMessage(R.string.portfolio_operate_success, true);
		} else {
			PromptToast.showResultMessage(R.string.portfolio_operate_failed, false);
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.leftBtn).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
		        BaseApplication.getInstance().getNetworkManager().navigateBack();  
			}
        });
        
        ((TextView) view.findViewById(R.id.titleView)).setText(R.string.manage_account);
		// A press anywhere on the screen background closes an open row.
		view.setOnTouchListener(m_CloseListener);
        m_scrollview = (LockableScrollview) view.findViewById(R.id.scrollview);
        m_panelGroup = (RelativeLayout) view.findViewById(R.id.container_account);

		view.findViewById(R.id.tv_add_account).setOnClickListener(new OnClickListener() {            
            @Override
            public void onClick(View v) {
                OrderHelper.showVendorBind("", false);
            }
        });
        // First fill of the list, once the panel reference is set.
        refreshView();
    }
	
	@Override
	public void onPause() {
		super.onPause();
		// Paired with the register in onResume, so the onEvent methods receive nothing while the
		// fragment is paused.
		DataManager.getInstance().getOrderManager().getEventBus().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		DataManager.getInstance().getOrderManager().getEventBus().register(this);
	}	
	
	@Override
	public void loginOK() {	}
	
	/**
	 * omitErr is passed straight in as the success flag for the toast.
	 */
	public void onEvent(TradeCenter.TradeAccountNickEvent event) {
	    showOperateResult(event.omitErr);
	}
	
	public void onEvent(TradeCenter.UnbindTradeAccountEvent event) {
	    showOperateResult(event.omitErr);
	}
	
	public void onEvent(ScTraderManager.AccountsUpdatedEvent event){
		// The rebuild is handed to runOnUiThread so the views are changed on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshView();
			}
		});
	}
}
