/*
 * Shows the social contests for one contest mode as a list, with a progress bar while a load is
 * pending. onResume registers the fragment on the social manager's event bus and onPause
 * unregisters it. onResume and setUserVisibleHint both call reload, which shows the progress bar
 * and passes the mode to the social manager. Two onEvent overloads react to bus events on the UI
 * thread: e_2 events whose c equals the mode replace the list, and d_2 events, handled only in
 * going mode, mark one contest as joined by ID. The inner adapter holds the same list, so each
 * handler calls notifyDataSetChanged after changing it.
 */
package com.gallerex.fragments;

import com.gallerex.app.BaseApplication;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerex.common.d_2;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.control.ProgressBar.BubbleProgressBar;
import com.gallerex.core.manager.data.social.SocialContest;
import com.gallerex.core.manager.data.social.manager.f_2;
import com.gallerex.core.manager.data.social.manager.o;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.thridparty.ThirdPartyTracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Fragment_Discover_Contests_List extends BaseFragment
{
    /**
     * Created in onCreateView and handed to the adapter by reference. The event handlers change it
     * in place on the UI thread rather than replacing it, so the adapter sees each change.
     */
    private List<SocialContest> m_arrData       = null;
    private ListView            m_list          = null;
    private ProgressBar         m_progressBar   = null;
    private View                gRootView       = null;

    /**
     * Holds the last visibility hint. It starts true, so a fragment that never receives
     * setUserVisibleHint still reloads in onResume.
     */
    private boolean             m_bInViewPager  = true;
    /**
     * Passed with each reload request and compared with the c field of e_2 events, so this
     * fragment keeps only results for its own mode. It is also forwarded as "ContestMode" when a
     * row is clicked.
     */
    private int                 m_iContestMode  = 0;
    /**
     * Defaults to true, so the no-argument constructor gives mode 0 in going mode. It decides
     * whether d_2 events are handled and whether rows show the joined panel and the progress bar.
     */
    private boolean             m_bIsGoingMode  = true;

    public Fragment_Discover_Contests_List()
    {

    }

    public Fragment_Discover_Contests_List(int iContestMode)
    {
        this.m_iContestMode = iContestMode;

        // modes 0 and 1 list contests that are still going
        this.m_bIsGoingMode = (iContestMode == 0) || (iContestMode == 1);
    }

    /**
     * The progress bar shown here is hidden only when one of the onEvent handlers runs.
     * m_progressBar is null before onCreateView, so this must not run earlier; setUserVisibleHint
     * guards against that with getView().
     */
    private void reload()
    {
        startLoading();

        ForexApplication.getInstance2().getSocialManager().m().a(ForexApplication.getInstance2().getDataManager().g().e(), m_iContestMode);
    }

    private void startLoading()
    {
        m_progressBar.setVisibility(View.VISIBLE);
    }

    private void stopLoading()
    {
        // INVISIBLE keeps the bar's space in the layout, so the list does not shift when loading
        // ends.
        m_progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate, so the flag already holds while the base class's onCreate
        // runs.
        isAlone = true;

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with attachToRoot false; the fragment's container attaches the returned view
        // itself.
        gRootView = inflater.inflate(R.layout.discover_contests_list, container, false);

        m_list = (ListView) gRootView.findViewById(R.id.discover_contest_going_list);

        m_progressBar = (ProgressBar) gRootView.findViewById(R.id.dis_contest_list_progressBar);

        // Reused empty-state layout, filled with the contest icon and text. setEmptyView makes the
        // ListView show it instead of rows whenever the adapter reports zero items, for example
        // before the first e_2 event arrives or after an empty result.
        View emptyLayout = gRootView.findViewById(R.id.discover_contest_empty_view);

        ImageView emptyImg = (ImageView) emptyLayout.findViewById(R.id.list_empty_view_img);
        emptyImg.setImageResource(R.drawable.icon_contest_empty_discover);

        TextView emptyTv = (TextView) emptyLayout.findViewById(R.id.list_empty_view_tv);
        emptyTv.setText(R.string.discover_empty_view_contest);

        ((ListView) m_list).setEmptyView(emptyLayout);

        // A fresh list for each new view, so the adapter starts empty until an e_2 event fills it.
        m_arrData = new ArrayList<SocialContest>();
        
        // The override only calls super, so it behaves the same as a plain ContestGoingAdapter.
        final ContestGoingAdapter pContestListAdaptor =  new ContestGoingAdapter(getActivity(), m_arrData) {
            
            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
            }
            
        };

        m_list.setSelector(new ColorDrawable(BaseApplication.getInstance().getResources().getColor(R.color.sys_gray_bg)));
        m_list.setDivider(new ColorDrawable(BaseApplication.getInstance().getResources().getColor(R.color.sys_layout_boarder)));
        // A divider height of zero means the divider color set above takes up no space on screen.
        m_list.setDividerHeight(0);
        m_list.setAdapter(pContestListAdaptor);

        return gRootView;
    }

    /**
     * Ignored outside going mode. On SUCCESS it finds the first contest in m_arrData with the
     * event's ContestID and sets InContest, which getView turns into a visible joined panel. If no
     * contest matches, it shows a toast instead. On any other status it only hides the progress
     * bar. Nothing runs when the fragment has no activity.
     */
    public void onEvent(f_2.d_2 pEvent)
    {
        o.b_2 iStatus = pEvent.a;

        final String tContestID = pEvent.b;
        final Activity tActivity = getActivity();

        if(m_bIsGoingMode)
        {
            if(tActivity != null && iStatus == o.b_2.SUCCESS)
            {
                // The list and its views may only be touched on the UI thread, so every change is
                // posted there.
                tActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        stopLoading();

                        SocialContest tContest = null;

                        // Linear search: with duplicate IDs only the first match is marked.
                        for(SocialContest c : m_arrData)
                        {
                            if(tContestID.equals(c.ContestID))
                            {
                                tContest = c;
                                break;
                            }
                        }

                        if(tContest != null)
                        {
                            tContest.InContest = true;

                            ((ContestGoingAdapter) m_list.getAdapter()).notifyDataSetChanged();
                        }
                        else
                        {
                            Toast.makeText(tActivity, "ContestID對應不到Contest", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            else if(tActivity != null)
            {
                tActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        stopLoading();
                    }
                });
            }
        }
    }

    /**
     * Only events whose c matches this fragment's mode are handled, so several lists with
     * different modes can share one bus. On SUCCESS the contents of pEvent.b replace m_arrData. On
     * any other status the current rows stay and only the progress bar is hidden.
     */
    public void onEvent(final f_2.e_2 pEvent)
    {
        if(pEvent.c == m_iContestMode)
        {
            o.b_2 iStatus = pEvent.a;

            final Activity tActivity = getActivity();

            if(tActivity != null && iStatus == o.b_2.SUCCESS)
            {
                tActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        // Cleared first so that each load replaces the rows; otherwise repeated
                        // reloads would append duplicates.
                        m_arrData.clear();

                        for(SocialContest c : pEvent.b)
                        {
                            m_arrData.add(c);
                        }

                        ((ContestGoingAdapter) m_list.getAdapter()).notifyDataSetChanged();

                        stopLoading();
                    }
                });
            }
            else if(tActivity != null)
            {
                tActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        stopLoading();
                    }
                });
            }
        }
    }

    @Override
    public void loginOK()
    {
    }

    @Override
    public void onPause()
    {
        // Unregisters from the bus that onResume registered with, so no handler runs while the
        // fragment is paused.
        ForexApplication.getInstance2().getSocialManager().m().getEventBus().b(this);

        super.onPause();
    }

    @Override
    public void onResume()
    {
        // Registration comes before reload, so the handlers are already attached when the request
        // is issued.
        ForexApplication.getInstance2().getSocialManager().m().getEventBus().a(this);

        if(m_bInViewPager)
        {
            reload();
        }

        super.onResume();

        ((ContestGoingAdapter) m_list.getAdapter()).notifyDataSetChanged();
    }

    /**
     * This can be called before the view exists. In that case only the hint is stored, and
     * onResume reloads later if it is still true.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        m_bInViewPager = isVisibleToUser;

        if(m_bInViewPager && getView() != null)
        {
            reload();
        }
    }

    /**
     * Binds rows from the list it was given; each item's ID is its position.
     */
    class ContestGoingAdapter extends BaseAdapter
    {
        Context m_context;
        List<SocialContest> m_data;

        public ContestGoingAdapter(Context c, List<SocialContest> data)
        {
            m_context = c;

            m_data = data;
        }

        /**
         * Converts the string through d_2.b with the same pattern, then parses it. On
         * ParseException it returns the current time. That time is taken just before getView's own
         * new Date(), so the start difference is not positive and the row goes down the
         * started/ended path.
         */
        private Date getLocalDateTime(String d)
        {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Date tDate = null;

            try
            {
                tDate = f.parse(d_2.b(d, "yyyy-MM-dd HH:mm:ss"));
            }
            catch(ParseException e)
            {
                e.printStackTrace();
                tDate = new Date();
            }

            return tDate;
        }

        @Override
        public int getCount()
        {
            return m_data.size();
        }

        @Override
        public SocialContest getItem(int position)
        {
            return m_data.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;

            // Recycles convertView when one is given; a new row is inflated with a null parent
            // otherwise.
            if(view == null)
            {
                view = LayoutInflater.from(m_context).inflate(R.layout.discover_contestpage_list_row_new, null);
            }

            final SocialContest tContest = m_data.get(position);

            TextView tvTitle = (TextView) view.findViewById(R.id.discover_contest_list_row_tv_title);
            TextView tvDetail = (TextView) view.findViewById(R.id.discover_contest_list_row_tv_detail);
            TextView tvTime = (TextView) view.findViewById(R.id.discover_contest_list_row_tv_time);
            TextView tvJoin = (TextView) view.findViewById(R.id.discover_contest_list_row_tv_join);
            TextView tvJoinTotal = (TextView) view.findViewById(R.id.discover_contest_list_row_tv_join_total);
            TextView tvMoney = (TextView) view.findViewById(R.id.discover_contest_list_row_tv_money);
            TextView tvMoneyTotal = (TextView) view.findViewById(R.id.discover_contest_list_row_tv_money_total);
            TextView tvStart = (TextView) view.findViewById(R.id.discover_contest_list_row_tv_start);
            TextView tvStartTitle = (TextView) view.findViewById(R.id.discover_contest_list_row_tv_start_title);
            TextView tvGoing = (TextView) view.findViewById(R.id.discover_contest_list_row_tv_going);
            FDTImageView imgPhoto = (FDTImageView) view.findViewById(R.id.discover_contest_list_row_img_photo);
            ImageView imgGoing = (ImageView) view.findViewById(R.id.discover_contest_list_row_img_going);

            View panelJoined = view.findViewById(R.id.discover_contest_list_row_panel_joined);

            BubbleProgressBar lpBar = (BubbleProgressBar) view.findViewById(R.id.discover_contest_list_row_progress);

            // A new listener is set on each bind and captures this position's contest, so a
            // recycled row never opens the contest it showed before. Tracking is skipped when the
            // tracker is null.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    Bundle tBundle = new Bundle();
                    tBundle.putString("contestid", tContest.ContestID);
                    tBundle.putSerializable("LeaderContestTag", tContest);
                    tBundle.putBoolean("LeaderContestGoingTag", m_bIsGoingMode);
                    tBundle.putInt("ContestMode", m_iContestMode);
                    BaseApplication.getInstance().getNetworkManager().showView(85008, tBundle, false);
                    a_2 pAD = ForexApplication.getInstance2().getAppsFlyerTracker();
                    if(null != pAD)
                    {
                        pAD.trackADEvent(ThirdPartyTracker.TrackerEvent.CONTEST_CLICK.getName(), null);
                    }
                }
            });

            tvTitle.setText(tContest.ContestName);
            tvDetail.setText(tContest.ContestTitle);
            tvTime.setText(tContest.m_strTimeRange);

            String tPeopleCount = tContest.ContestantsCurrentTotal;

            // Null, empty and the literal "null" become "0". Other values are parsed and
            // truncated, so "12.7" gives "12". If parsing fails, the raw string is kept.
            if(tPeopleCount == null || tPeopleCount.equals("") || tPeopleCount.equals("null"))
            {
                tPeopleCount = String.valueOf(0);
            }
            else
            {
                try
                {
                    tPeopleCount = String.valueOf((int) Double.parseDouble(tPeopleCount));
                }
                catch(Exception e)
                {
                }
            }

            String tTargetCoin = tContest.ContestMaxCoins;

            if(tTargetCoin == null || tTargetCoin.equals("") || tTargetCoin.equals("null"))
            {
                tTargetCoin = String.valueOf(0);
            }

            // Mark and name fall back to empty strings so the concatenations below never show
            // "null".
            String tCurrencyMark = tContest.CoinMark;

            if(tCurrencyMark == null || tCurrencyMark.equals("") || tCurrencyMark.equals("null"))
            {
                tCurrencyMark = "";
            }

            String tCurrencyName = tContest.CoinName;

            if(tCurrencyName == null || tCurrencyName.equals("") || tCurrencyName.equals("null"))
            {
                tCurrencyName = "";
            }

            String tJoinAmount = tContest.ContestCurrentAmount;

            if(tJoinAmount == null || tJoinAmount.equals("") || tJoinAmount.equals("null"))
            {
                tJoinAmount = String.valueOf(0);
            }

            // Versions "2" and "3" show the progress bar: its range comes from the target and its
            // value from the joined amount, both truncated to int. For example, target "5000" and
            // amount "1250.5" give range 5000 and value 1250. The value is first set to 0 without
            // the animate flag, then to the amount with it.
            if(tContest.ContestVesion.equals("2") || tContest.ContestVesion.equals("3"))
            {
                lpBar.setVisibility(View.VISIBLE);
                lpBar.stopAnimation();
                lpBar.setPrefix(tCurrencyMark);
                lpBar.setRange((int) Double.parseDouble(tTargetCoin), 0);

                lpBar.setValue(0, false);
                lpBar.setValue((int) Double.parseDouble(tJoinAmount), true);

                tvMoney.setText(tCurrencyName + " " + tCurrencyMark + d_2.g(tJoinAmount));

                tvMoneyTotal.setVisibility(View.VISIBLE);
                tvMoneyTotal.setText(BaseApplication.getInstance().getString(R.string.contest_list_total_money_pre) + tCurrencyMark + d_2.g(tTargetCoin) + BaseApplication.getInstance().getString(R.string.contest_list_total_money_suf));
            }
            else
            {
                // Other versions show the ContestReward text in place of the bar and totals.
                lpBar.setVisibility(View.GONE);
                tvMoney.setText(tContest.ContestReward);
                tvMoneyTotal.setVisibility(View.GONE);
            }

            tvJoin.setText(tPeopleCount + BaseApplication.getInstance().getResources().getString(R.string.discover_contest_joined));
            // The "of n to activate" text is used only for version "3" when d_2.b_2.a accepts
            // ContestActiveUserSum with 0; any other row shows the plain joined label.
            if(tContest.ContestVesion.equals("3") && d_2.b_2.a(tContest.ContestActiveUserSum, 0))
            {
                tvJoinTotal.setText(getString(R.string.discover_contest_list_row_of_n_to_activate, tContest.ContestActiveUserSum));
            }
            else
            {
                tvJoinTotal.setText(R.string.contest_list_joined);
            }

            // This overrides the visibility chosen above: in going mode the bar is shown even for
            // versions other than 2 and 3, and outside going mode it is always hidden.
            if(m_bIsGoingMode)
            {
                if(tContest.InContest)
                {
                    panelJoined.setVisibility(View.VISIBLE);
                }
                else
                {
                    panelJoined.setVisibility(View.INVISIBLE);
                }

                lpBar.setVisibility(View.VISIBLE);
                lpBar.needDrawText(true);
            }
            else
            {
                panelJoined.setVisibility(View.INVISIBLE);
                lpBar.setVisibility(View.GONE);
                lpBar.needDrawText(false);
            }

            String tPhotoID = tContest.ContestIcon;

            // Null, empty or "null" icons clear the image, so a recycled row does not keep the
            // previous contest's picture.
            if(tPhotoID == null || tPhotoID.equals("") || tPhotoID.equals("null"))
            {
                imgPhoto.setImageURI(null);
            }
            else
            {
                imgPhoto.setImageUrl(tPhotoID, (int) d_2.a(70.0F));
            }

            Date saStartDate = getLocalDateTime(tContest.StartDate);
            Date saNow = new Date();

            // Whole days come from integer division by 86,400,000 ms and round down. For example,
            // a start 36 hours away shows 1, and one 20 hours away shows 0.
            long iDiff = saStartDate.getTime() - saNow.getTime();

            if(iDiff > 0)
            {
                long iDays = iDiff / (24 * 60 * 60 * 1000);

                tvStart.setText(String.valueOf(iDays));

                tvStartTitle.setText(R.string.contest_list_days_to_start);

                // Not-yet-started rows show an activated or inactivated dot and title, depending
                // on ContestEnable.
                boolean tEnable = d_2.b_2.a(tContest.ContestEnable);

                if(tEnable)
                {
                    imgGoing.setImageResource(R.drawable.contest_dot_start);

                    tvGoing.setText(R.string.discover_contest_status_title_activated);
                }
                else
                {
                    imgGoing.setImageResource(R.drawable.contest_dot_stop);

                    tvGoing.setText(R.string.discover_contest_status_title_inactivated);
                }

                String tPriceUnit = tContest.PriceUnit;
                String tActiveNow = tContest.ContestActiveUserSum;

                if(tContest.ContestVesion.equals("2") || tContest.ContestVesion.equals("3"))
                {
                    // The middle marker is disabled when the contest is enabled or when d_2.b_2.c
                    // holds for the unit price, target or active count. Otherwise it is placed at
                    // price / target × active. For example, price 100, target 5000 and active 10
                    // give 0.02 × 10 = 0.2.
                    if(tEnable || d_2.b_2.c(tPriceUnit) || d_2.b_2.c(tTargetCoin) || d_2.b_2.c(tActiveNow))
                    {
                        lpBar.setMiddleEnabled(false);
                    }
                    else
                    {
                        lpBar.setMiddleEnabled(true);
                        lpBar.setMiddleDrawable(R.drawable.contest_user_needed);

                        float fPortion = Float.parseFloat(tPriceUnit) / Float.parseFloat(tTargetCoin);

                        lpBar.setMiddlePortion(fPortion * Float.parseFloat(tActiveNow));
                        lpBar.setMiddleValue(tActiveNow);
                    }
                }
            }
            else
            {
                // Started contests never show the middle marker. They count whole days down to
                // EndDate, or show 0 with the ended status once EndDate has passed.
                lpBar.setMiddleEnabled(false);

                Date saEndDate = getLocalDateTime(tContest.EndDate);

                iDiff = saEndDate.getTime() - saNow.getTime();

                if(iDiff > 0)
                {
                    long iDays = iDiff / (24 * 60 * 60 * 1000);

                    tvStart.setText(String.valueOf(iDays));

                    tvStartTitle.setText(R.string.contest_list_days_to_end);

                    imgGoing.setImageResource(R.drawable.contest_dot_start);

                    tvGoing.setText(R.string.contest_leader_status_title_started);
                }
                else
                {
                    tvStart.setText(String.valueOf(0));

                    tvStartTitle.setText(R.string.contest_list_days);

                    imgGoing.setImageResource(R.drawable.contest_dot_stop);

                    tvGoing.setText(R.string.contest_leader_status_title_endded);
                }
            }

            return view;
        }
    }
}
