/*
 * Lets the user manage favourite-symbol groups on one screen. Default groups sit fixed in one
 * panel. User groups sit in a second panel as rows placed by top margin, in the order of
 * m_arrDragViews. The title-bar button toggles edit mode: entering it snapshots the user-group
 * order into oldData, and leaving it, the left button or a back press runs saveEdit, which diffs
 * that snapshot against the current row order and uploads the groups when anything changed. In
 * edit mode rows can be dragged to reorder, renamed, or shifted left to reveal a delete action;
 * outside it, tapping a row opens that group's symbols. Events from the quote manager's event bus
 * rebuild every row from the manager.
 */
package com.gallerex.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.util.DiffUtil;
import android.support.v7.util.ListUpdateCallback;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerex.analytics.Statistics;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.log.LogUtils;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.quote.FavoriteSymbolManager;
import com.gallerex.core.manager.data.quote.FavoriteSymbolManager.SymbolGroup;
import com.gallerex.util.PromptToast;
import com.gallerex.util.TitleBarHelper;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Portfolio_Create_Group;
import com.gallerex.views.LockableScrollview;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ListUpdateCallback so saveEdit can dispatch a DiffUtil result to this fragment; each
 * callback only marks the data as changed.
 */
public class Fragment_Portfolio_Edit_Group extends BaseFragment implements ListUpdateCallback 
{
	private View m_panel_create_group;

	private View m_title_left_holder;
	private View m_title_edit_name;

	private LockableScrollview m_scrollview; 
	
	private View m_title_drag;
	
	/**
	 * Pixel sizes are computed once in onCreate, which runs before onCreateView, so every row
	 * layout and drag calculation can rely on them.
	 */
	private int m_nRowHeight          = 0;
	private int m_nItemHeight         = 0;
	private int m_nRowWidth           = 0;
	private int m_nDeleteWidth        = 0;
	/**
	 * Caps the number of user groups; default groups are not counted against it.
	 */
	private int m_nGroupLimit         = 0;

	/**
	 * reloadView reads this flag to choose each row's look and the header's visibility.
	 */
	private boolean isEditing          = false;
	
	private RelativeLayout m_panelGroupSystem;
    private RelativeLayout m_panelGroup;
    
    private TextView m_tvCreateTitle;
    private ImageView m_imgCreateIcon;
    
    /**
     * Row whose delete action is currently shifted into view, or null; hideSelectedDeleteItem
     * collapses it before another row is opened.
     */
    private View      m_vSelectView;
    private TextView  m_btnDone;

    /**
     * User-group rows in display order. This list, not the child order of m_panelGroup, decides
     * row positions and the order saved to the manager.
     */
    private List<View>                            m_arrDragViews;
    /**
     * Set by rename, create, delete and the diff callbacks; saveEdit uploads when it is true and
     * then clears it.
     */
    private boolean				   isDataChanged 	=	false;
    /**
     * Baseline user-group order that saveEdit diffs against, taken in refreshView and when edit
     * mode is entered.
     */
    private List<SymbolGroup> 	   oldData			=	new ArrayList<SymbolGroup>();
    /**
     * Rows for default groups; they are never dragged and are laid out in their own panel.
     */
    private List<View> 			   mSystemGroups;

    /**
     * Display name of a group just deleted, kept until onEvent shows the success message and
     * clears it.
     */
    private String                   mDeletedGroupName =  null;
    
    /**
     * Drives DiffUtil between the baseline and current group lists, matching groups by key.
     */
    public static class GroupEditCallback extends DiffUtil.Callback {

		private List<SymbolGroup> oldData 	= null;
		private List<SymbolGroup> newData 	= null;

		public GroupEditCallback(List<SymbolGroup> oldData, List<SymbolGroup> newData) {
			this.oldData = oldData;
			this.newData = newData;
		}
		
		/**
		 * Contents are judged by key alone, the same test as identity, so a group whose key is
		 * unchanged never yields a change notification, even if its symbol count differs.
		 */
		@Override
		public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
			String oldKey = oldData.get(oldItemPosition).getKey();
			String newKey = newData.get(newItemPosition).getKey();
			return oldKey.equals(newKey);
		}

