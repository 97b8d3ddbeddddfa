/*
 * Shows a full-screen dialog that lists contest invite candidates in pages of twenty, lets the
 * user filter them with a search term, select several and send invites for one contest. Requests
 * go to the social manager's ContestInviteManager, and answers come back as events on its event
 * bus, handled by the two onEventMainThread methods. This object registers for those events in
 * show() and unregisters on dismiss. m_iNextRowStart, m_bNoMoreRow and m_strSearch are paging
 * state shared by show(), the search box, the scroll listener and the list handler. The
 * constructor already shows the dialog, but no rows or replies arrive until show() registers and
 * fetches the first page.
 */
package com.gallerex.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerex.adapter.ContestInviteAdapter;
import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.core.manager.data.social.ContestInviteUnit;
import com.gallerex.core.manager.data.social.manager.ContestInviteManager;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Popup_Contest_Invite_Picker
{
    /**
     * Page size sent with every fetch; a reply shorter than this marks the end of the list.
     */
    private static final int MAX_GET_COUNT = 20;

    private PopupDialog m_popup;
    /**
     * Read once, from the current activity's display, then compared with the root's bottom edge on
     * every layout pass.
     */
    private int m_nScreenHeight;

    private EditText m_EdSearch;
    private ListView m_listView;
    private View m_vRoot;
    private View m_vHeader;
    private Button m_tInviteBtn;
    private ProgressBar m_progressBar;

    private List<ContestInviteUnit> m_tInviteListData;
    private ContestInviteAdapter m_adapter;

    /**
     * Offset of the next row to fetch; while it is zero, the next successful list event replaces
     * the adapter contents instead of appending.
     */
    private int m_iNextRowStart = 0;
    private String m_strContestId;
    private boolean m_bNoMoreRow = false;
    /**
     * Current filter, null for none; kept so that queryNext pages through the same results the
     * last search asked for.
     */
    private String m_strSearch;

    public Popup_Contest_Invite_Picker(Context context, String contestId)
    {
        m_popup = new PopupDialog(context, android.R.style.Theme_Translucent_NoTitleBar);

        m_strContestId = contestId;
        LayoutInflater inflater = LayoutInflater.from(context);
        FrameLayout fl = new FrameLayout(context);
        // With a non-null parent, inflate attaches the layout to fl and returns fl itself, so
        // m_vRoot is the frame later passed to setContent, and every view lookup searches inside
        // it.
        m_vRoot = inflater.inflate(R.layout.contest_invite_picker, fl);

        m_vRoot.findViewById(R.id.contest_invite_picker_close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_popup.dismiss();
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        BaseApplication.getInstance().getCurrentActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        m_nScreenHeight = metrics.heightPixels;

        m_vHeader = m_vRoot.findViewById(R.id.contest_invite_picker_header_content_panel);

        m_vRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                View contentView = m_vRoot;
                int[] location = new int[2];
                contentView.getLocationOnScreen(location);
                // Example: if the screen height is 1920 and 50dp converts to 150px, a bottom edge
                // at 1800 leaves 120, within the limit, so the header shows; a bottom edge at 1500
                // leaves 420 and the header is removed.
                Rect rect = new Rect(location[0], location[1], location[0] + contentView.getWidth(), location[1] + contentView.getHeight());

                // Hide the header when the root ends well above the bottom of the screen
                if ((rect.bottom == m_nScreenHeight) || (m_nScreenHeight - rect.bottom <= CommonUtils.dpToPx(50.0F)))
                {
                    m_vHeader.setVisibility(View.VISIBLE);
                }
                else
                {
                    m_vHeader.setVisibility(View.GONE);
                }
            }
        });

        m_EdSearch = (EditText) m_vRoot.findViewById(R.id.contest_invite_picker_search_text);

        initSearchEdt();

        m_vRoot.findViewById(R.id.contest_invite_picker_search_clear).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only empties the box; the list is not fetched again until Enter is pressed.
                m_EdSearch.setText("");
            }
        });

        m_tInviteBtn = (Button) m_vRoot.findViewById(R.id.contest_invite_picker_btn_invite);
        // Starts disabled with a count of zero because nothing is selected yet; the item click
        // handler keeps both in step with the selection.
        m_tInviteBtn.setEnabled(false);

        m_tInviteBtn.setText(BaseApplication.getInstance().getString(R.string.discover_contest_invite_btn, 0));
        m_tInviteBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The spinner stays up until the ContestJoinEvent handler hides it.
                setLoadingEnabled(true);

                ArrayList<String> emails = new ArrayList<String>();
                ArrayList<String> ids = new ArrayList<String>();

                // collectIds fills the two lists from the adapter's selection, keeping addresses
                // and ids apart, and both go to inviteToContest as they are.
                m_adapter.collectIds(emails, ids);

                ForexApplication.getInstance2().getSocialManager().getContestInviteManager().inviteToContest(m_strContestId, emails, ids);
            }
        });

        m_progressBar = (ProgressBar) m_vRoot.findViewById(R.id.contest_invite_picker_progressBar);

        m_listView = (ListView) m_vRoot.findViewById(R.id.contest_invite_picker_list);
        m_listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            private int m_nFirst = 0;
            private int m_nVisibleCount = 0;
            private int m_nTotalCount = 0;

            @Override
            public void onScroll(AbsListView absListView, int first, int visibleCount, int totalCount)
            {
                m_nFirst = first;
                m_nVisibleCount = visibleCount;
                m_nTotalCount = totalCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int state)
            {
                if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                {
                    // getChildAt counts only on-screen children, so this is the last visible row.
                    // With nothing visible it asks for index -1 and gets null, and the -1 bottom
                    // keeps the load from firing.
                    View v = m_listView.getChildAt(m_nVisibleCount - 1);
                    int bottomOfLastItem = (v == null ? -1 : v.getBottom());

                    // Load the next page once the last item is fully scrolled into view
                    if ((m_nVisibleCount + m_nFirst == m_nTotalCount) && (bottomOfLastItem == absListView.getHeight()))
                    {
                        // Example: first 15 plus 5 visible equals 20 total; if the last row's
                        // bottom also equals the list height, the next page is requested.
                        // queryNext sends nothing once the end has been reached.
                        queryNext();
                    }
                }
            }
        });

        m_tInviteListData = new ArrayList<ContestInviteUnit>();
        m_adapter = new ContestInviteAdapter(context, m_tInviteListData);

        m_listView.setEmptyView((TextView) m_vRoot.findViewById(R.id.context_invite_picker_empty));

        m_listView.setDividerHeight(0);
        m_listView.setDivider(null);
        m_listView.setAdapter(m_adapter);
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The button follows the new count: it is enabled only above zero, and the count
                // is formatted into its label.
                m_adapter.toggleSelection(position);

                int n = m_adapter.getSelectedCount();

                m_tInviteBtn.setEnabled(n > 0);
                m_tInviteBtn.setText(BaseApplication.getInstance().getString(R.string.discover_contest_invite_btn, n));
            }
        });

        m_popup.initWindow();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        m_popup.setContent(fl, params, Gravity.CENTER_HORIZONTAL);
        m_popup.show();

        // setOnDismissListener replaces this listener; its replacement does the same unregister
        // and reset before calling the caller's listener.
        m_popup.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                ForexApplication.getInstance2().getSocialManager().getContestInviteManager().getEventBus().unregister(Popup_Contest_Invite_Picker.this);
                clearData();
            }
        });
    }

    private void clearData()
    {
        // Resets paging but leaves the adapter's rows in place; they are dropped when the next
        // successful list event arrives with the offset back at zero.
        m_iNextRowStart = 0;
        m_bNoMoreRow = false;
    }

    private void initSearchEdt()
    {
        m_EdSearch.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                boolean bRet = false;

                // Acts only on the key-down of Enter; the key-up and every other key return false
                // and are left to the EditText.
                if (keyCode == KeyEvent.KEYCODE_ENTER && (event.getAction() == KeyEvent.ACTION_DOWN))
                {
                    bRet = true;

                    setLoadingEnabled(true);
                    // Paging restarts at zero so the results replace the current list, and the end
                    // flag is cleared so scrolling can load more of the new search.
                    clearData();

                    String search = ((EditText) v).getText().toString();

                    // Empty text becomes null, the same unfiltered query that show() sends.
                    if (!TextUtils.isEmpty(search))
                    {
                        m_strSearch = search;
                    }
                    else
                    {
                        m_strSearch = null;
                    }

                    ForexApplication.getInstance2().getSocialManager().getContestInviteManager().fetchInviteList(m_iNextRowStart, MAX_GET_COUNT, m_strSearch);
                }

                return bRet;
            }
        });
    }

    private void queryNext()
    {
        // After a short page, reaching the bottom sends no further requests until clearData resets
        // the flag.
        if (!m_bNoMoreRow)
        {
            setLoadingEnabled(true);
            ForexApplication.getInstance2().getSocialManager().getContestInviteManager().fetchInviteList(m_iNextRowStart, MAX_GET_COUNT, m_strSearch);
        }
    }

    private void setLoadingEnabled(boolean bEnable)
    {
        m_progressBar.setVisibility(bEnable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Handles the reply to an invite request. On ERROR, the event's message is shown as a toast
     * and the dialog closes. Any other status opens a message box on the current activity, and its
     * OK button closes the dialog.
     */
    public void onEventMainThread(ContestInviteManager.ContestJoinEvent event)
    {
        setLoadingEnabled(false);

        if (event.status == SocialManager.ResultState.ERROR)
        {
            Toast.makeText(m_popup.getContext(), event.message, Toast.LENGTH_SHORT).show();
            m_popup.dismiss();
        }
        else
        {
            BaseActivity.DialogOption positive = new BaseActivity.DialogOption(BaseApplication.getInstance().getString(R.string.configuration_alert_btn_ok), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    m_popup.dismiss();
                }
            }
            );
            BaseApplication.getInstance().getCurrentActivity().showMessage(R.string.discover_contest_invite_picker_header_text, R.string.discover_contest_invite_sent_msg, Gravity.CENTER, positive, null);
        }
    }

    /**
     * Example: starting at 0, a page of 20 moves the offset to 20 and leaves more to fetch; a
     * following page of 7 moves it to 27 and sets m_bNoMoreRow. When the total is an exact
     * multiple of 20, the end is found only by one more fetch that returns no rows. On any status
     * but SUCCESS, the rows and paging stay as they were and only the spinner is hidden.
     */
    public void onEventMainThread(ContestInviteManager.ContestInviteListEvent event)
    {
        if (event.status == SocialManager.ResultState.SUCCESS)
        {
            if (m_iNextRowStart == 0)
            {
                m_adapter.clearItems();
            }

            // A null list on success leaves paging unchanged but still refreshes the view.
            List<ContestInviteUnit> list = event.contestUnits;

            if (list != null)
            {
                ContestInviteUnit tItem = null;

                for (Iterator<ContestInviteUnit> it = list.iterator(); it.hasNext(); )
                {
                    tItem = it.next();

                    m_adapter.addItem(tItem);
                }

                int nListSize = list.size();

                // A short page means the server has no more rows
                if (nListSize < MAX_GET_COUNT)
                {
                    m_bNoMoreRow = true;
                }

                m_iNextRowStart += nListSize;
            }

            m_adapter.notifyDataSetChanged();
        }

        m_progressBar.setVisibility(View.INVISIBLE);
    }

    public void setOnDismissListener(final DialogInterface.OnDismissListener listener)
    {
        m_popup.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                ForexApplication.getInstance2().getSocialManager().getContestInviteManager().getEventBus().unregister(Popup_Contest_Invite_Picker.this);
                clearData();
                if (listener != null)
                {
                    listener.onDismiss(dialog);
                }
            }
        });
    }

    /**
     * Registers for manager events before fetching, so the reply to the first-page request can
     * reach this object. The search term is cleared, and the offset is zero after construction and
     * after each dismiss, so in those cases this call starts from the first unfiltered page.
     */
    public void show()
    {
        m_popup.show();

        m_progressBar.setVisibility(View.VISIBLE);
        m_strSearch = null;
        ForexApplication.getInstance2().getSocialManager().getContestInviteManager().getEventBus().register(this);
        ForexApplication.getInstance2().getSocialManager().getContestInviteManager().fetchInviteList(m_iNextRowStart, MAX_GET_COUNT, null);
    }
}
