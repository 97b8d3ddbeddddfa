/*
 * Lets the user reorder, select, move, untag or delete the favorite symbols of one group, resolved
 * in onCreate from the Portfolio_Edit_GroupID argument. initData wraps each of the group's symbols
 * in an EditData with a selection flag; EditAdapter shows them in a DragSortListView, and the row
 * check circles, the select-all panel and the bottom-bar actions all read or write those flags.
 * Reorders and deletions are applied both to the local list and to the current market's
 * FavoriteSymbolManager at once. Every change sets mIsDataChanged, and saveData uploads favorites
 * only when it is set before navigating back.
 */
package com.gallerex.fragments;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.quote.FavoriteSymbolManager;
import com.gallerex.core.manager.data.quote.FavoriteSymbolManager.FavoriteSymbol;
import com.gallerex.core.manager.data.quote.FavoriteSymbolManager.SymbolGroup;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Portfolio_Move_Group;
import com.gallerex.util.PromptToast;
import com.gallerex.util.TitleBarHelper;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Portfolio_Edit_New extends BaseFragment {

	/**
	 * Argument key read by onCreate; the group id stored under it must resolve through findGroup,
	 * because initData, initTitleBar and onCreateView all dereference mSysGroup.
	 */
	public final static String Portfolio_Edit_GroupID = "Portfolio_Edit_GroupID";

	/**
	 * Pairs one item with a per-row selection flag, so selection lives in the list data rather
	 * than in recycled row views.
	 */
	public class EditData<V> {

		public EditData(V data) {
			m_Data = data;
		}

		public V getData() {
			return m_Data;
		}

		private V m_Data;
		/**
		 * Selection flag: true when the row's check circle is on. getSelectItem and
		 * getSelectItemCodes read it, and the select-all panel and the move callback set it for
		 * every row.
		 */
		public boolean m_IsOpenMemu = false;
	}

	/**
	 * Adapter over m_ListData. ArrayAdapter keeps the list it is given as its backing store, so
	 * remove and insert change m_ListData directly, while direct edits to m_ListData need
	 * notifyDataSetChanged.
	 */
	private class EditAdapter extends ArrayAdapter<EditData<FavoriteSymbol>> {

		public EditAdapter(Context context,
				ArrayList<EditData<FavoriteSymbol>> list) {
			super(context, 0, list);
		}

		/**
		 * Rebinds a row, new or recycled, to the item at index: check icon, texts, and fresh
		 * listeners.
		 */
		public void fill(View view, final int index) {

			ViewHolder holder = (ViewHolder) view.getTag();

			// The icon is set on every bind because a recycled view may still show the previous
			// row's state.
			if (getItem(index).m_IsOpenMemu) {
				holder.m_OpenDelete
						.setBackgroundResource(R.drawable.icon_cir_select_symbol_portfolio);
			} else {
				holder.m_OpenDelete
						.setBackgroundResource(R.drawable.selector_portfolio_edit_group_check);

			}

			// getDescription returns null when reading the quote throws, so a missing quote hides
			// the description line just as an empty subname does.
			String description = getDescription(getItem(index).getData());
			if (description == null || description.equals("")) {
				holder.m_tvSymbolDescription.setVisibility(View.GONE);

			} else {
				holder.m_tvSymbolDescription.setVisibility(View.VISIBLE);
				holder.m_tvSymbolDescription.setText(description);
			}

			holder.m_tvSymbolName.setText(getItem(index).getData().getQuote().getName());

			// Listeners are replaced on each bind so they capture this row's index rather than the
			// index the recycled view was first bound to.
			holder.m_GoTop.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only ACTION_DOWN acts, and returning false leaves the event unconsumed.
					// Example: rows A,B,C,D with index 3 gives D,A,B,C and swapSymbols(code of D,
					// code of A). At index 0 both codes are equal and the row is reinserted where
					// it was.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {

						EditData<FavoriteSymbol> forgroup = m_Adapter.getItem(index);
						String code1 = forgroup.getData().getSymbolCode();
						// Read before remove and insert, so it names the row that was first before
						// the move.
						String code2 = m_Adapter.getItem(0).getData()
								.getSymbolCode();
						remove(forgroup);
						insert(forgroup, 0);
						ForexApplication.getInstance2().getDataManager()
								.getQuoteManager().getCurrentMarketQuotes()
								.swapSymbols(code1, code2);
						setDataChanged();

					}

					return false;
				}
			});

			holder.m_OpenDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles the flag and repaints only this row's icon instead of notifying the
					// whole list, then refreshes the bottom bar for the new count.
					getItem(index).m_IsOpenMemu = !getItem(index).m_IsOpenMemu;

					if (getItem(index).m_IsOpenMemu) {
						holder.m_OpenDelete
								.setBackgroundResource(R.drawable.icon_cir_select_symbol_portfolio);
					} else {
						holder.m_OpenDelete
								.setBackgroundResource(R.drawable.selector_portfolio_edit_group_check);

					}
					reloadBottomView();
				}
			});
		}

		class ViewHolder {
			TextView m_tvSymbolName;
			TextView m_tvSymbolDescription;

			View m_GoTop;
			View m_OpenDelete;

			View m_Normal_Mode_Container;
			View m_Delete;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;

			// Inflates only when there is no view to recycle; the holder stored as the tag lets
			// fill reach the subviews without searching again.
			if (v == null) {
				ViewHolder holder = new ViewHolder();

				LayoutInflater vi = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.portfolio_edit_row, parent, false);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				v.setLayoutParams(params);

				TextView d = new TextView(parent.getContext());
				d.setText(R.string.alert_list_delete);
				d.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.dpToPx(16));
				d.setBackgroundColor(Color.RED);
				d.setTextColor(Color.WHITE);
				d.setGravity(Gravity.CENTER);

				ActionBar.LayoutParams deleteLayoutParams = new ActionBar.LayoutParams(
						ActionBar.LayoutParams.MATCH_PARENT,
						(int) CommonUtils.dpToPx(60));
				d.setLayoutParams(deleteLayoutParams);

				holder.m_GoTop = v.findViewById(R.id.go_top);

				holder.m_OpenDelete = v.findViewById(R.id.open_delete);

				holder.m_tvSymbolName = (TextView) v
						.findViewById(R.id.list_symbol_name);
				holder.m_tvSymbolDescription = (TextView) v
						.findViewById(R.id.list_symbol_description);

				holder.m_Normal_Mode_Container = v;
				holder.m_Delete = d;

				v.setTag(holder);

			}

			// Runs for both new and recycled views, so all per-row state must be set inside fill.
			fill(v, position);

			return v;
		}
	}

	/**
	 * Reorders after a drag. Example: from 4 to 1 removes the item at 4, inserts it at 1 so the
	 * rows in between shift down, and calls swapSymbols with the codes of the dragged row and of
	 * the row that was at 1.
	 */
	private DragSortListView.DropListener m_OnDrop = new DragSortListView.DropListener() {

		@Override
		public void drop(int from, int to) {
			// A drop back on its own slot changes nothing and does not set the change flag.
			if (from != to) {

				EditData<FavoriteSymbol> forgroup = m_Adapter.getItem(from);
				String code1 = forgroup.getData().getSymbolCode();
				String code2 = m_Adapter.getItem(to).getData().getSymbolCode();
				m_Adapter.remove(forgroup);
				m_Adapter.insert(forgroup, to);
				ForexApplication.getInstance2().getDataManager()
						.getQuoteManager().getCurrentMarketQuotes()
						.swapSymbols(code1, code2);
				setDataChanged();
			}
		}
	};

	/**
	 * Used for a default group: offers every other non-default group as a target and handles the
	 * popup's two callbacks. Example: groups All (current, default), X and Y put X and Y in the
	 * popup.
	 */
	private void moveSymbolToOtherGroups() {
		List<SymbolGroup> totalGroup = ForexApplication.getInstance2().getDataManager()
				.getQuoteManager().getCurrentMarketQuotes().getGroups();

		ArrayList<SymbolGroup> allMoveableGroup = new ArrayList<SymbolGroup>();
		for (SymbolGroup tg : totalGroup) {
			// Groups are matched by display name, so any group with the same display name as the
			// current one is left out as well.
			if (!tg.getDisplayName().equals(mSysGroup.getDisplayName())) {
				allMoveableGroup.add(tg);  // except current group
			}
		}
		
		ArrayList<SymbolGroup> sysGroup = new ArrayList<SymbolGroup>();
		for (SymbolGroup tg : allMoveableGroup) {
			if (!tg.isDefault()) {
				sysGroup.add(tg); // except default group
			}
		}
		
		Popup_Portfolio_Move_Group popMoveGroup = new Popup_Portfolio_Move_Group(getActivity(), sysGroup);
		popMoveGroup.setCallback(new Popup_Portfolio_Move_Group.Popup_Move_Group_Callback() {
			
			@Override
			public void onMoveSymbol(List<String> codes) {
				
				// With no group chosen, the user is prompted and the selection is kept.
				if ( (codes == null) || (codes.size() == 0)) {
					//提示选择Group
					PromptToast.showToast(R.string.portfolio_move_group_not_select_prompt, Toast.LENGTH_SHORT);
					return ;
				}
				// add the selected symbols to the chosen groups (tags)
				FavoriteSymbolManager favManager = DataManager.getInstance().getQuoteManager().getCurrentMarketQuotes();
				
				final List<EditData<FavoriteSymbol>> selectedItems = getSelectItem();
				
				List<FavoriteSymbol> symbolList = new ArrayList<FavoriteSymbol>();
		        for(EditData<FavoriteSymbol> symbol: selectedItems)
		        {
		        	symbolList.add((symbol.getData()));
		        }
		        
		        // The codes from the popup identify the chosen groups and are applied to the
		        // selected symbols as tags.
		        favManager.addTagsToSymbols(symbolList, codes);
		        
		        // clear the selection in the UI list
		        if(symbolList.size() > 0)
		        {
			        for(EditData<FavoriteSymbol> symbol: m_ListData)
			        {
			        	symbol.m_IsOpenMemu = false;
			        }
			        
			        // The flags were cleared on m_ListData directly, so the adapter must be told
			        // to redraw.
			        m_Adapter.notifyDataSetChanged();
			        
			        reloadBottomView();
			        
			        // Success or failure here depends only on whether any symbol was selected, not
			        // on a result from addTagsToSymbols.
			        String message = BaseApplication.getInstance().getResources().getString(R.string.portfolio_operate_success);
			        showToast(message, true);
			        setDataChanged();
		        }
		        else
		        {
		        	String message = BaseApplication.getInstance().getResources().getString(R.string.portfolio_operate_failed);
			        showToast(message, false);
		        }
			}
			
			@Override
			public void onCreateGroup(List<SymbolGroup> groups) {
				// New groups go straight into the manager and mark the data as changed; the symbol
				// list is not touched.
				ForexApplication.getInstance2().getDataManager().getQuoteManager().getCurrentMarketQuotes().addGroups(groups);
				setDataChanged();
				return ;
			}
		});
		popMoveGroup.show();
	}

	/**
	 * Built by initData before the adapter exists; the adapter wraps this same list instance.
	 */
	private ArrayList<EditData<FavoriteSymbol>> m_ListData = null;
	private EditAdapter m_Adapter = null;
	private DragSortListView m_DragListView = null;
	private DragSortController m_Controller;

	/**
	 * Set by every reorder, tag change or deletion; read only by saveData to decide whether to
	 * upload.
	 */
	private boolean mIsDataChanged = false;

	private TextView m_btnDone;

	/**
	 * The group being edited; whether it is default decides if the move panel moves to other
	 * groups or removes from this one.
	 */
	private SymbolGroup mSysGroup;

	/**
	 * Bottom bar views: select-all, move or remove, and delete panels with their icons and labels,
	 * all kept in step with the selection count by reloadBottomView.
	 */
	private View m_panelAll;

	private View m_panelMove;

	private View m_panelCancelPortfolio;

	private TextView m_tvMove;

	private View m_vAll;

	private View m_vMove;

	private View m_vDelete;

	private TextView m_tvDelete;

	/**
	 * One unselected EditData per symbol, in the group's order. An empty group gives an empty
	 * list, and reloadBottomView then disables the bar.
	 */
	private void initData() {

		m_ListData = new ArrayList<EditData<FavoriteSymbol>>();

		ForexApplication.getInstance2().getDataManager().getQuoteManager()
				.getCurrentMarketQuotes();

		List<FavoriteSymbol> symbolList = mSysGroup.getSymbols();

		int size = symbolList.size();
		for (int i = 0; i < size; i++) {
			EditData<FavoriteSymbol> data = new EditData<FavoriteSymbol>(
					symbolList.get(i));
			m_ListData.add(data);
		}
	}

	/**
	 * The title bar's left button and onBackPress both route here.
	 */
	private void saveData() {
		// Favorites are uploaded only when something changed, but the screen goes back on every
		// exit.
		if (mIsDataChanged) {

			ForexApplication.getInstance2().getDataManager().getQuoteManager()
					.getCurrentMarketQuotes().uploadFavorites();

		}
		BaseApplication.getInstance().getNetworkManager().navigateBack();
	}

	private void setDataChanged() {
		mIsDataChanged = true;
	}

	/**
	 * Any exception while reading the quote's subname is logged and turned into null.
	 */
	protected String getDescription(FavoriteSymbol symbol) {

		try {
			return symbol.getQuote().getSubName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Titles the bar with the group key, hides the right button, and makes the left button save
	 * and leave.
	 */
	public void initTitleBar(View view) {
		TitleBarHelper.setupTitleBar(view, mSysGroup.getKey());
		m_btnDone = (TextView) view.findViewById(R.id.rightBtn);
		m_btnDone.setVisibility(View.INVISIBLE);

		View.OnClickListener backClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				saveData();
			}
		};
		view.findViewById(R.id.leftBtn).setOnClickListener(backClickListener);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View root = inflater.inflate(R.layout.portfolio_edit_new_main,
				container, false);
		// initData must run before the adapter is built from m_ListData, and reloadBottomView must
		// wait until the bottom-bar views below are found.
		initData();

		m_tvMove = (TextView) root.findViewById(R.id.portfolio_edit_new_tv_move);
		m_tvDelete = (TextView) root.findViewById(R.id.portfolio_edit_new_tv_delete);
		
		m_vAll = root.findViewById(R.id.portfolio_edit_new_img_all);
		m_vMove = root.findViewById(R.id.portfolio_edit_new_img_move);
		m_vDelete = root.findViewById(R.id.portfolio_edit_new_img_delete);

		m_panelAll = root.findViewById(R.id.portfolio_edit_new_panel_all);
		m_panelMove = root.findViewById(R.id.portfolio_edit_new_panel_move);
		m_panelCancelPortfolio = root.findViewById(R.id.portfolio_edit_new_panel_delete);

		m_panelAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				final List<EditData<FavoriteSymbol>> selectedItems = getSelectItem();
				
				// Select-all toggles. Example: with 3 of 5 selected, all 5 become selected; with 5
				// of 5, all are cleared. An empty list counts as fully selected and stays empty.
				if( selectedItems.size() == m_ListData.size())
				{
					for(EditData<FavoriteSymbol> symbol: m_ListData)
			        {
			        	symbol.m_IsOpenMemu = false;
			        }
				}
				else
				{
					for(EditData<FavoriteSymbol> symbol: m_ListData)
			        {
			        	symbol.m_IsOpenMemu = true;
			        }	
				}
				m_Adapter.notifyDataSetChanged();
				reloadBottomView();
			}
		});
		
		// For a non-default group the same panel is relabeled and removes symbols from this group
		// instead of copying them into others.
		if(!mSysGroup.isDefault())
		{
			m_tvMove.setText(R.string.portfolio_remove_from_group);
			m_vMove.setBackgroundResource(R.drawable.ic_portfolio_remove);
		}
		m_panelMove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mSysGroup.isDefault())
				{
					moveSymbolToOtherGroups();
				}
				else
				{
					removeSymbolFromOtherGroups();
				}
			}

			
		});
		
		m_panelCancelPortfolio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelPortfolioSymbol();
			}

			
		});

		m_DragListView = (DragSortListView) root
				.findViewById(android.R.id.list);

		// Sorting is enabled and removal is disabled; drags start from the R.id.drag_handle view
		// in each row.
		m_Controller = new DragSortController(m_DragListView);

		m_Controller.setDragHandleId(R.id.drag_handle);

		m_Controller.setRemoveEnabled(false);
		m_Controller.setSortEnabled(true);
		m_Controller.setDragInitMode(0);
		m_Controller.setRemoveMode(1);

		m_DragListView.setDragEnabled(true);

		m_Adapter = new EditAdapter(getActivity(), m_ListData);
		// The controller serves as both float-view manager and touch listener, so touches reach it
		// to start drags; finished drags reach m_OnDrop.
		m_DragListView.setFloatViewManager(m_Controller);
		m_DragListView.setOnTouchListener(m_Controller);
		m_DragListView.setDropListener(m_OnDrop);

		m_DragListView.setAdapter(m_Adapter);

		// Sets the initial bar state; with nothing selected the move and delete panels start
		// disabled.
		reloadBottomView();
		initTitleBar(root);

		return root;
	}
	
	/**
	 * Syncs the bar with the selection. Example: 4 rows with 4 selected shows the select-all icon
	 * as selected and enables the actions; 4 rows with 0 selected shows it as default and disables
	 * them.
	 */
	private void reloadBottomView(){
		int size = getSelectItem().size();
	
		// The non-empty check stops an empty list, where 0 equals 0, from showing the select-all
		// icon as selected.
		if((m_ListData.size() != 0) && (size == m_ListData.size()))
		{
			m_vAll.setBackgroundResource(R.drawable.icon_cir_select_symbol_portfolio);
		}
		else
		{
			m_vAll.setBackgroundResource(R.drawable.icon_cir_default_symbol_portfolio);
		}
		
		if( size == 0)
		{
			//无勾选，禁用底栏
			disableBottomView();
		}
		else
		{
			//有勾选，显示底栏item
			enableBottomView(size);
		}
	}
	
	/**
	 * Restores the move and delete panels to full strength; disableBottomView mirrors it with grey
	 * text and a half-transparent move icon.
	 */
	private void enableBottomView(int size)
	{
		int enableColor = ContextCompat.getColor(getContext(), R.color.color_FF333333);
		
		m_panelMove.setEnabled(true);
		m_tvMove.setTextColor(enableColor);
		m_vMove.setAlpha(1.0f);
		
		m_panelCancelPortfolio.setEnabled(true);
		m_tvDelete.setTextColor(enableColor);
		m_vDelete.setBackgroundResource(R.drawable.icon_delete_symbol_portfolio);
	}
	
	private void disableBottomView()
	{
		int disableColor = ContextCompat.getColor(getContext(), R.color.sys_grey);
		
		m_panelMove.setEnabled(false);
		m_tvMove.setTextColor(disableColor);
		m_vMove.setAlpha(0.5f);
		
		m_panelCancelPortfolio.setEnabled(false);
		m_tvDelete.setTextColor(disableColor);
		// Disabling also resets the delete label to its default text.
		m_tvDelete.setText(R.string.multiple_portfolio_edit_new_delete);
		m_vDelete.setBackgroundResource(R.drawable.icon_delete_symbol_portfolio_disable);
	}

	/**
	 * Returns a new list in display order each call, so callers can change m_ListData while
	 * looping over the result.
	 */
	private List<EditData<FavoriteSymbol>> getSelectItem() {
		List<EditData<FavoriteSymbol>> items = new ArrayList<EditData<FavoriteSymbol>>();
		for(EditData<FavoriteSymbol> item: m_ListData)
		{
			if(item.m_IsOpenMemu)
			{
				items.add(item);
			}
		}
		
		return items;
	}
	
	private List<String> getSelectItemCodes() {
		List<String> codes = new ArrayList<String>();
		for(EditData<FavoriteSymbol> item: m_ListData)
		{
			if(item.m_IsOpenMemu)
			{
				codes.add(item.getData().getSymbolCode());
			}
		}
		
		return codes;
	}

	/**
	 * 移除symbol
	 */
	private void removeSymbolFromOtherGroups() {
		// Asks for confirmation in a two-button dialog; the first listener does nothing and the
		// second applies the removal.
		List<View.OnClickListener> listener = new ArrayList<View.OnClickListener>();
		listener.add(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				
			}

		});
		listener.add(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				FavoriteSymbolManager favManager = DataManager.getInstance().getQuoteManager().getCurrentMarketQuotes();
				
				final List<EditData<FavoriteSymbol>> selectedItems = getSelectItem();
				
				List<FavoriteSymbol> symbolList = new ArrayList<FavoriteSymbol>();
		        for(EditData<FavoriteSymbol> symbol: selectedItems)
		        {
		        	symbolList.add((symbol.getData()));
		        }
		        
		        List<String> tagList = new ArrayList<String>();
		        // Only this group's key is removed as a tag, so the symbols keep their other group
		        // memberships.
		        tagList.add(mSysGroup.getKey());
		        
		        favManager.removeTagsFromSymbols(symbolList, tagList);
		        
		        if(symbolList.size() > 0)
		        {
		        	String message = BaseApplication.getInstance().getResources().getString(R.string.portfolio_operate_success);
			        showToast(message, true);
			        setDataChanged();
		        }
		        else
		        {
		        	String message = BaseApplication.getInstance().getResources().getString(R.string.portfolio_operate_failed);
			        showToast(message, false);
		        }
				
				// The removed rows leave the local list at once, since they no longer belong to
				// this group.
				m_ListData.removeAll(selectedItems);
				
				m_Adapter.notifyDataSetChanged();

				ForexApplication.getInstance2().getDataManager()
						.getQuoteManager().getCurrentMarketQuotes()
						.removeSymbols(getSelectItemCodes());
				
				
				reloadBottomView();
			}

		});
		BaseApplication.getInstance().getCurrentActivity().showTwoButtonDialog(getString(R.string.portfolio_remove_from_group) + "?",
				getString(R.string.portfolio_remove_from_group_message),
				listener, null, true);

	}
	
	/**
	 * 删除symbol
	 */
	private void cancelPortfolioSymbol() {
		getSelectItem();
		List<View.OnClickListener> listener = new ArrayList<View.OnClickListener>();
		listener.add(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}

		});
		listener.add(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				List<String> codes = new ArrayList<String>();
				// Loops over a snapshot from getSelectItem, so m_Adapter.remove, which edits
				// m_ListData, does not disturb the loop.
				for(EditData<FavoriteSymbol> item: getSelectItem())
				{
					codes.add(item.getData().getSymbolCode());
					m_Adapter.remove(item);
				}
				

				// Unlike the group removal above, this deletes the symbols from the manager
				// entirely, not just a tag.
				ForexApplication.getInstance2().getDataManager()
						.getQuoteManager().getCurrentMarketQuotes()
						.removeSymbols(codes);
				
				
				
				setDataChanged();
				reloadBottomView();
			}

		});
		BaseApplication.getInstance().getCurrentActivity().showTwoButtonDialog(getString(R.string.portfolio_cancel_dialog_title),
				getString(R.string.portfolio_cancel_dialog_message),
				listener, null, true);

	}

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundleIntent = getArguments();
		if (bundleIntent != null) {
			// With no id stored the lookup gets null; without arguments mSysGroup stays unset.
			String groupId = bundleIntent.getString(Portfolio_Edit_GroupID, null);
			
			mSysGroup = ForexApplication.getInstance2().getDataManager()
					.getQuoteManager().getCurrentMarketQuotes().findGroup(groupId);			
		}
	}

	@Override
	public void loginOK() {
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * saveData already navigates back; returning true reports the back press as handled.
	 */
	@Override
	public boolean onBackPress() {
		saveData();
		return true;
	}

	private Toast m_Toast;

	/**
	 * Builds one toast lazily and reuses it afterwards; each call only replaces its text and its
	 * success or failure icon.
	 */
	private void showToast(String message, boolean success) {

		if (m_Toast == null) {

			View toastRoot = LayoutInflater.from(BaseApplication.getInstance())
					.inflate(R.layout.toast_delete_post, null);

			TextView messageTV = ((TextView) toastRoot
					.findViewById(R.id.toast_delete_post_tv));
			messageTV.setGravity(Gravity.CENTER);

			// The duration set next replaces the short one given here.
			m_Toast = Toast.makeText(BaseApplication.getInstance(), "",
					Toast.LENGTH_SHORT);
			m_Toast.setDuration(Toast.LENGTH_LONG);
			m_Toast.setGravity(Gravity.CENTER, 0, 0);

			// the custom layout is the toast's view: a text toast has no view of its own to fill
			// (Android 11+ targets), as ToastTask and BaseActivity.showToast do
			m_Toast.setView(toastRoot);
		}
		// Looks up the text and image inside the toast's custom view on every call, because the
		// views are not kept in fields.
		TextView tv = ((TextView) m_Toast.getView().findViewById(
				R.id.toast_delete_post_tv));
		tv.setText(message);

		if (success) {
			((ImageView) m_Toast.getView().findViewById(
					R.id.toast_delete_post_img))
					.setImageResource(R.drawable.message_success);
		} else {
			((ImageView) m_Toast.getView().findViewById(
					R.id.toast_delete_post_img))
					.setImageResource(R.drawable.message_failed);
		}
		m_Toast.show();

	}

}