		@Override
		public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
			String oldKey = oldData.get(oldItemPosition).getKey();
			String newKey = newData.get(newItemPosition).getKey();
			return oldKey.equals(newKey);
		}

		@Override
		public int getNewListSize() {
			// A null list is treated as empty, so diffing against it reports only insertions or
			// removals.
			return newData == null ? 0 : newData.size();
		}

		@Override
		public int getOldListSize() {
			return oldData == null ? 0 : oldData.size();
		}
		
	}
    
	@Override
	public void loginOK() { }
	
	/**
	 * Saves before leaving; returning true tells the caller the back press was handled here.
	 */
	@Override
	public boolean onBackPress() 
	{
		saveEdit();
		
		BaseApplication.getInstance().getNetworkManager().navigateBack();
		
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		
		// Each slot is one dp taller than a row, and m_nItemHeight is the step used for row
		// positions and drag distances. For example, if dpToPx(50) gives 100 and dpToPx(1) gives
		// 2, rows are 100 px and slots 102 px.
		m_nRowHeight   = (int)CommonUtils.dpToPx(50);
		m_nItemHeight  = (int)CommonUtils.dpToPx(1) + m_nRowHeight;
				
		
		// Used as the width of every row and of both panels.
		m_nRowWidth    = (int)BaseApplication.getInstance().getDpWidth();
		
		m_nDeleteWidth = (int)CommonUtils.dpToPx(100);
		
		m_arrDragViews = new ArrayList<View>();
		mSystemGroups  = new ArrayList<View>();
		
		m_nGroupLimit  = 10;
	}
	
	/**
	 * Closes an open delete action on any press. It checks each user row's flag, restores the
	 * first open row it finds and consumes the press.
	 */
	private View.OnTouchListener m_CloseListener = new View.OnTouchListener() 
	{
		
		@Override
		public boolean onTouch(View view, MotionEvent event) 
		{
			if( event.getAction() == MotionEvent.ACTION_DOWN ) 
			{
				for (View v : m_arrDragViews ) 
				{
					View vRoot            = v.findViewById(R.id.portfolio_edit_group_item_row);
					
					View vButtonDelete    = vRoot.findViewById(R.id.portfolio_edit_group_item_img_delete);
					
					// The delete button's tag holds the string "true" while its row is shifted
					// open; Boolean.valueOf reads anything else as false.
					if( Boolean.valueOf(vButtonDelete.getTag().toString()) )
					{
						vButtonDelete.setTag(Boolean.toString(false));
						
						vRoot.findViewById(R.id.portfolio_edit_group_item_img_drag).setEnabled(true);
						vRoot.findViewById(R.id.portfolio_edit_group_item_img_edit).setEnabled(true);
						
						// Zero margins undo the negative left margin set when the delete action
						// was revealed.
						RelativeLayout.LayoutParams layoutrow = new RelativeLayout.LayoutParams(m_nRowWidth, m_nRowHeight);
						layoutrow.setMargins(0, 0, 0, 0);
						
						vRoot.setLayoutParams(layoutrow);
						
						m_vSelectView = null;
						
						// The layout has already jumped back, so the animation starts one
						// delete-width to the left and slides to rest.
						TranslateAnimation animation = new TranslateAnimation(0 - m_nDeleteWidth, 0.0f, 0.0f, 0.0f);
						animation.setDuration(300);
						vRoot.startAnimation(animation);
						
						// Consuming the press keeps it from also acting on what lies beneath; only
						// one open row is closed per press.
						return true;
					}
				}
			}
			
			return false;
		}
		
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
    	super.onCreateView(inflater, container, savedInstanceState);

		View root = inflater.inflate(R.layout.portfolio_edit_group, container, false);
		
		initTitleBar( root.findViewById(R.id.titlebar) );
		
		// Touching the bare root or the create panel closes any row whose delete action is
		// showing.
		root.setOnTouchListener(m_CloseListener);
		
		m_panel_create_group = root.findViewById(R.id.portfolio_edit_group_panel_add);
		
		m_title_left_holder = root.findViewById(R.id.title_left_holder);
		
		m_title_edit_name   = root.findViewById(R.id.title_edit_name);
		m_title_drag        = root.findViewById(R.id.title_drag);
		
		m_scrollview        = ((LockableScrollview)root.findViewById(R.id.scrollview));
		
		m_panel_create_group.setOnTouchListener(m_CloseListener);
		
		m_panelGroupSystem = (RelativeLayout)root.findViewById(R.id.portfolio_edit_group_panel_group_system);
		m_panelGroup       = (RelativeLayout)root.findViewById(R.id.portfolio_edit_group_panel_group);
		
		m_tvCreateTitle = (TextView)root.findViewById(R.id.portfolio_edit_group_tv_add);
		m_imgCreateIcon = (ImageView)root.findViewById(R.id.portfolio_edit_group_img_add);
		
		m_imgCreateIcon.setOnTouchListener(new View.OnTouchListener() 
		{
			
			@Override
			public boolean onTouch(View view, MotionEvent event) 
			{
				// Closes an open delete row on press but returns false, so the touch continues to
				// normal handling.
				if( event.getAction() == MotionEvent.ACTION_DOWN ){
					m_CloseListener.onTouch(view, event);
				}
				
				return false;
			}
		});
		
		m_panel_create_group.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				showAddDialog();
			}
		});
		
		// Builds all rows from the manager; the view fields above must be assigned first, because
		// refreshView and reloadView use them.
		refreshView();
		
        return root;
    }
	
	public void initTitleBar( View root )
	{
		TitleBarHelper.setupTitleBar(root, R.string.portfolio_group_manager);
		
		m_btnDone = (TextView) root.findViewById(R.id.rightBtn); 
		m_btnDone.setTextColor(Color.parseColor("#4A86EA"));
		m_btnDone.setVisibility(View.VISIBLE);
		m_btnDone.setText(R.string.edit_group);
		m_btnDone.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				// Leaving edit mode: collapse any revealed delete action, then save so the diff
				// runs against the snapshot taken on entry.
				if (isEditing) {
					hideSelectedDeleteItem();
					m_btnDone.setText(R.string.edit_group);
					saveEdit();
				} else {
					m_btnDone.setText(R.string.portfolio_edit_done);
					// Entering edit mode: snapshot the current user-group order as the baseline
					// that saveEdit diffs against.
					oldData.clear();
					for (SymbolGroup symbolGroup : getSymGroupsFromViews()) {
						oldData.add(symbolGroup);
					}
				}
				// The flag flips after either branch; reloadView then restyles every row and the
				// header for the new mode.
				isEditing = !isEditing;
				reloadView();
			}
		});
		
		root.findViewById(R.id.leftBtn).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				saveEdit();
				
				BaseApplication.getInstance().getNetworkManager().navigateBack();
			}
		});
	}
	
	/**
	 * Builds one group row with its delete, rename and drag handlers, each bound to pData. Rows
	 * start with no layout params, and reloadView positions them.
	 */
	private View createItem( final SymbolGroup pData )
	{
		View item = LayoutInflater.from(getContext()).inflate(R.layout.portfolio_edit_group_item, null);
		
		View buttonDelete   = item.findViewById(R.id.portfolio_edit_group_item_img_delete);
		
		// The delete-revealed flag starts closed.
		buttonDelete.setTag(Boolean.toString(false));
		
		View maskView = item.findViewById(R.id.mask_view);
		maskView.setVisibility(View.GONE);
		// The mask carries the group too, because its click listener in setItemNotEditing reads
		// the group from the clicked view's tag.
		maskView.setTag(pData);
		
		// findRowByTag and getSymGroupsFromViews locate this row and its group through this tag.
		// The title below shows the key and symbol count; for example, a group keyed A with 4
		// symbols reads A(4).
		item.setTag(pData);
		
		View buttonEdit               = item.findViewById(R.id.portfolio_edit_group_item_img_edit);
		((TextView)item.findViewById(R.id.portfolio_edit_group_item_tv_title)).setText(pData.getKey() + "(" + pData.getSymbolCount() + ")");
		
		item.findViewById(R.id.portfolio_edit_group_item_tv_delete).setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// Looks the row up again at click time, since it may have been removed; nothing
				// happens unless its delete action is currently revealed.
				final View tRow = findRowByTag( pData );
				
				if( tRow != null )
				{
					View buttonDelete = tRow.findViewById(R.id.portfolio_edit_group_item_img_delete);
					
					if( Boolean.valueOf(buttonDelete.getTag().toString()) )
					{
						// Fetched before the dialog opens and used later by the confirm button.
						final FavoriteSymbolManager tPortfolio = DataManager.getInstance().getQuoteManager().getCurrentMarketQuotes();
						
						String title = String.format(
								BaseApplication.getInstance().getResources().getString(
										R.string.multiple_portfolio_edit_group_delete_comfirm_title), 
										pData.getKey()
								);

						String detail = String.format(
								BaseApplication.getInstance().getResources().getString(
										R.string.multiple_portfolio_edit_group_delete_comfirm_detail), 
										pData.getSymbolCount()
								);
						
				
						List<View.OnClickListener> buttons = new ArrayList<View.OnClickListener>();
						
						// The first dialog button does nothing; the second performs the deletion.
						buttons.add(new View.OnClickListener() 
						{
							
							@Override
							public void onClick(View v) 
							{
								
							}
						});
						
						buttons.add(new View.OnClickListener() 
						{
							
							@Override
							public void onClick(View v) 
							{
								// Drops the row from the ordering list and the panel before
								// removing the group from the manager; reloadView then closes the
								// gap by recomputing positions.
								m_arrDragViews.remove(tRow);
								m_panelGroup.removeView(tRow);
								
								tPortfolio.removeGroup(pData);
								// Remembered so onEvent can show a success message once the
								// manager reports the change.
								mDeletedGroupName = pData.getDisplayName();
	                            isDataChanged     =  true;
								reloadView();
							}
						});
						
						BaseApplication.getInstance().getCurrentActivity().showTwoButtonDialog(title, detail, buttons, null, true);
					}
				}
			}
		});
		
		buttonDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				View rowView  = findRowByTag(pData);
				View layoutrow = rowView.findViewById(R.id.portfolio_edit_group_item_row);
				
				// Marks this row as open and disables drag and rename while its delete action is
				// shown.
				v.setTag(Boolean.toString(true));
				
                layoutrow.findViewById(R.id.portfolio_edit_group_item_img_drag).setEnabled(false);
                layoutrow.findViewById(R.id.portfolio_edit_group_item_img_edit).setEnabled(false);
                
				RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(m_nRowWidth, m_nRowHeight);
				// A negative left margin of one delete-width shifts the row left by
				// m_nDeleteWidth.
				layout.setMargins(0 - m_nDeleteWidth, 0, 0, 0);
				
				layoutrow.setLayoutParams(layout);
				
				// Collapses any previously revealed row before m_vSelectView is pointed at this
				// one.
				hideSelectedDeleteItem();
				
				m_vSelectView = rowView;
				
				// Starts one delete-width to the right, where the row just was, so it appears to
				// slide left.
				TranslateAnimation animation = new TranslateAnimation(m_nDeleteWidth, 0.0f, 0.0f, 0.0f);
				animation.setDuration(300);
				layoutrow.startAnimation(animation);
			}
		});
		
		// Only the drag handle starts a reorder; each row gets its own listener, bound to its
		// group.
		item.findViewById(R.id.portfolio_edit_group_item_img_drag).setOnTouchListener(createDragListener( pData ));
	
		// Touching the row body closes any open delete action.
		item.findViewById(R.id.portfolio_edit_group_item_row).setOnTouchListener( m_CloseListener );
		
		buttonEdit.setOnTouchListener(new View.OnTouchListener() 
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Rename opens on press; returning false leaves the touch to normal handling.
				if( event.getAction() == MotionEvent.ACTION_DOWN )
				{
					Popup_Portfolio_Create_Group createGroup = new Popup_Portfolio_Create_Group( getActivity() );
					
					createGroup.setCallback(new Popup_Portfolio_Create_Group.Popup_Create_Group_Callback() {

						@Override
						public void onEditGroupName(boolean backDone, String groupName) {

	                        if(backDone)
	                        {
                                // The new name must differ from the key of every group on screen,
                                // default groups included; the match is exact, via equals.
                                boolean hasSameName = false;
                                List<SymbolGroup> symbolGroups = getSymGroupsFromViews();
                                symbolGroups.addAll(getSystemGroupsFromViews());

                                for (SymbolGroup symbolGroup : symbolGroups) 
                                {
                                    if (symbolGroup.getKey().equals(groupName))
                                    {
                                        hasSameName = true;
                                        break;
                                    }
                                }

                                if (hasSameName) {
                                    PromptToast.showResultMessage(R.string.portfolio_group_edit_name_failed, false);
                                } else {
                                    FavoriteSymbolManager tGroups = DataManager.getInstance().getQuoteManager().getCurrentMarketQuotes();
                                    // The title is then rebuilt from pData, so the row shows
                                    // whatever key and count the group reports after the rename.
                                    tGroups.renameGroup(pData, groupName);
                                    
                                    View rowView = findRowByTag(pData);
                                    ((TextView)rowView.findViewById(R.id.portfolio_edit_group_item_tv_title)).setText(pData.getKey() + "(" + pData.getSymbolCount() + ")");
                                    isDataChanged = true;
                                    reloadView();
                                }
	                        }
	                 
						}
					});
					
					// The popup is prefilled with the current key.
					createGroup.show(pData.getKey());
				}
				
				return false;
			}
		});
		
		return item;
	}
	
	/**
	 * Opens the symbol editor for one group, passing its display name under
	 * Portfolio_Edit_GroupID, and logs the visit with the app's market name.
	 */
	private void editGroupSymbols(SymbolGroup group) {
		Bundle bundle = new Bundle();
		bundle.putString("Portfolio_Edit_GroupID", group.getDisplayName());
		
		BaseApplication.getInstance().getNetworkManager().showView(99979,
				bundle, false);
		
		Statistics.logEvent("Edit_Protfolio", "Market",
				AppSettings.Market.getAppMarket().name());
	}
	
	/**
	 * Builds the touch listener for one row's drag handle. The listener keeps per-gesture state in
	 * its own fields, moves rows visually while the finger moves and reorders m_arrDragViews when
	 * it lifts.
	 */
	private View.OnTouchListener createDragListener(final SymbolGroup pData)
	{
		return new View.OnTouchListener()
		{
			// Group whose row this handle belongs to; the row view is looked up again on each
			// press.
			private SymbolGroup m_strKey      = pData;

			// Raw Y of the press, reset to Float.MIN_VALUE between gestures.
			private float m_fDownY = Float.MIN_VALUE;
		
			private View m_vCurrent = null;
			
			// Whole slots moved at the last move event, later rounded and clamped on release.
			private int  m_nCount = 0;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				boolean bAction = false;
				
				if( event.getAction() == MotionEvent.ACTION_DOWN )
				{
					// Raw screen Y is used, so the distance is measured on screen and is
					// unaffected by the row moving under the finger.
					m_fDownY = event.getRawY();
					m_vCurrent = findRowByTag(m_strKey);
					if( m_vCurrent != null ){
						// Dims the dragged row and raises it, so it draws above the rows it passes
						// over.
						m_vCurrent.setAlpha(0.3f);
						m_vCurrent.bringToFront();
					}
					
					// Also closes any revealed delete action.
					m_CloseListener.onTouch(v, event);
					
					// Consume the down event so the following move/up events are delivered here
					bAction = true;
				}
				else if( event.getAction() == MotionEvent.ACTION_MOVE )
				{
					
					// Stops the scroll view from scrolling while the row follows the finger.
					m_scrollview.setEnableScrolling(false);
					
					int nPos0 = (int)(event.getRawY() - m_fDownY);//nPos0 是拖动距离的像素值
					int nPos1 = nPos0 % m_nItemHeight;//nPos1 要拖动到的位置的像素值除以每个方块的长度，即是一个固定的mod值
					int nPos2 = nPos0 / m_nItemHeight;//nPos2 是目标位置与原位置离多远有m_arrDragViews个中约小数
					
					int nPos3 = m_arrDragViews.indexOf(m_vCurrent);//要拖动位置的index
					
					int nPos4 = nPos3 + nPos2;//nPos3加nPos2为要拖动后位置的index上限值
					
					int nPos5 = 0;//nPos4 - 1 或 nPos4 + 1 , 为要拖动后位置前后相差的index

					int nPos6 = nPos4;//往前或往后要交汇处的index，即拖动的DragView插入的位置
					
					int nDirection = 0; 
					
					// Example with 51 px slots and five rows, dragging row 1 down by 120 px: nPos0
					// 120, nPos1 18, nPos2 2, nPos4 3, nPos5 4, nPos6 3. The loop puts row 1 at
					// 171, moves rows 2 and 3 up to 51 and 102, and lifts row 4 by 18 to 186 as
					// the dragged row overlaps it.
					if( nPos0 > 0 )
					{
						nPos5 = nPos4 + 1;
						nDirection = -1; 
						
						// Dragged past the last row: pin the target to the last slot, drop the
						// leftover offset and move nPos5 beyond the list, so no row gets the
						// overlap shift.
						if( nPos5 >= m_arrDragViews.size() ){
							nPos6  = m_arrDragViews.size() - 1;
							nPos5  = m_arrDragViews.size();
							nPos1  = 0;
							nPos2  = nPos6 - nPos3;
							nDirection = -1;
						}
					}
					else
					{
						// Zero or upward distance. Java's % keeps the sign of nPos0, so nPos1 is
						// negative here; for example, -60 with 51 px slots gives nPos1 -9 and
						// nPos2 -1.
						nPos5 = nPos4 -1;
						nDirection = 1;
						
						// Dragged above the first row: the mirror of the bottom clamp, pinning the
						// target to slot 0.
						if( nPos5 < 0 ){
							nPos6  = 0;
							nPos5  = -1;
							nPos1  = 0;
							nPos2  = nPos6 - nPos3;
							nDirection = 1;
						}
					}
					
					// Kept for the release, which rounds it by the leftover distance.
					m_nCount = nPos2;
					
					for( int i=0; i < m_arrDragViews.size(); ++i )
					{
						View item = m_arrDragViews.get(i);
						
						RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(new ViewGroup.MarginLayoutParams(m_nRowWidth, m_nItemHeight));
						
						int nPos = m_nItemHeight * i;
	
						// The dragged row sits at its target slot plus the leftover; the row it
						// overlaps shifts the other way by the same amount; rows between the old
						// and target index move one slot toward the old index. Because && binds
						// tighter than ||, the last test reads as one condition per direction.
						if( i == nPos3 ) 
							nPos = m_nItemHeight * nPos6 + nPos1;
						else if( i == nPos5 )
							nPos = m_nItemHeight * nPos5 - nPos1;
						else if ( nPos0 > 0 && (i > nPos3 && i <= nPos6) || 
								  nPos0 <= 0 && (i < nPos3 && i >= nPos6))
							nPos = m_nItemHeight * (i + nDirection);
					
						
						layout.setMargins(0, nPos, 0, 0);
						item.setLayoutParams(layout);
						
						
					}
					
				}
				else if( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL )
				{
					int nMove = m_arrDragViews.indexOf(m_vCurrent);
					int nPos0 = (int)(event.getRawY() - m_fDownY);
					
					int nPos1 = nPos0 % m_nItemHeight;
					
					// Example with 51 px slots: a 120 px drag leaves 18 px, under half a slot
					// (25), so m_nCount stays 2; a 140 px drag leaves 38 px, so m_nCount rounds up
					// to 3.
					if( Math.abs(nPos1 ) >= m_nItemHeight / 2 ) 
					{
						if( nPos0 > 0 ){
							m_nCount++;
						}
						else {
							m_nCount--;
						}
					}
					
					// Limits the slot count to less than the list size in either direction, then
					// keeps the final index within the list bounds.
					if( m_nCount >= m_arrDragViews.size() ) m_nCount = m_arrDragViews.size() - 1; else if( m_nCount <= 0 - m_arrDragViews.size() ) m_nCount = 0 - (m_arrDragViews.size() - 1);
					
					nMove = nMove + m_nCount;
					
					if( nMove >= m_arrDragViews.size() ) nMove = m_arrDragViews.size() - 1; else if( nMove < 0 ) nMove = 0;
					
					// Moves the row within the ordering list; reloadView then snaps every row to
					// the slot given by that list.
					m_arrDragViews.remove(m_vCurrent);
					m_arrDragViews.add(nMove, m_vCurrent);
					
					m_vCurrent.setAlpha(1.0f);
					reloadView();
					
					// Clears the per-gesture state so the next press starts fresh, and scrolling
					// is restored.
					m_vCurrent = null;
					m_fDownY = Float.MIN_VALUE;
					
					m_nCount  = 0;
					
					m_scrollview.setEnableScrolling(true);
				}
				
				
				
				// True only for the press; later events still arrive here because the press was
				// consumed.
				return bAction;
			}
		};
	}
	
	/**
	 * Returns the first user-group row whose tag equals key, or null; default-group rows are not
	 * searched.
	 */
	private View findRowByTag( SymbolGroup key )
	{
		View result = null;
		
		for (View v : m_arrDragViews ) 
		{
			Object obj = v.getTag(); 
			
			if( obj != null && obj.equals(key) )
			{
				result = v;
				break;
			}
			
		}
		
		return result;		
	}
	
	/**
	 * Groups of the user rows in current display order; this is the order that saveEdit diffs and
	 * uploads.
	 */
	private List<SymbolGroup> getSymGroupsFromViews() 
	{
		List<SymbolGroup> symbolGroup = new ArrayList<SymbolGroup>();
		
		for( View v : m_arrDragViews)
        {
        	Object obj = v.getTag(); 
			
			if( obj != null && obj instanceof SymbolGroup )
			{
				symbolGroup.add((SymbolGroup)obj);
			}
        }
		
		return symbolGroup;
	}
	
	/**
	 * Groups of the default rows, used in the name-clash check on rename.
	 */
	private List<SymbolGroup> getSystemGroupsFromViews() 
	{
		List<SymbolGroup> systemGroups = new ArrayList<SymbolGroup>();
		
		for( View v : mSystemGroups)
        {
        	Object obj = v.getTag(); 
			
			if( obj != null && obj instanceof SymbolGroup )
			{
				systemGroups.add((SymbolGroup)obj);
			}
        }
		
		return systemGroups;
	}
	
	/**
	 * Collapses the row in m_vSelectView in the same way as m_CloseListener; it does nothing when
	 * no row is open.
	 */
	private void hideSelectedDeleteItem()
	{
		if( m_vSelectView != null )
		{
			View layoutrow = m_vSelectView.findViewById(R.id.portfolio_edit_group_item_row);
			
			m_vSelectView.findViewById(R.id.portfolio_edit_group_item_img_delete).setTag(Boolean.toString(false));
			
			layoutrow.findViewById(R.id.portfolio_edit_group_item_img_drag).setEnabled(true);
            layoutrow.findViewById(R.id.portfolio_edit_group_item_img_edit).setEnabled(true);
			
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(m_nRowWidth, m_nRowHeight);
			layout.setMargins(0, 0, 0, 0);
			
			layoutrow.setLayoutParams(layout);
			
			TranslateAnimation animation = new TranslateAnimation(0 - m_nDeleteWidth, 0.0f, 0.0f, 0.0f);
			animation.setDuration(300);
			layoutrow.startAnimation(animation);
			
			m_vSelectView = null;
		}
	}
	
	/**
	 * Rebuilds both panels from the manager's groups, discarding any row order not yet saved, and
	 * takes a new diff baseline. Default groups go to the fixed panel; all others become draggable
	 * rows and enter oldData in manager order.
	 */
	private void refreshView()
	{
		mSystemGroups.clear();
		
		m_arrDragViews.clear();
		
		m_panelGroupSystem.removeAllViews();
		m_panelGroup.removeAllViews();
		
		oldData.clear();
	
		FavoriteSymbolManager groups = DataManager.getInstance().getQuoteManager().getCurrentMarketQuotes();

		List<SymbolGroup> symbolGroups = groups.getGroups();
		
		for( SymbolGroup key : symbolGroups)
		{
			View item = createItem(key);
			if (key.isDefault()) {
				
				setItemNotEditing(item);
				
				mSystemGroups.add(item);
				m_panelGroupSystem.addView(item);
			} else {
				m_arrDragViews.add(item);
				m_panelGroup.addView(item);
				
				oldData.add(key);
			}
		}

		reloadView();
	}
	
	/**
	 * Places every row by top margin and applies the current mode's look. For example, with 102 px
	 * slots and three user rows the margins are 0, 102 and 204, and the panel height is set to
	 * match at 306 px.
	 */
	private void reloadView() 
	  {
		  for (int i = 0; i < mSystemGroups.size(); i++) {
			  RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(m_nRowWidth, m_nItemHeight);
				
			  int nPos = m_nItemHeight * i;
				
			  layout.setMargins(0, nPos, 0, 0);
				
			  View item = mSystemGroups.get(i);
			  item.setLayoutParams(layout);
			  
			  if (isEditing) {
				  setSystemGroupItemOnEditing(item);
			      // Default rows cannot be tapped while editing.
			      item.setEnabled(false);
			  } else {
				  setItemNotEditing(item);
				  item.setEnabled(true);
			  }
			  
		  }
		  
		  for( int i=0; i < m_arrDragViews.size(); ++i )
          {
              RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(m_nRowWidth, m_nItemHeight);
                  
              int nPos = m_nItemHeight * i;
                  
              layout.setMargins(0, nPos, 0, 0);
                  
              View item = m_arrDragViews.get(i);
              item.setLayoutParams(layout);
              if (isEditing)
              {
                  setEditing(item);
              }
              else
              {
            	  setItemNotEditing(item);
              }
          }

		  if (isEditing) {

			  m_title_left_holder.setVisibility(View.VISIBLE);
			  m_title_edit_name.setVisibility(View.VISIBLE);
			  m_title_drag.setVisibility(View.VISIBLE);

			  m_panel_create_group.setVisibility(View.GONE);
		  } else {
			  
			  m_panel_create_group.setVisibility(View.VISIBLE);
			
			  m_title_left_holder.setVisibility(View.GONE);
			  m_title_edit_name.setVisibility(View.INVISIBLE);
			  m_title_drag.setVisibility(View.INVISIBLE);
		  }
		  
		  ViewGroup.LayoutParams layoutGroup = m_panelGroup.getLayoutParams();
		  layoutGroup.width  = m_nRowWidth;
		  layoutGroup.height = m_nItemHeight * m_arrDragViews.size();
		  
		  m_panelGroup.setLayoutParams(layoutGroup);
		  
		  ViewGroup.LayoutParams layoutGroupSystem = m_panelGroupSystem.getLayoutParams();
		  layoutGroupSystem.width  = m_nRowWidth;
		  layoutGroupSystem.height = m_nItemHeight * mSystemGroups.size();
		  
		  m_panelGroupSystem.setLayoutParams(layoutGroupSystem);
		  // Panel sizes may have changed, so the parent is asked to lay out again.
		  m_panelGroupSystem.getParent().requestLayout();
		  
		  // At the user-group limit the create panel switches to its disabled text and icon;
		  // showAddDialog checks the same limit.
		  if( m_arrDragViews.size() >= m_nGroupLimit )
		  	{
		  m_tvCreateTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.sys_grey));
		  m_tvCreateTitle.setText(R.string.multiple_portfolio_edit_group_limit);
		  m_imgCreateIcon.setImageResource(R.drawable.ic_group_add_disable);
		  m_imgCreateIcon.setEnabled(false);
		  }
		  else
		  {
		  m_tvCreateTitle.setTextColor(Color.BLACK);
		  m_tvCreateTitle.setText(R.string.multiple_portfolio_edit_group_create);
		  m_imgCreateIcon.setImageResource(R.drawable.ic_group_add_enable);
		  m_imgCreateIcon.setEnabled(true);
		  }
	  }
	 
	  /**
	   * Diffs the baseline in oldData against the current row order. The diff's callbacks on this
	   * fragment set isDataChanged for any insert, removal, move or change, so a pure reorder is
	   * enough to trigger an upload. oldData is not reset here; it stays until edit mode is
	   * entered again or refreshView runs.
	   */
	  private void saveEdit() 
	  {
		  FavoriteSymbolManager groups = DataManager.getInstance().getQuoteManager().getCurrentMarketQuotes();

          List<SymbolGroup>           symbolGroup = getSymGroupsFromViews();
		  GroupEditCallback           callback = new GroupEditCallback(oldData, symbolGroup);
		  DiffUtil.DiffResult 		  result = DiffUtil.calculateDiff(callback);
		  result.dispatchUpdatesTo(this);
		  	
		if (isDataChanged) {
			groups.uploadGroups(symbolGroup);
			isDataChanged = false;
		}
	  }
	  
	  /**
	   * Edit look for a user row: buttons shown and enabled, the drag icon shown and the mask
	   * hidden, so taps no longer open the group.
	   */
	  private void setEditing( View item )
	  {
            View            buttonDelete  = item.findViewById(R.id.portfolio_edit_group_item_img_delete);
            ImageView       buttonDrag    = (ImageView)item.findViewById(R.id.portfolio_edit_group_item_img_drag);
            ImageView       buttonEdit    = (ImageView)item.findViewById(R.id.portfolio_edit_group_item_img_edit);
            
            item.setOnClickListener(null);
            
            buttonDelete.setEnabled(true);
            buttonEdit.setEnabled(true);
            buttonDrag.setEnabled(true);
            
            buttonDelete.setVisibility(View.VISIBLE);
            buttonEdit.setVisibility(View.VISIBLE);
            buttonDrag.setImageResource(R.drawable.ic_group_drag);
            item.findViewById(R.id.mask_view).setVisibility(View.GONE);
	  }
	  
	  /**
	   * Normal look: delete removed from the layout, rename hidden but still taking space, an
	   * arrow icon, and the mask raised on top, so a tap on it opens the group stored in the
	   * mask's tag.
	   */
	  private void setItemNotEditing(View item) {
		  
          View buttonDelete = item.findViewById(R.id.portfolio_edit_group_item_img_delete);
          ImageView buttonDrag = (ImageView) item.findViewById(R.id.portfolio_edit_group_item_img_drag);
          ImageView buttonEdit = (ImageView) item.findViewById(R.id.portfolio_edit_group_item_img_edit);
          
          View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SymbolGroup group = (SymbolGroup) v.getTag();
				editGroupSymbols(group);
			}
          };
          
          buttonDelete.setVisibility(View.GONE);
          buttonEdit.setVisibility(View.INVISIBLE);
          buttonDrag.setImageResource(R.drawable.grey_arrow_right);
          
          View maskView = item.findViewById(R.id.mask_view);
          maskView.setVisibility(View.VISIBLE);
          maskView.bringToFront();
          
          maskView.setOnClickListener(listener);
	  }
	  
      /**
       * Edit-mode look for default rows: every button disabled and the mask hidden, so the row
       * cannot be opened while editing.
       */
      private void setSystemGroupItemOnEditing( View item )
      {
          View            buttonDelete  = item.findViewById(R.id.portfolio_edit_group_item_img_delete);
          ImageView       buttonDrag    = (ImageView)item.findViewById(R.id.portfolio_edit_group_item_img_drag);
          ImageView       buttonEdit    = (ImageView)item.findViewById(R.id.portfolio_edit_group_item_img_edit);
          
          buttonEdit.setVisibility(View.INVISIBLE);
          buttonDrag.setImageResource(R.drawable.grey_arrow_right);
          buttonDelete.setEnabled(false);
          buttonEdit.setEnabled(false);
          buttonDrag.setEnabled(false);
          buttonDelete.setVisibility(View.INVISIBLE);
          item.findViewById(R.id.mask_view).setVisibility(View.GONE);
      }
	  
	  /**
	   * Offered only below the group limit; the popup starts with an empty name.
	   */
	  private void showAddDialog() 
	  {
		if (m_arrDragViews.size() < m_nGroupLimit) 
		{
			Popup_Portfolio_Create_Group createGroup = new Popup_Portfolio_Create_Group(
					getActivity());

			createGroup.setCallback(new Popup_Portfolio_Create_Group.Popup_Create_Group_Callback() {

				@Override
				public void onEditGroupName(boolean backDone, String groupName) {
						
                        if (backDone)
                        {
                            FavoriteSymbolManager tMarket  = DataManager.getInstance().getQuoteManager().getCurrentMarketQuotes();
                            // The new group is looked up by name in the manager; if there is no
                            // match, creation is reported as failed.
                            SymbolGroup candidate          = tMarket.getGroupByName(groupName);
                            if (candidate == null)
                            {
                                PromptToast.showResultMessage(R.string.portfolio_group_create_failed, false);
                            }
                            else
                            {
                                // Appends the row at the end and marks the data changed, then adds
                                // the group to the manager and uploads favourites at once rather
                                // than waiting for saveEdit.
                                View item = createItem(candidate);

                                m_arrDragViews.add(item);
                                m_panelGroup.addView(item);
                                
                                reloadView();
                                isDataChanged = true;

                                List<SymbolGroup> groups = new ArrayList<SymbolGroup>();
                                groups.add(candidate);
                                tMarket.addGroups(groups);
                                tMarket.uploadFavorites();
                            }

                        }
				}
			});

			createGroup.show("");
		}
		else 
		{
			PromptToast.showToast(getString(R.string.portfolio_group_reach_limit_message), Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * All four diff callbacks ignore positions and counts; they only record that something
	 * differs.
	 */
	@Override
	public void onRemoved(int position, int count) 
	{
		LogUtils.debug("jordan", "onRemoved");
		isDataChanged = true;
	}
	@Override
	public void onInserted(int position, int count) 
	{
		LogUtils.debug("jordan", "onInserted");
		isDataChanged = true;
	}
	@Override
	public void onChanged(int position, int count, Object payload) 
	{
		LogUtils.debug("jordan", "onChanged");
		isDataChanged = true;
	}
	@Override
	public void onMoved(int fromPosition, int toPosition) 
	{
		LogUtils.debug("jordan", "onMoved");
		isDataChanged = true;
    }
	
    @Override
    public void onPause()
    {
    	super.onPause();
    	
    	// The fragment listens to the quote manager's event bus only while resumed, paired with
    	// the registration in onResume.
    	DataManager.getInstance().getQuoteManager().getEventBus().unregister(this);    	
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	
    	DataManager.getInstance().getQuoteManager().getEventBus().register(this);
    }
    
    // Receive the group changed event, so we can refresh the view.
    public void onEvent( FavoriteSymbolManager.FavoriteSymbolsEvent event )
    {
    	// Any group event rebuilds the screen on the UI thread; a pending delete shows its success
    	// message once, then the name is cleared.
    	if (event != null)
    	{
        	runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				if (mDeletedGroupName != null)
    				{
    					mDeletedGroupName = null;
    					PromptToast.showResultMessage(R.string.portfolio_operate_success, true);
    				}
    	    		
    	    		// Rows and the diff baseline are rebuilt from the manager's current groups.
    	    		refreshView();
    			}
    		});
    	}
    }
}
