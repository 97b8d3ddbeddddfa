/*
 * Shows one contest's detail page and lets the user join it or share it. onCreate reads the
 * contest (or only its id), a page mode and a contest mode from the arguments. onCreateView
 * inflates the layout, wires the join button and fills the header through initView. onResume
 * registers with the contest manager's event bus, fills the image and description through reload,
 * and fetches the contest when only the id is known. The fetch answer arrives in
 * onEventMainThread, which stores the contest and runs initView and reload again; the join answer
 * arrives in onEvent, and the bus is unregistered in onPause so answers are handled only while the
 * page is resumed.
 */
package com.gallerex.fragments;

import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerex.common.CommonUtils;
import com.gallerex.common.log.LogUtils;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.control.ProgressBar.BubbleProgressBar;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.social.SocialContest;
import com.gallerex.core.manager.data.social.manager.ClientHolder;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.util.TitleBarHelper;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Sharing;
import com.gallerex.thridparty.ThirdPartyTracker;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Fragment_Discover_Contests_Join extends BaseFragment
{
    /**
     * Argument keys read in onCreate; JOIN_CONTEST_ID_TAG is consulted only when no contest object
     * was passed.
     */
    public static final String JOIN_PAGE_TAG            = "JoinPageMode";
    public static final String JOIN_CONTEST_TAG         = "JoinContestTag";
    public static final String JOIN_CONTEST_ID_TAG      = "contestid";
    public static final String FROM_LIST_TAG            = "FromListTag";

    /**
     * Set from the arguments or from a fetch result; until then only mContestId is known and most
     * methods leave the page untouched.
     */
    private SocialContest m_contest;
    private String mContestId;

    private ProgressBar   m_progressBar;
    private FDTImageView  m_imgPhoto;
    private WebView       m_wbConent;
    private JoinPageMode  m_enMode            = JoinPageMode.NORNAL;
    private boolean       m_bIsFromList       = true;
    /**
     * Reset to true on each initView pass and set false only once the end date has passed.
     */
    private boolean       m_bIsOnGoing        = true;
    /**
     * Set when the user picks the search-school option in the eligibility dialog; onResume clears
     * it and refetches the contest so a newly chosen school is taken into account.
     */
    private boolean       m_bSearchedSchool   = false;
    /**
     * Starts from the argument (default -1), is recomputed by initView from the start and end
     * dates, and is forwarded to the next view after a successful join.
     */
    private int           m_iContestMode      = -1; // 0: Started, 1: Not Started, 2: Finished

    public enum JoinPageMode
    {
        NORNAL, JOINED
    }

    public void initTitleBar(View view)
    {
        TitleBarHelper.setupTitleBar(view, R.string.dis_about);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        Serializable mode = bundle.getSerializable(JOIN_PAGE_TAG);
        // A missing mode falls back to NORNAL; any other stored value is cast to JoinPageMode.
        m_enMode = mode == null ? JoinPageMode.NORNAL : (JoinPageMode) mode;
        m_contest = (SocialContest) bundle.getSerializable(JOIN_CONTEST_TAG);
        // The id is read only when no contest object came in; onResume uses it to fetch the
        // contest.
        if (m_contest == null)
        {
            mContestId = bundle.getString(JOIN_CONTEST_ID_TAG);
        }
        m_bIsFromList = bundle.getBoolean(FROM_LIST_TAG);
        // initView overwrites this once the contest dates are known, so the argument value matters
        // only while no contest is shown.
        m_iContestMode = bundle.getInt("ContestMode", -1);
    }

    /**
     * Fills the contest image and the description web view, and does nothing until m_contest is
     * set. It writes into whichever view m_imgPhoto holds; initView switches that to the small
     * photo for finished contests, so calling initView first (as onCreateView before onResume, and
     * onEventMainThread) decides which image gets filled.
     */
    private void reload()
    {
        if (m_contest != null)
        {
            String urlImg = m_contest.ContestIcon;
            // The icon string may be null, empty or the literal text "null"; all three clear the
            // current image URI and fall back to the bundled drawable.
            if (urlImg == null || urlImg.equals("") || urlImg.equals("null"))
            {
                m_imgPhoto.setImageURI((Uri) null);
                m_imgPhoto.setImageResource(R.drawable.november_contest_button_joined);
            }
            else
            {
                m_imgPhoto.setImageUrl(urlImg, 80);
            }
            try
            {
                String strContent = m_contest.Description;
                if (strContent == null)
                    strContent = "";
                try
                {
                    // The description is loaded as HTML, where raw line breaks would not show, so
                    // each LF or CRLF becomes <br/>; for example "a\r\nb" becomes "a<br/>b".
                    strContent = strContent.replaceAll("\r?\n", "<br/>");
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Loaded with a null base URL as UTF-8 HTML; any exception is only printed,
                // leaving the web view as it was.
                m_wbConent.loadDataWithBaseURL(null, strContent, "text/html", "utf-8", null);
            } catch (Exception e)
            {
              e.printStackTrace();
            }
        }
    }

    /**
     * Fills the header from m_contest and does nothing while root or m_contest is null. It sets
     * the join button state, titles, share handlers, the status label and day count from the start
     * and end dates, participant and prize text and the bubble progress bar, and records
     * m_iContestMode for the join flow.
     */
    private void initView(View root)
    {
        if (root != null && m_contest != null)
        {
            setJoinBtnStatus(root);
            ((TextView) root.findViewById(R.id.discover_contest_detail_header_tv_title)).setText(m_contest.ContestName);

            ((TextView)root.findViewById(R.id.discover_contest_detail_header_tv_detail)).setText(m_contest.ContestTitle);
            ((TextView)root.findViewById(R.id.discover_contest_detail_header_tv_time)).setText(m_contest.m_strTimeRange);

            // Share controls become visible only here, so they appear once a contest is shown.
            root.findViewById(R.id.discover_contest_detail_header_tv_share).setVisibility(View.VISIBLE);
            root.findViewById(R.id.discover_contest_detail_header_img_share).setVisibility(View.VISIBLE);

            View.OnClickListener onClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // When the user is not logged in the tap goes to target 70001 instead of
                    // sharing. The join button makes the same check.
                    if (!DataManager.getInstance().getStore().isLoggedIn())
                    {
                        BaseApplication.getInstance().getNetworkManager().showView(70001, null, false);
                    }
                    else
                    {
                        try
                        {
                            // The panel's drawing cache is turned into a separate bitmap with
                            // Bitmap.createBitmap before the cache is disabled, since disabling it
                            // releases the cached bitmap; that bitmap becomes the sharing banner
                            // shown in the popup.
                            View v = getView().findViewById(R.id.discover_contest_join_panel_root);
                            v.setDrawingCacheEnabled(true);
                            Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
                            v.setDrawingCacheEnabled(false);
                            new Popup_Sharing(BaseApplication.getInstance().getCurrentActivity()).show(CommonUtils.createSharingBanner(bitmap));
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            };
            // The share text and icon use one listener, so both behave the same.
            root.findViewById(R.id.discover_contest_detail_header_tv_share).setOnClickListener(onClickListener);
            root.findViewById(R.id.discover_contest_detail_header_img_share).setOnClickListener(onClickListener);

            // A date that fails to parse comes back as the current time; since sDate is built just
            // before nowDate, a bad start date gives sHour of zero or less and falls through to
            // the end date check.
            Date sDate = getLocalDateTime(m_contest.StartDate);
            Date nowDate = new Date();
            Date eDate = getLocalDateTime(m_contest.EndDate);
            // Holds milliseconds until the start; a positive value means the contest has not
            // started.
            long sHour = sDate.getTime() - nowDate.getTime();
            ImageView statusDot =  (ImageView)root.findViewById(R.id.discover_contest_detail_header_img_going);
            TextView statusTV = (TextView)root.findViewById(R.id.discover_contest_detail_header_tv_detail);
            m_bIsOnGoing = true;
            // Three cases follow: before start (mode 1), between start and end (mode 0) and after
            // end (mode 2); each sets the status dot, status text, day counter and its caption.
            if (sHour > 0)
            {
                if (CommonUtils.StringChecks.isYes(m_contest.ContestEnable))
                {// show the label if the contest is activated.
                    statusDot.setImageResource(R.drawable.contest_dot_start);
                    statusTV.setText(R.string.discover_contest_status_title_activated);
                } else
                {// show the label

                    statusDot.setImageResource(R.drawable.contest_dot_stop);
                    statusTV.setText(R.string.discover_contest_status_title_inactivated);
                }
                ((TextView) root.findViewById(R.id.discover_contest_detail_header_tv_day)).setText(String.valueOf(sHour / (3600 * 24 * 1000)));
                ((TextView) root.findViewById(R.id.discover_contest_detail_header_tv_day_title)).setText(R.string.contest_list_days_to_start);

                // Before start the dot and text depend on ContestEnable, while the counter shows
                // whole days to start.
                m_iContestMode = 1; // Not Started
            }
            else
            {
                // Milliseconds until the end. Day counts use integer division by 86,400,000 ms, so
                // 90,000,000 ms left shows 1 and anything under a day shows 0.
                long remaindHour = eDate.getTime() - nowDate.getTime();
                if (remaindHour > 0)
                {
                    // show the label

                    statusDot.setImageResource(R.drawable.contest_dot_start);
                    statusTV.setText(R.string.contest_leader_status_title_started);
                    ((TextView) root.findViewById(R.id.discover_contest_detail_header_tv_day)).setText(String.valueOf(remaindHour / (3600 * 24 * 1000)));
                    ((TextView) root.findViewById(R.id.discover_contest_detail_header_tv_day_title)).setText(R.string.contest_list_days_to_end);

                    m_iContestMode = 0; // Started
                }
                else
                {
                    // Finished contest: the large photo is hidden and m_imgPhoto is repointed to
                    // the small photo view, which reload then fills; the join, joined, ranking,
                    // not-eligible and spacer views are removed from the layout.
                    m_bIsOnGoing = false;

                    m_imgPhoto.setVisibility(View.GONE);
                    m_imgPhoto = (FDTImageView) root.findViewById(R.id.discover_contest_detail_header_img_photo_small);
                    m_imgPhoto.setVisibility(View.VISIBLE);
                    root.findViewById(R.id.discover_contest_detail_header_panel_joined).setVisibility(View.GONE);
                    root.findViewById(R.id.discover_contest_detail_header_tv_joinnow).setVisibility(View.GONE);
                    root.findViewById(R.id.discover_contest_detail_header_tv_ranking).setVisibility(View.GONE);
                    root.findViewById(R.id.discover_contest_detail_header_tv_not_eligible).setVisibility(View.GONE);
                    root.findViewById(R.id.discover_contest_detail_header_view_space).setVisibility(View.GONE);

                    // show the label

                    statusDot.setImageResource(R.drawable.contest_dot_stop);
                    statusTV.setText(R.string.contest_leader_status_title_endded);
                    ((TextView) root.findViewById(R.id.discover_contest_detail_header_tv_day)).setText(String.valueOf(0));
                    ((TextView) root.findViewById(R.id.discover_contest_detail_header_tv_day_title)).setText(R.string.contest_list_days);

                    m_iContestMode = 2; // Finished
                }
            }
            // Participant count arrives as a string. Null, empty or "null" shows 0, and a numeric
            // string is truncated to a whole number, so "12.0" and "12.7" both show 12; a string
            // that does not parse is shown as it came.
            String nParticipants = m_contest.ContestantsCurrentTotal;
            if (nParticipants == null || nParticipants.equals("") || nParticipants.equals("null"))
                nParticipants = String.valueOf(0);
            else
            {
                try
                {
                    nParticipants = String.valueOf((int) Double.parseDouble(nParticipants));
                } catch (Exception e)
                {
                }
            }
            // Total and prize default to "0" for null, empty or "null", and the mark and coin name
            // default to empty, so the text built below never shows "null" from these fields.
            String nTotal = m_contest.ContestMaxCoins;
            if (nTotal == null || nTotal.equals("") || nTotal.equals("null"))
                nTotal = String.valueOf(0);

            String mark = m_contest.CoinMark;
            if (mark == null || mark.equals("") || mark.equals("null"))
                mark = "";
            String coinName = m_contest.CoinName;
            if (coinName == null || coinName.equals("") || coinName.equals("null"))
                coinName = "";

            String nPrize = m_contest.ContestCurrentAmount;
            if (nPrize == null || nPrize.equals("") || nPrize.equals("null"))
                nPrize = String.valueOf(0);

            // Versions "2" and "3" show coin name, mark and the formatted current amount plus a
            // total line; every other version shows ContestReward and hides the total line.
            if(m_contest.ContestVesion.equals("2") || m_contest.ContestVesion.equals("3") ) {
                ((TextView) root.findViewById(R.id.discover_contest_detail_header_tv_money))
                   .setText(coinName+" "+mark + CommonUtils.formatNumberString(nPrize));

                ((TextView) root.findViewById(R.id.discover_contest_detail_header_tv_money_total))
                   .setText(BaseApplication.getInstance().getString(R.string.contest_join_total_money_pre) + mark+CommonUtils.formatNumberString(nTotal));
                ((TextView) root.findViewById(R.id.discover_contest_detail_header_tv_money_total)).setVisibility(View.VISIBLE);
            }
            else
            {
                ((TextView) root.findViewById(R.id.discover_contest_detail_header_tv_money)).setText(m_contest.ContestReward);
                ((TextView) root.findViewById(R.id.discover_contest_detail_header_tv_money_total)).setVisibility(View.GONE);
            }

            ((TextView) root.findViewById(R.id.discover_contest_detail_header_tv_join)).setText(nParticipants
                    + BaseApplication.getInstance().getResources().getString(R.string.discover_contest_joined));

            TextView joinTotal = (TextView) root.findViewById(R.id.discover_contest_detail_header_tv_join_total);
            // Only version "3" with ContestActiveUserSum above 0 shows the
            // "of n to activate" text.
            if (m_contest.ContestVesion.equals("3") && CommonUtils.StringChecks.isNumberAbove(m_contest.ContestActiveUserSum, 0)) {
                joinTotal.setText(getString(R.string.discover_contest_list_row_of_n_to_activate, m_contest.ContestActiveUserSum));
            } else {
                joinTotal.setText(R.string.contest_list_joined);
            }

//          update progress
            BubbleProgressBar pb = (BubbleProgressBar)root.findViewById(R.id.discover_contest_detail_header_progress);

            // The bubble bar is shown only for versions "2" and "3" and only before the end date,
            // using the same start and end checks as the status text above.
            if(m_contest.ContestVesion.equals("2") || m_contest.ContestVesion.equals("3")) {
                if((sDate.getTime() - nowDate.getTime()) > 0) {
                    pb.setVisibility(View.VISIBLE);
                    pb.stopAnimation();
                    pb.setPrefix(mark);
                    // Range and value are truncated to ints, so a total of "1000.9" gives a range
                    // of 1000; the bar is set to 0 before the current prize is set.
                    pb.setRange((int)Double.parseDouble(nTotal), 0);
                    pb.setValue(0, false);
                    pb.setValue((int)Double.parseDouble(nPrize), true);

                    String priceUnit = m_contest.PriceUnit;
                    String activeUserSum = m_contest.ContestActiveUserSum;

                    // The middle marker is hidden when the contest is enabled or any of its three
                    // inputs is empty.
                    if (CommonUtils.StringChecks.isYes(m_contest.ContestEnable)
                        || CommonUtils.StringChecks.isNullOrEmpty(priceUnit) || CommonUtils.StringChecks.isNullOrEmpty(nTotal) || CommonUtils.StringChecks.isNullOrEmpty(activeUserSum)) {
                        pb.setMiddleEnabled(false);
                    } else {
                        pb.setMiddleEnabled(true);
                        pb.setMiddleDrawable(R.drawable.contest_user_needed);
                        // The marker sits at price unit divided by total, times the active user
                        // sum; for example 10 / 1000 * 50 gives 0.5.
                        pb.setMiddlePortion(Float.parseFloat(priceUnit) / Float.parseFloat(nTotal) * Float.parseFloat(activeUserSum));
                        pb.setMiddleValue(activeUserSum);
                    }
                }
                else if ((eDate.getTime() - nowDate.getTime()) > 0) {
                    pb.setVisibility(View.VISIBLE);
                    pb.stopAnimation();
                    pb.setPrefix(mark);
                    pb.setRange((int)Double.parseDouble(nTotal), 0);
                    pb.setValue(0, false);
                    pb.setValue((int)Double.parseDouble(nPrize), true);
                    pb.setMiddleEnabled(false);
                }
                else {
                    // Ended contests hide the bar.
                    pb.setVisibility(View.GONE);
                }
            }
            else {
                pb.setVisibility(View.GONE);
            }
        }
    }

    private void showLoading()
    {
        m_progressBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading()
    {
        // INVISIBLE rather than GONE keeps the spinner's layout space, so the page does not shift.
        m_progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * A failed fetch counts as a cancelled contest only when the message equals this exact text,
     * ignoring case; any other message is shown as a toast.
     */
    private boolean isCancelled(String strMsg)
    {
        return "This game has been canceled.".equalsIgnoreCase(strMsg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout is inflated without attaching to the container. The header photo gets the
        // bundled drawable first, and an OutOfMemoryError from loading it is caught so the page
        // still builds.
        final View rootview = inflater.inflate(R.layout.discover_contests_joinpage_new, container, false);
        try
        {
            ImageView leaderbg = (ImageView) rootview.findViewById(R.id.discover_contest_join_layout_header)
                    .findViewById(R.id.discover_contest_detail_header_img_photo);
            leaderbg.setImageResource(R.drawable.november_contest_button_joined);
        } catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }
        initTitleBar(rootview);

        m_progressBar = (ProgressBar) rootview.findViewById(R.id.discover_contest_join_progress_bar);
        m_wbConent = (WebView) rootview.findViewById(R.id.discover_contest_join_wb_content);
        // m_imgPhoto starts as the large header photo; initView may swap it for the small one.
        m_imgPhoto = (FDTImageView) rootview.findViewById(R.id.discover_contest_detail_header_img_photo);

        rootview.findViewById(R.id.discover_contest_detail_header_tv_joinnow).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // Taps do nothing until a contest is loaded. Checks run in order: not logged in,
                // eligible, school contest without a school setting, then a plain not-eligible
                // dialog.
                if (m_contest != null) {
                    if (!DataManager.getInstance().getStore().isLoggedIn())
                    {
                        BaseApplication.getInstance().getNetworkManager().showView(70001, null, false);
                    }
                    // current user is qualified to join this contest?
                    else if (m_contest.Eligibility)
                    {
                        // isLoading blocks repeat join requests while one is in flight.
                        // onEvent(ContestJoinResult) clears it, and setJoinBtnStatus shows the spinner
                        // meanwhile.
                        if (!m_contest.isLoading)
                        {
                            m_contest.isLoading = true;
                            setJoinBtnStatus(rootview);
                            ForexApplication.getInstance2().getSocialManager().getContestInfoManager().joinContest(m_contest.ContestID);
                        }
                    }
                    else if (m_contest.IsSchoolContest && !m_contest.UserSchoolSetting)
                    {
                        // The dialog offers close, whose handler is empty, or search school, which
                        // opens view 70006 and sets m_bSearchedSchool so onResume refetches the
                        // contest.
                        String title = BaseApplication.getInstance().getString(R.string.contest_list_dialog_title);
                        String message = BaseApplication.getInstance().getString(R.string.contest_list_dialog_msg_no_shcool);
                        BaseActivity.DialogOption cancel = new BaseActivity.DialogOption(BaseApplication.getInstance().getString(R.string.contest_list_dialog_btn_close),
                                new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {

                            }
                        });
                        BaseActivity.DialogOption ok = new BaseActivity.DialogOption(BaseApplication.getInstance().getString(R.string.contest_list_dialog_btn_search_school),
                                new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                BaseApplication.getInstance().getNetworkManager().showView(70006, null, false);
                                m_bSearchedSchool = true;
                            }
                        });
                        BaseApplication.getInstance().getCurrentActivity().showMessage(title, message, Gravity.CENTER, ok, cancel);
                    }
                    else
                    {
                        String title = BaseApplication.getInstance().getString(R.string.contest_list_dialog_title);
                        String message = BaseApplication.getInstance().getString(R.string.contest_list_dialog_msg_not_eligible);
                        BaseActivity.DialogOption cancel = new BaseActivity.DialogOption(BaseApplication.getInstance().getString(R.string.contest_list_dialog_btn_close),
                                new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {

                            }
                        });

                        // Only a close button is passed; the ok slot is null.
                        BaseApplication.getInstance().getCurrentActivity().showMessage(title, message, Gravity.CENTER, null, cancel);
                    }
                }
            }
        });

        // initView runs after m_imgPhoto and the button listener are set up, because it may
        // replace m_imgPhoto and redraws the join controls.
        initView(rootview);

        return rootview;
    }

    @Override
    public void loginOK()
    {

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registering on each resume pairs with the unregister in onPause, so contest results
        // reach this fragment only while it is resumed.
        ForexApplication.getInstance2().getSocialManager().getContestInfoManager().getEventBus().register(this);
        // reload does nothing while only the id is known; the fetch result runs it again.
        reload();
        if (this.m_contest == null)
        {
            // With no id either, the transition is hidden and a debug line logged, and the fetch
            // below is then sent with a null id.
            if (mContestId == null)
            {
                LogUtils.debug("css", "[onResume] m_contest and mContestId are null.");
                BaseApplication.getInstance().getNetworkManager().hideTransition();
            }
            showLoading();
            ForexApplication.getInstance2().getSocialManager().getContestInfoManager().fetchContest(mContestId);
        }
        else
        {
            // Returning from the school search refetches the contest; the flag is cleared first so
            // this happens once per search.
            if (m_bSearchedSchool)
            {
                m_bSearchedSchool = false;
                ForexApplication.getInstance2().getSocialManager().getContestInfoManager().fetchContest(this.m_contest.ContestID);
            }
        }

    }

    @Override
    public void onPause()
    {
        ForexApplication.getInstance2().getSocialManager().getContestInfoManager().getEventBus().unregister(this);
        super.onPause();
    }

    /**
     * Handles the result of fetchContest. On success the new contest replaces m_contest and
     * initView then reload redraw the page; otherwise a cancelled-contest message opens a dialog
     * whose button opens view 99992, and any other message is toasted.
     */
    public void onEventMainThread(final ClientHolder.ContestResult event)
    {
        hideLoading();
        if (event.status == SocialManager.ResultState.SUCCESS)
        {
            m_contest = event.contest;
            initView(getView());
            reload();
        } else
        {
            if (isCancelled(event.message))
            {
                BaseActivity.DialogOption ok = new BaseActivity.DialogOption(BaseApplication.getInstance().getString(R.string.contest_list_dialog_btn_close),
                        new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        BaseApplication.getInstance().getNetworkManager().showView(99992, null, false);
                    }
                });
                BaseApplication.getInstance().getCurrentActivity().showMessage(null, event.message, Gravity.CENTER, ok, (BaseActivity.DialogOption) null);
            } else
            {
                Toast.makeText(getActivity(), event.message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles the result of joinContest. isLoading is cleared first so a later tap can join again,
     * and UI work is posted through runOnUiThread. Success records the join with the tracker when
     * one exists and opens view 85008; failure hides loading and redraws the join controls from
     * the contest's button state.
     */
    public void onEvent(final ClientHolder.ContestJoinResult event)
    {
        final SocialManager.ResultState status = event.status;
        final Activity parent = getActivity();
        m_contest.isLoading = false;
        if (parent != null && status == SocialManager.ResultState.SUCCESS)
        {
            ThirdPartyTracker analytics = ForexApplication.getInstance2().getAppsFlyerTracker();
            if (analytics != null)
            {
                analytics.trackADEvent(ThirdPartyTracker.TrackerEvent.CONTEST_JOINED.getName(), null);
            }

            parent.runOnUiThread(new Runnable()
            {
                @Override
                public void run() {
                    if (m_contest != null)
                    {
                        Bundle bundle = new Bundle();
                        // Literal keys; "contestid" matches JOIN_CONTEST_ID_TAG, and the contest
                        // mode passed on is the one initView computed.
                        bundle.putString("contestid", m_contest.ContestID);
                        bundle.putSerializable("LeaderContestTag", m_contest);
                        bundle.putSerializable("LeaderContestJoinThenInviteTag", true);
                        bundle.putInt("ContestMode", m_iContestMode);
                        BaseApplication.getInstance().getNetworkManager().showView(85008, bundle, false);
                    }
                }
            });

        } else
        {
            parent.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    hideLoading();
                    View root = getView();
                    if (root != null && m_contest != null)
                    {
                        setJoinBtnStatus(root);
                    }
                }
            });

        }
    }

    /**
     * Converts strTime from UTC (CommonUtils.parseAndFormatTime) to the pattern, then parses it in the default time zone. A
     * parse failure returns the current time instead of throwing.
     */
    private Date getLocalDateTime(String strTime)
    {
        // The same pattern is used for the UTC conversion and for this parse so the two steps
        // agree.
        SimpleDateFormat sdfFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date rtnValue;
        try
        {
            rtnValue = sdfFormat.parse(CommonUtils.parseAndFormatTime(strTime, "yyyy-MM-dd HH:mm:ss"));
        } catch (ParseException e)
        {
            e.printStackTrace();
            rtnValue = new Date();
        }
        return rtnValue;
    }

    /**
     * Shows exactly one of four join controls: the spinner while a join is in flight, join-now for
     * "CANJOIN", the joined panel for "JOINED", and the not-eligible label for any other value,
     * including null. The ranking text is hidden in every case.
     */
    private void setJoinBtnStatus(View root)
    {
        root.findViewById(R.id.discover_contest_detail_header_tv_ranking).setVisibility(View.INVISIBLE);
        // isLoading is checked first so the spinner wins over whatever ContestJoinButton says.
        if (m_contest.isLoading)
        {
            root.findViewById(R.id.discover_contest_detail_header_pb_join).setVisibility(View.VISIBLE);
            root.findViewById(R.id.discover_contest_detail_header_tv_joinnow).setVisibility(View.INVISIBLE);
            root.findViewById(R.id.discover_contest_detail_header_panel_joined).setVisibility(View.INVISIBLE);
            root.findViewById(R.id.discover_contest_detail_header_tv_not_eligible).setVisibility(View.INVISIBLE);
        } else if ("CANJOIN".equals(m_contest.ContestJoinButton))
        {
            root.findViewById(R.id.discover_contest_detail_header_pb_join).setVisibility(View.INVISIBLE);
            root.findViewById(R.id.discover_contest_detail_header_tv_joinnow).setVisibility(View.VISIBLE);
            root.findViewById(R.id.discover_contest_detail_header_panel_joined).setVisibility(View.INVISIBLE);
            root.findViewById(R.id.discover_contest_detail_header_tv_not_eligible).setVisibility(View.INVISIBLE);
        } else if ("JOINED".equals(m_contest.ContestJoinButton))
        {
            root.findViewById(R.id.discover_contest_detail_header_pb_join).setVisibility(View.INVISIBLE);
            root.findViewById(R.id.discover_contest_detail_header_tv_joinnow).setVisibility(View.INVISIBLE);
            root.findViewById(R.id.discover_contest_detail_header_panel_joined).setVisibility(View.VISIBLE);
            root.findViewById(R.id.discover_contest_detail_header_tv_not_eligible).setVisibility(View.INVISIBLE);
        } else
        {
            root.findViewById(R.id.discover_contest_detail_header_pb_join).setVisibility(View.INVISIBLE);
            root.findViewById(R.id.discover_contest_detail_header_tv_joinnow).setVisibility(View.INVISIBLE);
            root.findViewById(R.id.discover_contest_detail_header_panel_joined).setVisibility(View.INVISIBLE);
            root.findViewById(R.id.discover_contest_detail_header_tv_not_eligible).setVisibility(View.VISIBLE);
        }
    }
}
