/*
 * Holds one EventBus per instance, created at construction and exposed through a getter.
 */
package com.gallerex.core;

import de.greenrobot.event.EventBus;

public class EventBusOwner {
	
	protected EventBus m_eventBus = new EventBus();

	public EventBus getEventBus() {
		return m_eventBus;
	}

}
