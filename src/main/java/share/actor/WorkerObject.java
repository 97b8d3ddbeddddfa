/*
 * Base for workers that learn their wrapping ActorProxy; getProxy returns that proxy, or the
 * worker itself when none is set.
 */
package share.actor;

import java.lang.reflect.Proxy;

public class WorkerObject<Intf>
{
	ActorProxy<Intf> m_proxy;

	public Intf getProxy()
	{
		Proxy proxy = m_proxy != null ? m_proxy.m_proxy : null;
		if(proxy!=null)
			return (Intf) proxy;
		else
			return (Intf) this;
	}
	
	public boolean hasMaskProxy()
	{
		return m_proxy!=null;
	}
		
	void maskProxy(ActorProxy<Intf> p)
	{
		m_proxy = p;		
	}
}
