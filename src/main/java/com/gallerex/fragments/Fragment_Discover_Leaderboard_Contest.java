/*
 * Shows one contest's detail screen: a header that reflects whether the contest has not started,
 * is running or has ended, plus join, share and about actions, and a daily leaderboard with the
 * user's own row below it. onCreate reads the contest and its ID from the arguments, and
 * onCreateView builds the adapter and calls initContestTitle to fill the header. onResume
 * registers on the ranking and contest-info event buses and requests the ranking, and the contest
 * when needed; onPause unregisters. The event handlers refill the list or rerun initContestTitle.
 * A join result sets m_bJoinThenInvite so the next contest result can offer an invite dialog.
 * m_iContestMode (1 not started, 0 running, 2 ended) chooses the adapter's extend mode.
 */
package com.gallerex.fragments;

import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerex.adapter.AnimatedAdapter;
import com.gallerex.adapter.ClickCallback;
import com.gallerex.adapter.LeaderboardAdapter;
import com.gallerex.adapter.MarginAnimation;
import com.gallerex.adapter.SlideAnimation;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.log.LogUtils;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.control.ProgressBar.BubbleProgressBar;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.social.SocialContest;
import com.gallerex.core.manager.data.social.SocialLeader;
import com.gallerex.core.manager.data.social.SocialLeaders;
import com.gallerex.core.manager.data.social.manager.ClientHolder;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialRankingManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Contest_Invite_Picker;
import com.gallerex.popup.Popup_Sharing;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Fragment_Discover_Leaderboard_Contest extends BaseFragment {

	/**
	 * Contest ID used for ranking and contest fetches and for the invite picker; replaced by the
	 * fetched contest's ContestID on each successful contest result.
	 */
	private String m_strTargetID;
	/**
	 * Contest shown in the header; null when the arguments carry none, in which case onResume
	 * fetches it by m_strTargetID.
	 */
	private SocialContest m_contest;
	/**
	 * Read from the arguments; when false, initContestTitle hides the user's own row and turns on
	 * the adapter's win labels.
	 */
	private boolean m_bIsContestGoing;
	/**
	 * Set when a join result arrives and cleared by the next successful contest result, which may
	 * then show the invite dialog; while set, onResume also refetches the contest.
	 */
	private boolean m_bJoinThenInvite;
	/**
	 * Set when the user opens the school search from the dialog; onResume clears it and refetches
	 * the contest so the header reflects any new school setting.
	 */
	private boolean m_bSearchedSchool;
	/**
	 * -1 until initContestTitle sets it to 1 (before start), 0 (running) or 2 (ended); it can also
	 * arrive through the "ContestMode" argument.
	 */
	private int m_iContestMode;
	
	/**
	 * Last-update label; shown only in running mode, with its text set from each ranking result.
	 */
	private TextView m_tvLastUpdate;
	
	/**
	 * Both share views use m_shareClickListener; they are looked up again on every
	 * initContestTitle call.
	 */
	private View m_tvShare;
	private View m_imgShare;
	
	private ListView m_list;
	private LeaderboardAdapter m_adapter;
	/**
	 * Spinner shown in place of the join controls while m_contest.isLoading is true.
	 */
	private ProgressBar m_pbJoin;
	private ProgressBar m_progressBar;
	/**
	 * The user's own leaderboard row, filled from the ranking's getLeaderMe and expanded or
	 * collapsed on tap.
	 */
	private View m_vMe;

	/**
	 * Created on the first invite tap and reused afterwards, so it keeps the contest ID it was
	 * built with.
	 */
	private Popup_Contest_Invite_Picker m_tContestInvitePicker;

	/**
	 * These defaults match the fallback values that onCreate uses when an argument is missing.
	 */
	public Fragment_Discover_Leaderboard_Contest() {
		m_strTargetID = null;
		m_contest = null;
		m_bIsContestGoing = true;
		m_bJoinThenInvite = false;
		m_bSearchedSchool = false;
		m_iContestMode = -1;
	}
	
	/**
	 * The text goes through CommonUtils.parseAndFormatTime with the same pattern before parsing. If parsing fails, the
	 * current time is used. A bad StartDate then falls into the started branch, and a bad EndDate
	 * gives an end of roughly now.
	 */
	private static Date getLocalDateTime(String pDateTime) {

		// SimpleDateFormat(pattern) uses the device's default locale and time zone, so the parsed
		// instant depends on the device zone.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date date;
		try {
			date = formatter.parse(CommonUtils.parseAndFormatTime(pDateTime,
					"yyyy-MM-dd HH:mm:ss"));
		} catch (ParseException e) {
			e.printStackTrace();
			date = new Date();
		}

		return date;
	}
	
	private void hideLoading() {
		m_progressBar.setVisibility(View.INVISIBLE);
	}
	
    /**
     * Fills the header from m_contest and sets m_iContestMode from the start and end dates. It
     * does nothing when the view or the contest is null, for example when getView() returns null
     * after a contest result. It reads m_vMe, m_tvLastUpdate, m_pbJoin and m_adapter, so
     * onCreateView must assign these before the first call.
     */
    private void initContestTitle(View pView) {
    	
    	if (pView != null && m_contest != null) {
    		
    		// The mode from before this call is kept so that, at the end, the adapter's extend
    		// mode is reset only when the mode changes.
    		final int PreContestMode = m_iContestMode;
        
        	FDTImageView imgPhoto = (FDTImageView)pView.findViewById(R.id.discover_contest_detail_header_img_photo);
        	ImageView iv = (ImageView)pView.findViewById(R.id.discover_contest_detail_header_img_going);
        	TextView tvTitle = (TextView)pView.findViewById(R.id.discover_contest_detail_header_tv_title);
        	TextView tvTime = (TextView)pView.findViewById(R.id.discover_contest_detail_header_tv_time);
        	TextView tvDetail = (TextView)pView.findViewById(R.id.discover_contest_detail_header_tv_detail);
        	TextView tvJoin = (TextView)pView.findViewById(R.id.discover_contest_detail_header_tv_join);
        	TextView tvJoinTotal = (TextView)pView.findViewById(R.id.discover_contest_detail_header_tv_join_total);
        	TextView tvMoney = (TextView)pView.findViewById(R.id.discover_contest_detail_header_tv_money);
        	TextView tvMoneyTotal = (TextView)pView.findViewById(R.id.discover_contest_detail_header_tv_money_total);
        	TextView tvDay = (TextView)pView.findViewById(R.id.discover_contest_detail_header_tv_day);
        	TextView tvDayTitle = (TextView)pView.findViewById(R.id.discover_contest_detail_header_tv_day_title);
        	
        	m_imgShare = pView.findViewById(R.id.discover_contest_detail_header_img_share);
            if (m_imgShare != null) {
            	m_imgShare.setVisibility(View.VISIBLE);
            	m_imgShare.setOnClickListener(m_shareClickListener);
            }
            m_tvShare = pView.findViewById(R.id.discover_contest_detail_header_tv_share);
            if (m_tvShare != null) {
            	m_tvShare.setVisibility(View.VISIBLE);
            	m_tvShare.setOnClickListener(m_shareClickListener);
            }        	
            
            View tvJoinNow = pView.findViewById(R.id.discover_contest_detail_header_tv_joinnow);
            View vJoined = pView.findViewById(R.id.discover_contest_detail_header_panel_joined);
            View tvNotEligible = pView.findViewById(R.id.discover_contest_detail_header_tv_not_eligible);
            View tvRanking = pView.findViewById(R.id.discover_contest_detail_header_tv_ranking);
            
            // The listener captures pView so that setJoinBtnStatus can switch the header to the
            // spinner at once when a join starts.
            tvJoinNow.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				
    				if (m_contest != null) {
    					
    					// When the user is not logged in, the tap goes to 70001 instead of joining.
    					if (!DataManager.getInstance().getStore().isLoggedIn()) {
    						BaseApplication.getInstance().getNetworkManager().showView(
    								70001,
    								null, false);
    					} else {
    						if (m_contest.Eligibility) {
    							// 這邊判斷是否有合資格參與
    							if (!m_contest.isLoading) {
    								// isLoading is set before the join request, so further taps do
    								// nothing while it stays true.
    								m_contest.isLoading = true;
    								setJoinBtnStatus(pView);
    								ForexApplication.getInstance2()
														.getSocialManager()
													.getContestInfoManager()
													.joinContest(m_contest.ContestID);
    							}
    						} else if (m_contest.IsSchoolContest && !m_contest.UserSchoolSetting) {
    							// 出現Search school popup
    							showSearchSchoolDialog();
    						} else {
    							// 出現not eligible popup
    							showNotEligibleDialog();
    						}
    					}
    				}
    			}
    		});
            
            
            
            
            tvTitle.setText(m_contest.ContestName);
            tvTime.setText(m_contest.m_strTimeRange);
            String ContestEnable = m_contest.ContestEnable;
            String ContestantsCurrentTotal = m_contest.ContestantsCurrentTotal;
            // Null, empty and the literal text "null" all count as zero participants.
            if(ContestantsCurrentTotal==null || ContestantsCurrentTotal.equals("") || ContestantsCurrentTotal.equals("null")){
            	ContestantsCurrentTotal =  String.valueOf(0);
            }
			// Drops any fraction, so "12.0" and "12.7" both become "12". Text that is not a number
			// is shown unchanged because the exception is ignored.
			try {
				double contestantsCurrentTotal = Double.parseDouble(ContestantsCurrentTotal);
				ContestantsCurrentTotal =String.valueOf((int) contestantsCurrentTotal);
			} catch (Exception e) {
			}

            
        	// Only missing values are normalised here; the text is later passed to
        	// Double.parseDouble, which throws for non-numeric text, and nothing in this method
        	// catches that.
        	String ContestMaxCoins = m_contest.ContestMaxCoins;
        	if(ContestMaxCoins==null || ContestMaxCoins.equals("") || ContestMaxCoins.equals("null")){
        		ContestMaxCoins =  String.valueOf(0);
            }
        	
        	String CoinMark = m_contest.CoinMark;
        	if(CoinMark==null || CoinMark.equals("") || CoinMark.equals("null")){
        		CoinMark =  "";
            }
			
        	String CoinName = m_contest.CoinName;
        	if(CoinName==null || CoinName.equals("") || CoinName.equals("null")){
        		CoinName =  "";
            }
        	
        	
        	String ContestCurrentAmount = m_contest.ContestCurrentAmount;
        	if(ContestCurrentAmount==null || ContestCurrentAmount.equals("") || ContestCurrentAmount.equals("null")){
        		ContestCurrentAmount =  String.valueOf(0);
            }

            tvJoin.setText(ContestantsCurrentTotal
                            + BaseApplication.getInstance().getResources().getString(R.string.discover_contest_joined));
            
            // Only version "3" contests whose ContestActiveUserSum is a number above 0 show
            // the activation target. All others show the plain joined label.
            if (m_contest.ContestVesion.equals("3") && CommonUtils.StringChecks.isNumberAbove(m_contest.ContestActiveUserSum, 0)) {
            	tvJoinTotal.setText(getString(R.string.discover_contest_list_row_of_n_to_activate, m_contest.ContestActiveUserSum));
            } else {
            	tvJoinTotal.setText(R.string.contest_list_joined);
            }
            	
            // Picks which join control is visible from ContestJoinButton and isLoading.
            setJoinBtnStatus(pView);
            
            BubbleProgressBar bubbleProgress = (BubbleProgressBar)pView.findViewById(R.id.discover_contest_detail_header_progress);
            
            Date dateStart = getLocalDateTime(m_contest.StartDate);
            Date dateNow = new Date();
            Date dateEnd = getLocalDateTime(m_contest.EndDate);
            // A positive difference means the start lies in the future, which selects the
            // not-started branch.
            long substart = dateStart.getTime() - dateNow.getTime();
            
            if(substart > 0){ // 比賽未開始
            	
            	// Whole days, truncated: 129,600,000 ms (1.5 days) shows "1", and anything under
            	// one day shows "0".
            	tvDay.setText(String.valueOf(substart / 86400000));
            	tvDayTitle.setText(R.string.contest_list_days_to_start);
            	
            	// ContestEnable marks a not-yet-started contest as activated (dot and text
            	// "activated") or not.
            	boolean bIsStart = CommonUtils.StringChecks.isYes(ContestEnable);
   
            	if (bIsStart) {
            		iv.setImageResource(R.drawable.contest_dot_start);
                	tvDetail.setText(R.string.discover_contest_status_title_activated);
            	} else {
            		iv.setImageResource(R.drawable.contest_dot_stop);
                	tvDetail.setText(R.string.discover_contest_status_title_inactivated);
            	}

				// Versions "2" and "3" are coin contests with a progress bubble and amount texts;
				// any other version shows only the ContestReward text.
				if (m_contest.ContestVesion.equals("2")
						|| m_contest.ContestVesion.equals("3")) {

					tvMoney.setText(CoinName + " " + CoinMark + CommonUtils.formatNumberString(ContestCurrentAmount));
					tvMoneyTotal.setVisibility(View.VISIBLE);
					tvMoneyTotal.setText(BaseApplication.getInstance().getString(
							R.string.contest_list_total_money_pre)
							+ CoinMark
							+ CommonUtils.formatNumberString(ContestMaxCoins)
							+ BaseApplication.getInstance().getString(
									R.string.contest_list_total_money_suf));

					bubbleProgress.setVisibility(View.VISIBLE);
					// The value is first set to 0 without animation and then to the current amount
					// with animation, so the bubble grows from empty on each refresh.
					bubbleProgress.stopAnimation();
					bubbleProgress.setPrefix(CoinMark);
					bubbleProgress.setRange((int) Double.parseDouble(ContestMaxCoins), 0);
					bubbleProgress.setValue(0, false);
					bubbleProgress.setValue((int) Double.parseDouble(ContestCurrentAmount), true);
					
					String strPriceUnit = m_contest.PriceUnit;
					String strContestActiveUserSum = m_contest.ContestActiveUserSum;
					
					// The middle marker is shown only while bIsStart is false and none of the
					// three strings is empty.
					if (bIsStart || CommonUtils.StringChecks.isNullOrEmpty(strPriceUnit) || CommonUtils.StringChecks.isNullOrEmpty(ContestMaxCoins) || CommonUtils.StringChecks.isNullOrEmpty(strContestActiveUserSum)) {
						bubbleProgress.setMiddleEnabled(false);
					} else {
						bubbleProgress.setMiddleEnabled(true);
						bubbleProgress.setMiddleDrawable(R.drawable.contest_user_needed);
						// Example: PriceUnit 10, ContestMaxCoins 1000 and ContestActiveUserSum 50
						// give 10 / 1000 * 50 = 0.5 as the middle portion.
						bubbleProgress.setMiddlePortion(Float.parseFloat(strPriceUnit) / Float.parseFloat(ContestMaxCoins) * Float.parseFloat(strContestActiveUserSum));
						bubbleProgress.setMiddleValue(strContestActiveUserSum);
					}
				
				} else {

					bubbleProgress.setVisibility(View.GONE);

					tvMoney.setText(m_contest.ContestReward);
					tvMoneyTotal.setVisibility(View.GONE);
				}

				m_tvLastUpdate.setVisibility(View.INVISIBLE);

				m_iContestMode = 1;
            } else {

				// Reached when the start has passed; a positive time to the end means running,
				// otherwise ended.
				long subend = dateEnd.getTime() - dateNow.getTime();

				if (subend > 0) {

					iv.setImageResource(R.drawable.contest_dot_start);
					tvDetail.setText(R.string.contest_leader_status_title_started);

					tvDay.setText(String.valueOf(subend / 86400000));
					tvDayTitle.setText(R.string.contest_list_days_to_end);

					if (m_contest.ContestVesion.equals("2")
							|| m_contest.ContestVesion.equals("3")) {

						bubbleProgress.setVisibility(View.VISIBLE);
						bubbleProgress.setVisibility(View.VISIBLE);
						bubbleProgress.stopAnimation();
						bubbleProgress.setPrefix(CoinMark);
						bubbleProgress.setRange((int) Double.parseDouble(ContestMaxCoins), 0);
						bubbleProgress.setValue(0, false);
						bubbleProgress.setValue((int) Double.parseDouble(ContestCurrentAmount), true);
						// The needed-users marker is shown only before start, so it is switched
						// off while running.
						bubbleProgress.setMiddleEnabled(false);

						tvMoney.setText(CoinName + " " + CoinMark + CommonUtils.formatNumberString(ContestCurrentAmount));
						tvMoneyTotal.setVisibility(View.VISIBLE);
						tvMoneyTotal.setText(BaseApplication.getInstance().getString(R.string.contest_list_total_money_pre)
								+ CoinMark
								+ CommonUtils.formatNumberString(ContestMaxCoins)
								+ BaseApplication.getInstance().getString(R.string.contest_list_total_money_suf));
					} else {
						bubbleProgress.setVisibility(View.GONE);
						tvMoney.setText(m_contest.ContestReward);
						tvMoneyTotal.setVisibility(View.GONE);
					}

					m_tvLastUpdate.setVisibility(View.VISIBLE);
					
					m_iContestMode = 0;
	            } else {
	
	            	// Ended branch: the large photo is hidden and imgPhoto now refers to the small
	            	// photo, so the icon loaded after the branches goes into the small one.
	            	bubbleProgress.setVisibility(View.GONE);
	            	
	            	imgPhoto.setVisibility(View.GONE);
	            	imgPhoto = (FDTImageView)pView.findViewById(R.id.discover_contest_detail_header_img_photo_small);
	            	imgPhoto.setVisibility(View.VISIBLE);
	            	
	                iv.setImageResource(R.drawable.contest_dot_stop);
	            	tvDetail.setText(R.string.contest_leader_status_title_endded);
	            	pView.findViewById(R.id.discover_contest_detail_header_view_space).setVisibility(View.GONE);

	            	// All join controls are hidden because joining no longer applies.
	            	tvRanking.setVisibility(View.GONE);
	            	tvJoinNow.setVisibility(View.GONE);
	            	vJoined.setVisibility(View.GONE);
	            	tvNotEligible.setVisibility(View.GONE);
	
	            	tvDay.setText(String.valueOf(0));
	            	tvDayTitle.setText(R.string.contest_list_days);
	
	            	if (m_contest.ContestVesion.equals("2")
							|| m_contest.ContestVesion.equals("3")) {

						tvMoney.setText(CoinName + " " + CoinMark + CommonUtils.formatNumberString(ContestCurrentAmount));
						tvMoneyTotal.setVisibility(View.VISIBLE);

						tvMoneyTotal.setText(BaseApplication.getInstance().getString(R.string.contest_list_total_money_pre)
								+ CoinMark
								+ CommonUtils.formatNumberString(ContestMaxCoins)
								+ BaseApplication.getInstance().getString(R.string.contest_list_total_money_suf));
					} else {

						tvMoney.setText(m_contest.ContestReward);
						tvMoneyTotal.setVisibility(View.GONE);
					}
					
					// Each ";"-separated part of ContestBonus becomes one win label. For a version
					// "2" contest, "100;50" gives two labels: win text + CoinName + " " + CoinMark
					// + "100", then the same with "50". A null ContestBonus gives no labels.
					String rewards[] = m_contest.ContestBonus == null ? new String[0]
							: m_contest.ContestBonus.split(";");
					List<String> prizes = new ArrayList<String>();
					for (String r : rewards) {
						
						if (m_contest.ContestVesion.equals("2")
								|| m_contest.ContestVesion.equals("3")) {
							prizes.add(BaseApplication.getInstance().getString(
									R.string.contest_list_prize_win)
									+ CoinName + " " + CoinMark + r);
						} else {
							prizes.add(BaseApplication.getInstance().getString(
									R.string.contest_list_prize_win)
									+ r);	
						}
						

					}
					m_adapter.setWinLabels(prizes);

					m_tvLastUpdate.setVisibility(View.INVISIBLE);
					
					m_iContestMode = 2;
				}
			}
            
            String icon = m_contest.ContestIcon;
            // A missing icon falls back to a local placeholder; the URI is cleared first so no
            // earlier image stays attached.
            if (icon == null || icon.equals("") || icon.equals("null")) {
                imgPhoto.setImageURI((Uri) null);
                imgPhoto.setImageResource(R.drawable.november_contest_button_joined);
            } else
                imgPhoto.setImageUrl(icon, 80);
            
      
            
            View vExtend = m_vMe.findViewById(R.id.leaderitem_extend);
            // Measuring with UNSPECIFIED on both axes yields the panel's natural height, whatever
            // its current layout.
            vExtend.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int extendHeight = vExtend.getMeasuredHeight();
            
            // Hide the extend panel by pulling it up by its own height
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vExtend.getLayoutParams();
            lp.bottomMargin = -extendHeight;
            vExtend.requestLayout();
            
            // For a contest that is not going, the own row is hidden and the list shows the prize
            // labels instead.
            if (!m_bIsContestGoing) {
            	
            	m_vMe.setVisibility(View.GONE);
            	m_adapter.setShowWinLabels(true);
            } else {
            
	            // The own row shows only when the user takes part; a tap toggles its extend panel
	            // and also animates the adapter's rows.
	            if (m_contest.InContest) {
	            	
	            	m_vMe.setVisibility(View.VISIBLE);
	            	
	            	m_vMe.setOnClickListener(new View.OnClickListener() {			
	    				@Override
	    				public void onClick(View v) {
	    					
	    					View vExtend = m_vMe.findViewById(R.id.leaderitem_extend);
	    					// The animation is chosen by the panel's current visibility: MarginAnimation when
	    					// visible, SlideAnimation otherwise. Both run for 200 ms.
	    					Animation animation = (vExtend.getVisibility() == View.VISIBLE) ? 
	    							new MarginAnimation(vExtend, 200, new AnimatedAdapter.OnAnimationFinishListener() {
	    								
	    								@Override
	    								public void onFinish() {
	    								}
	    							}) : 
	    							new SlideAnimation(vExtend, 200, new AnimatedAdapter.OnAnimationFinishListener() {
	    								
	    								@Override
	    								public void onFinish() {
	    								}
	    							});
	
	    					vExtend.startAnimation(animation);
	    					// -1 is the same index that onEvent passes when populating the own row
	    					// through m_adapter.populate.
	    					m_adapter.animateItem(-1, m_list);
	    				}
	    			});
	            } else {
	            	m_vMe.setVisibility(View.GONE);
	            }
            }
            
            
            if (m_iContestMode != PreContestMode) {
            	// Only the not-started mode ignores extend data; the running and ended modes use
            	// Remote.
            	m_adapter.setExtendMode( (m_iContestMode == 1) ? LeaderboardAdapter.ExtendMode.Ignored : LeaderboardAdapter.ExtendMode.Remote);
            }
    	}
    }
         
	
	/**
	 * Compares the server message case-insensitively with one fixed text; null or any other text
	 * returns false.
	 */
	private boolean isCancelled(String message){

		boolean cancelled = false;
		if(message != null){
			if(	"This game has been canceled.".equalsIgnoreCase(message)) {
				cancelled = true;
			}
		}
			
		return cancelled;
	}

	/**
	 * This requests the daily contest leaderboard for m_strTargetID. The result arrives in
	 * onEvent(RankingEvent).
	 */
	private void reload() {

		// The spinner is hidden again by the ranking event handler, on success with leaders or on
		// failure.
		showLoading();
		
		ForexApplication.getInstance2().getSocialManager().getRankingManager()
				.fetchRanking(AppSettings.Market.getAppMarket(), SocialRankingManager.RankingType.CONTESTS,
						SocialRankingManager.RankingPeriod.DAY, m_strTargetID, SocialManager.getCurrentUserId());
	}
	
	
	
	/**
	 * Hides the ranking text, then shows one of four controls: the spinner while isLoading,
	 * otherwise "join now" for "CANJOIN", the joined panel for "JOINED", and "not eligible" for
	 * any other value, null included. INVISIBLE keeps each control's space in the layout.
	 * m_contest must not be null here.
	 */
	private void setJoinBtnStatus(View pView) {
		
		View tvJoinNow = pView.findViewById(R.id.discover_contest_detail_header_tv_joinnow);
		View vJoined = pView.findViewById(R.id.discover_contest_detail_header_panel_joined);
        View tvNotEligible = pView.findViewById(R.id.discover_contest_detail_header_tv_not_eligible);
        View tvRanking = pView.findViewById(R.id.discover_contest_detail_header_tv_ranking);
        tvRanking.setVisibility(View.INVISIBLE);
        
    	if (m_contest.isLoading) {
    		m_pbJoin.setVisibility(View.VISIBLE);
    		tvJoinNow.setVisibility(View.INVISIBLE);
    		vJoined.setVisibility(View.INVISIBLE);
    		tvNotEligible.setVisibility(View.INVISIBLE);
    	} else {
    		
    		if ("CANJOIN".equals(m_contest.ContestJoinButton)) {
        		m_pbJoin.setVisibility(View.INVISIBLE);
        		tvJoinNow.setVisibility(View.VISIBLE);
        		vJoined.setVisibility(View.INVISIBLE);
        		tvNotEligible.setVisibility(View.INVISIBLE);
        	} else if ("JOINED".equals(m_contest.ContestJoinButton)) {
        		m_pbJoin.setVisibility(View.INVISIBLE);
        		tvJoinNow.setVisibility(View.INVISIBLE);
        		vJoined.setVisibility(View.VISIBLE);
        		tvNotEligible.setVisibility(View.INVISIBLE);
        	} else {
        		m_pbJoin.setVisibility(View.INVISIBLE);
        		tvJoinNow.setVisibility(View.INVISIBLE);
        		vJoined.setVisibility(View.INVISIBLE);
        		tvNotEligible.setVisibility(View.VISIBLE);
        	}
    	}
        	
	}
	
	/**
	 * Shown after a join when the contest allows inviting; its invite option opens the contest
	 * invite picker.
	 */
	private void showInviteDialog() {

		String title;
		String message;

		// The "n users to activate" wording is used only when ContestActiveUserSum passes
		// is above 0 and ContestEnable is not "Y". Otherwise the activated wording is
		// used.
		if (m_contest != null && CommonUtils.StringChecks.isNumberAbove(m_contest.ContestActiveUserSum, 0) && !CommonUtils.StringChecks.isYes(m_contest.ContestEnable)) {
			
			title = BaseApplication.getInstance().getString(
					R.string.contest_list_dialog_joined_and_invite_title);
			
			message = BaseApplication.getInstance().getString(
					R.string.contest_list_dialog_joined_and_invite_msg, m_contest.ContestActiveUserSum);
		
		} else {
			
			title = BaseApplication.getInstance().getString(
					R.string.contest_list_dialog_joined_and_invite_activated_title);
			
			message = BaseApplication.getInstance().getString(
					R.string.contest_list_dialog_joined_and_invite_activated_msg);
		}
		
		// The close option's listener is empty; choosing it only dismisses the dialog.
		BaseActivity.DialogOption close =
				new BaseActivity.DialogOption(BaseApplication.getInstance().getString(
						R.string.contest_list_dialog_btn_close),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
		
		BaseActivity.DialogOption invite = new BaseActivity.DialogOption(
				BaseApplication.getInstance().getString(R.string.contest_list_dialog_btn_invite_friends),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					
						// Built on the first tap with the current m_strTargetID and reused on
						// later taps.
						if (m_tContestInvitePicker == null) {
							m_tContestInvitePicker = new Popup_Contest_Invite_Picker(getActivity(), m_strTargetID);
						}
						
						m_tContestInvitePicker.show();
					}
				});

		BaseApplication.getInstance().getCurrentActivity().showMessage(title, message,
						Gravity.CENTER, invite, close);
	}

	private void showLoading() {
		m_progressBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shown when the user is logged in but not eligible and the school case does not apply; null
	 * is passed for the first option, so only the close button appears.
	 */
	private void showNotEligibleDialog() {

		String title = BaseApplication.getInstance().getString(
				R.string.contest_list_dialog_title);
		String message = BaseApplication.getInstance().getString(
				R.string.contest_list_dialog_msg_not_eligible);

		BaseActivity.DialogOption close =
				new BaseActivity.DialogOption(BaseApplication.getInstance().getString(
						R.string.contest_list_dialog_btn_close),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});

		BaseApplication.getInstance().getCurrentActivity().showMessage(title, message,
						Gravity.CENTER, null, close);
	}

	private void showSearchSchoolDialog() {

		String title = BaseApplication.getInstance().getString(
				R.string.contest_list_dialog_title);
		String message = BaseApplication.getInstance().getString(
				R.string.contest_list_dialog_msg_no_shcool);

		BaseActivity.DialogOption close =
				new BaseActivity.DialogOption(BaseApplication.getInstance().getString(
						R.string.contest_list_dialog_btn_close),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});

		BaseActivity.DialogOption search = new BaseActivity.DialogOption(
				BaseApplication.getInstance().getString(
						R.string.contest_list_dialog_btn_search_school),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens view 70006 and marks the search, so the next onResume refetches
						// the contest.
						BaseApplication.getInstance().getNetworkManager().showView(70006,
										null, false);
						m_bSearchedSchool = true;
					}
				});

		BaseApplication.getInstance().getCurrentActivity().showMessage(title, message,
						Gravity.CENTER, search, close);

	}

	/**
	 * Without login it opens view 70001. Otherwise it captures the screen's root panel as a
	 * bitmap, wraps it with CommonUtils.createSharingBanner and shows it in the sharing popup.
	 */
	private View.OnClickListener m_shareClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (!DataManager.getInstance().getStore().isLoggedIn()) {
				BaseApplication.getInstance().getNetworkManager().showView(70001,
								null, false);
			} else {

				// Any failure while capturing or sharing is logged, and the tap then does
				// nothing.
				try {

					View v = getView()
							.findViewById(
									R.id.dis_leader_contest_panel_root);

					// The drawing cache is switched on only for the capture; createBitmap copies
					// the cached image, and the finally block turns the cache off even when the
					// copy throws.
					v.setDrawingCacheEnabled(true);
					Bitmap b;
					try {
						b = Bitmap.createBitmap(v.getDrawingCache());
					} finally {
						v.setDrawingCacheEnabled(false);
					}

					Popup_Sharing pop = new Popup_Sharing(BaseApplication.getInstance().getCurrentActivity());
					
					b = CommonUtils.createSharingBanner(b);
					pop.show(b);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	};

	@Override
	public void loginOK() {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getArguments() is used directly, so the fragment must be given an arguments bundle;
		// missing keys fall back to the constructor's defaults.
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		m_strTargetID = args.getString("contestid", null);
		// May be null when only "contestid" is passed; onResume then fetches the contest.
		m_contest = (SocialContest) args.getSerializable("LeaderContestTag");
		m_bIsContestGoing = args.getBoolean("LeaderContestGoingTag", true);
		m_bJoinThenInvite = args.getBoolean("LeaderContestJoinThenInviteTag", false);
		m_iContestMode = args.getInt("ContestMode", -1);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.discover_leaderboard_contest, container, false);
		
		// An OutOfMemoryError while setting the placeholder image is logged, and the screen is
		// built without it.
		try {
			ImageView v = (ImageView) rootView.findViewById(R.id.dis_leader_contest_header)
															.findViewById(R.id.discover_contest_detail_header_img_photo);
			v.setImageResource(R.drawable.november_contest_button_joined);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		m_tvLastUpdate = (TextView)rootView.findViewById(R.id.dis_leader_contest_tv_lastupdate);
		
		m_list = (ListView) rootView.findViewById(R.id.dis_leader_contest_list);
		m_progressBar = (ProgressBar) rootView.findViewById(R.id.dis_leader_contest_progressBar);
		m_pbJoin = (ProgressBar) rootView.findViewById(R.id.discover_contest_detail_header_pb_join);
		m_vMe = rootView.findViewById(R.id.dis_leader_contest_panel_me);
		
		// The adapter, and every view field that initContestTitle reads, is set before
		// initContestTitle runs, since that method calls the adapter.
		m_adapter = new LeaderboardAdapter(getActivity(), new ArrayList<SocialLeader>(), (m_iContestMode == 1) ? LeaderboardAdapter.ExtendMode.Ignored : LeaderboardAdapter.ExtendMode.Remote); 
		initContestTitle(rootView);
		
		TextView empty = (TextView) rootView.findViewById(android.R.id.empty);
		m_list.setEmptyView(empty);
		m_list.setSelector(new ColorDrawable(BaseApplication.getInstance().getResources().getColor(R.color.sys_gray_bg)));
		
		m_list.setAdapter(m_adapter);
		// Both callbacks are empty; clicks on list items need no work in this fragment.
		m_adapter.setClickCallback(new ClickCallback() {
			
			@Override
			public void beforeClick() {
				
			}
			
			@Override
			public void afterClick() {
				
			}
		});
		
		// Keeps the loading spinner drawn above the list.
		m_progressBar.bringToFront();
		
		initTitleBar(rootView);
		
		return rootView;
	}
	
	/**
	 * Hides the back button and turns the second button into an "about" button that opens view
	 * 81003 with the current contest.
	 */
	public void initTitleBar(View pView){
		FDTTextView tvTitle = (FDTTextView) pView.findViewById(R.id.textView1);
		tvTitle.setText(getString(R.string.dis_contest));

		Button btnBack = (Button) pView.findViewById(R.id.button1);
		btnBack.setVisibility(View.INVISIBLE);
		
		Button btnMore = (Button) pView.findViewById(R.id.button2);
		btnMore.setVisibility(View.VISIBLE);
		btnMore.setText(getString(R.string.dis_about));
		btnMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				if(m_contest!=null){
					Bundle data = new Bundle();
					data.putSerializable("JoinContestTag", m_contest);
					// NORNAL is used only when the user is eligible and not yet in the contest;
					// every other case uses JOINED.
					data.putSerializable("JoinPageMode", m_contest.Eligibility && !m_contest.InContest? Fragment_Discover_Contests_Join.JoinPageMode.NORNAL : Fragment_Discover_Contests_Join.JoinPageMode.JOINED);
					data.putBoolean("FromListTag", false);
					BaseApplication.getInstance().getNetworkManager().showView(81003, data, false);
				}
				
				
				
			}
		});
	}


	/**
	 * May arrive off the main thread, so the work is posted to the UI thread; it is ignored when
	 * the fragment is detached. The result's state is not read, so every join result triggers a
	 * contest and ranking refetch.
	 */
	public void onEvent(ClientHolder.ContestJoinResult pE) {

		Activity act = getActivity();
		if(act != null){
			act.runOnUiThread(new Runnable() {

				public void run() {
					
					showLoading();
					// Set before the fetch so the contest result that follows sees it and can
					// offer the invite dialog.
					m_bJoinThenInvite = true;
					ForexApplication.getInstance2().getSocialManager().getContestInfoManager().fetchContest(m_strTargetID);

					ForexApplication.getInstance2().getSocialManager().getRankingManager()
				.fetchRanking(AppSettings.Market.getAppMarket(), SocialRankingManager.RankingType.CONTESTS,
						SocialRankingManager.RankingPeriod.DAY, m_strTargetID, SocialManager.getCurrentUserId());
				}

			});
		}

	}
	

	/**
	 * SUCCESS and CACHE both count as success. Nothing runs when the fragment is detached, and a
	 * successful event with no leaders changes nothing.
	 */
	public void onEvent(final SocialRankingManager.RankingEvent pE) {
		
		SocialManager.ResultState sstatus = pE.state;
		boolean success = (sstatus == SocialManager.ResultState.SUCCESS || sstatus == SocialManager.ResultState.CACHE) ? true
				: false;
		
		Activity act = getActivity();
		if(act == null) { return; }
		
		if(success){		
			final SocialLeaders tLeaders = pE.leaders;
			if (tLeaders != null) {

				act.runOnUiThread(new Runnable() {
					public void run() {

				// The list is rebuilt from scratch on every result, so cached and fresh results
				// simply replace each other.
				m_adapter.clear();

				int nSize = tLeaders.size();

				for (int i = 0; i < nSize; i++) {

					SocialLeader tLeader = tLeaders.get(i);

					// Any numeric ranking is replaced by the list position i + 1, and non-numeric
					// text becomes "-". Server rankings "3", "3", "5" show as "1", "2", "3", and
					// "N/A" shows as "-".
					try {
						Integer.parseInt(tLeader.ranking);
						tLeader.ranking = String.valueOf(i+1);
					} catch (Exception e) {
						tLeader.ranking = "-";
					}

					m_adapter.add(tLeader);
				}
						
						m_adapter.notifyDataSetChanged();
						
						m_tvLastUpdate.setText(BaseApplication.getInstance()
								.getResources()
								.getString(
										R.string.discover_Leader_Board_LastUpdated)
								+ tLeaders.getLastUpdate());
						
						SocialLeader tLeader = tLeaders.getLeaderMe();
						if (tLeader != null) {

							try {
								// The own row takes the rank the adapter now shows for the same
								// userid; if that lookup is not a number, the server's ranking is
								// kept.
								int n = Integer.parseInt(m_adapter.getRankingOf(tLeader.userid));
								tLeader.ranking = String.valueOf(n);
							} catch (Exception e) {
							}
							
							m_adapter.populate(tLeader, m_vMe, getActivity(), -1);
							FDTImageView avatar = (FDTImageView) m_vMe.findViewById(R.id.leaderitem_avatar);
							String strIcon = tLeader.servingurl;
							if (strIcon == null || strIcon.equals("") || strIcon.equals("null")) {
								avatar.setImageURI((Uri) null);
							} else {
								// The avatar is requested at 60 dp converted to pixels; a missing
								// URL clears the image.
								avatar.setImageUrl(
										strIcon, (int) CommonUtils.dpToPx(60.f));
							}
						}
						
						hideLoading();
					}
				});

			}
		} else {
			
			act.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					hideLoading();
				}
			});			
		}	
		
	
	}

	/**
	 * Delivered on the main thread, so the UI is changed directly. The spinner is hidden first,
	 * whatever the result.
	 */
	public void onEventMainThread(
			final ClientHolder.ContestResult pE) {

		hideLoading();

		boolean success = (pE.status == SocialManager.ResultState.SUCCESS || pE.status == SocialManager.ResultState.CACHE) ? true	
				: false;
		
		if (success) {
			
			m_contest = pE.contest;
			// The ID is taken from the fetched contest, so later ranking fetches and invites use
			// it.
			m_strTargetID = m_contest.ContestID;
			
			initContestTitle(getView());
			// The flag is consumed once, and the invite dialog appears only when CanInviteFriends
			// is a yes value.
			if (m_bJoinThenInvite) {
				m_bJoinThenInvite = false;
				if (CommonUtils.StringChecks.isYes(m_contest.CanInviteFriends)) {
					showInviteDialog();
				}
			}

		} else {

			// A cancelled contest shows a dialog whose button opens view 99992; any other failure
			// shows the server message as a short toast.
			if(isCancelled(pE.message)){
			
				BaseActivity.DialogOption btn_ok =
						new BaseActivity.DialogOption(BaseApplication.getInstance().getString(
								R.string.contest_list_dialog_btn_close),
								new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								BaseApplication.getInstance().getNetworkManager().showView(99992, null, false);
							}
						});

				BaseApplication.getInstance().getCurrentActivity().showMessage(null, pE.message,
						Gravity.CENTER, btn_ok, (BaseActivity.DialogOption) null);

				
			} else {

				Toast.makeText(getActivity(), pE.message, Toast.LENGTH_SHORT).show();
			}
			
		}

	}

	/**
	 * Undoes the registrations made in onResume, so no events reach this fragment while it is
	 * paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		ForexApplication.getInstance2().getSocialManager().getRankingManager().getEventBus().unregister(this);
		ForexApplication.getInstance2().getSocialManager().getContestInfoManager().getEventBus().unregister(this);
		m_adapter.unregister();
	
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Registration comes before the fetches below, so their results can reach this fragment's
		// handlers.
		ForexApplication.getInstance2().getSocialManager().getRankingManager().getEventBus().register(this);
		ForexApplication.getInstance2().getSocialManager().getContestInfoManager().getEventBus().register(this);
		m_adapter.register();

		// The ranking is requested on every resume, whether or not the contest is known.
		reload();
		
		//re-entry
		if(m_contest == null) {
			
			// With no contest object, the contest is fetched by ID. With no ID either, the call is
			// logged and the network manager's hideTransition() is called.
			if(!CommonUtils.StringChecks.isNullOrEmpty(m_strTargetID)){
				showLoading();
				ForexApplication.getInstance2().getSocialManager().getContestInfoManager().fetchContest(m_strTargetID);
			} else {
				LogUtils.debug("css", "[onResume] m_contest and m_strTargetID are null.");
				BaseApplication.getInstance().getNetworkManager().hideTransition();
			}

		} else if (m_bJoinThenInvite || m_bSearchedSchool) {
			
			// Only the school flag is cleared here; m_bJoinThenInvite stays set until a successful
			// contest result consumes it.
			m_bSearchedSchool = false;
			
			ForexApplication.getInstance2().getSocialManager().getContestInfoManager().fetchContest(m_contest.ContestID);
		}
		
	}

	/**
	 * Plain holder of image, text and container view references for one header row; it has no
	 * methods.
	 */
	class HeaderView {
		
		ImageView m_imgCountry;
		ImageView m_imgCrown;
		ImageView m_imgPL;
		ImageView m_imgPhoto;
		
		TextView m_tvName;
		TextView m_tvPL;
		TextView m_tvPrize;
		TextView m_tvRanking;
		TextView m_tvTime;
		
		View m_vContent;
		View m_vExtend;
	}

}
