package com.gallerex.core.manager.data.social.manager;

import com.f.net.JsonResponseHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallerex.app.BaseApplication;
import com.gallerex.core.manager.data.social.SocialContest;
import com.gallerex.web.manager.ApiCallback;
import com.gallerex.web.manager.ContestApi;
import com.gallerex.web.manager.WebManager;
import com.gallerex.web.manager.data.FDTResponse;
import com.gallerex.web.manager.data.JoinResponse;
import com.gallerex.web.manager.data.request.JoinContes;

import java.util.HashMap;

/**
 * The contest manager (SocialManager.getContestInfoManager()): fetches one contest and joins it.
 * Results are posted on this owner's bus.
 */
public class ClientHolder extends com.gallerex.core.EventBusOwner
{
	private com.f.net.RequestManager client;

	public ClientHolder(com.f.net.RequestManager client)
	{
		this.client = client;
	}

	/** Result of fetchContest; on failure contest is null and message holds the server's text. */
	public static class ContestResult
	{
		public SocialManager.ResultState status;
		public String message;
		public SocialContest contest;

		public ContestResult(SocialManager.ResultState status, String message, SocialContest contest)
		{
			this.status = status;
			this.message = message;
			this.contest = contest;
		}
	}

	public static class ContestJoinResult
	{
		public SocialManager.ResultState status;

		public ContestJoinResult(SocialManager.ResultState status)
		{
			this.status = status;
		}
	}

	/**
	 * GET <social url>getContest?contest_id=.. (the contest API of the social server, as
	 * getInviteList/inviteJoinContest of ContestInviteManager); "data" is the contest. A meta
	 * error_msg other than empty or "done" is a failure carrying that text.
	 */
	public void fetchContest(String contestId)
	{
		HashMap<String, String> params = SocialManager.getAuthParams();
		params.put("contest_id", contestId);
		client.sendGet(SocialManager.ApiEndpoint.Contest.getUrl("getContest"), params, new JsonResponseHandler()
		{
			@Override
			public void onStart()
			{
			}

			@Override
			public void onError(String errorCode, String errorMsg, String errorStackTrace)
			{
				getEventBus().post(new ContestResult(SocialManager.ResultState.ERROR, errorMsg, null));
			}

			@Override
			public void onSuccess(String response)
			{
				String msg = meta == null ? null : (String) meta.get("error_msg");
				if (msg != null && !msg.equals("") && !msg.toLowerCase().equals("done"))
				{
					getEventBus().post(new ContestResult(SocialManager.ResultState.ERROR, msg, null));
					return;
				}
				SocialContest contest = json == null ? null
						: new Gson().fromJson(new Gson().toJson(json.get("data")), SocialContest.class);
				if (contest == null)
				{
					getEventBus().post(new ContestResult(SocialManager.ResultState.ERROR, "err", null));
				}
				else
				{
					getEventBus().post(new ContestResult(SocialManager.ResultState.SUCCESS, null, contest));
				}
			}
		});
	}

	/** Joins over the web contest API (POST /contest/v3/join/), as WebManager.joinContest does. */
	public void joinContest(String contestId)
	{
		JoinContes request = new JoinContes();
		request.contest_id = contestId;
		request.protocol = BaseApplication.getInstance().getClientVersion();
		WebManager.createRetrofit().create(ContestApi.class).joinContest(request).enqueue(new ApiCallback("JoinContes")
		{
			public void handleResponse(String s)
			{
				FDTResponse<JoinResponse> result =
						new Gson().fromJson(s, new TypeToken<FDTResponse<JoinResponse>>() {}.getType());
				getEventBus().post(new ContestJoinResult(result == null || result.data == null
						? SocialManager.ResultState.ERROR : SocialManager.ResultState.SUCCESS));
			}

			@Override
			public void onError(Throwable throwable)
			{
				getEventBus().post(new ContestJoinResult(SocialManager.ResultState.ERROR));
			}

			@Override
			public void onSuccess(Object result)
			{
				handleResponse((String) result);
			}
		});
	}
}
