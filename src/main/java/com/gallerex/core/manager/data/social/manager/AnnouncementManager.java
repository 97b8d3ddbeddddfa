/*
 * Fetches the current announcement from the web announcement API at most once every five minutes
 * and reports it as an AnnouncementEvent on this owner's event bus. The request carries the
 * shortened channel id, platform, language, app name and bundle country. The reply is checked
 * against a persisted list of shown sequence numbers, so one-off announcements are posted once and
 * repeating ones every time. A read flag is kept beside it for callers to set and query.
 */
package com.gallerex.core.manager.data.social.manager;

import com.google.gson.Gson;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.social.SocialAnnouncement;
import com.gallerex.web.manager.AnnouncementApi;
import com.gallerex.web.manager.MetaJsonCallback;
import com.gallerex.web.manager.WebManager;

import java.util.Locale;

public class AnnouncementManager extends com.gallerex.core.EventBusOwner
{
	/**
	 * Time of the last handled response in epoch milliseconds; starting at 0 makes the first fetch
	 * always pass the five-minute gate.
	 */
	private long lastFetchTime = 0;

	private boolean read = false;
	private com.f.net.RequestManager client;

	public AnnouncementManager(com.f.net.RequestManager client)
	{
		this.client = client;
	}

	/** Keeps at most the first three parts of the version number */
	private String getShortVersion()
	{

		String sdkVersion = DataManager.getInstance().getStore().getChannelId();
		String[] versions = sdkVersion.split("[.]");

		if (versions.length > 2)
		{
			sdkVersion = versions[0] + "." + versions[1] + "." + versions[2];
		}

		return sdkVersion;
	}

	public void setRead(boolean read)
	{
		this.read = read;
	}

	public boolean isRead()
	{
		return read;
	}

	public class AnnouncementEvent
	{
		public SocialManager.ResultState status;
		/**
		 * Null whenever status is ERROR.
		 */
		public SocialAnnouncement announcement;

		public AnnouncementEvent(SocialManager.ResultState status, SocialAnnouncement announcement)
		{
			this.status = status;
			this.announcement = announcement;
		}
	}

	public void fetchAnnouncement()
	{
		// 5 * 60 * 1000 = 300000 ms. The stamp is only updated inside handleResponse, so failed
		// requests leave the gate open, and calls made before a reply arrives each send a request.
		if (System.currentTimeMillis() - lastFetchTime >= 1000 * 60 * 5)
		{
			final String version = getShortVersion();
			final String platform = com.gallerex.common.AppSettings.readMetaData("Platform", "Android");
			final String language = com.gallerex.common.AppSettings.getLanguage2().getCode();
			final String app = com.gallerex.common.AppSettings.readMetaData("AppName", "ForexMaster");
			final String bundleCountry = PrefCache.getInstance().getPref("DOWNLOAD_COUNTRY", "BundleFile", Locale.getDefault().getCountry());

			WebManager
					.createRetrofit()
					.create(AnnouncementApi.class)
					.getAnnouncement(version, platform, language, app, bundleCountry)
					.enqueue(new MetaJsonCallback("getAnnouncement")
					{
						public void handleResponse(String content)
						{
							lastFetchTime = System.currentTimeMillis();

							// Shown sequence numbers are kept as one comma-joined string starting
							// at "-1", e.g. "-1,12,15". The checks below match whole entries in
							// it.
							String seqNos = PrefCache.getInstance().getPref("AnnouncementSeqNo", PrefConstants.cacheName, "-1");
							String ann = String.valueOf(json.opt("announcement"));

							SocialAnnouncement announcement = new Gson().fromJson(ann, SocialAnnouncement.class);

							//check duplication
							if (announcement == null || announcement.seqno == null)
							{
								getEventBus().post(new AnnouncementEvent(SocialManager.ResultState.ERROR, null));
							}
							else
							{
								// Repeating announcements are posted on every fetch; their seqno
								// is still recorded once, so the list holds no duplicates.
								if ("1".equals(announcement.repeat))
								{
									getEventBus().post(new AnnouncementEvent(SocialManager.ResultState.SUCCESS, announcement));

									// Padding both sides with commas stops partial matches: seqno
									// "2" is not found in ",-1,12," while "12" is.
									if (!("," + seqNos + ",").contains("," + announcement.seqno + ","))
									{
										seqNos = seqNos + "," + announcement.seqno;

										PrefCache.getInstance().putPref("AnnouncementSeqNo", seqNos, PrefConstants.cacheName);
									}
								}
								else
								{
									// A one-off announcement already in the list is reported as
									// ERROR with no payload, so it is shown only on the first
									// fetch that returns it.
									if (("," + seqNos + ",").contains("," + announcement.seqno + ","))
									{
										getEventBus().post(new AnnouncementEvent(SocialManager.ResultState.ERROR, null));
									}
									else
									{
										seqNos = seqNos + "," + announcement.seqno;

										PrefCache.getInstance().putPref("AnnouncementSeqNo", seqNos, PrefConstants.cacheName);
										getEventBus().post(new AnnouncementEvent(SocialManager.ResultState.SUCCESS, announcement));
									}
								}
							}
						}

						@Override
						public void onError(Throwable e)
						{
							getEventBus().post(new AnnouncementEvent(SocialManager.ResultState.ERROR, null));
						}

						@Override
						public void onSuccess(String result)
						{
							handleResponse((String) result);
						}
					});

		}
	}
}
