package com.gallerex.core.manager.data.social.manager;

public class ClientHolder extends com.gallerex.core.EventBusOwner
{
	private com.f.net.RequestManager client;

	/**
	 * Only stores the client. Nothing in this class reads it.
	 */
	public ClientHolder(com.f.net.RequestManager client)
	{
		this.client = client;
	}
}
