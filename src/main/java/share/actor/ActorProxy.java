/*
 * Wraps a worker object behind a dynamic proxy so that calls on its interface run one at a time as
 * messages on a dedicated akka actor. invoke hands each call to callProxy, which either runs it
 * directly on the caller's thread (Object methods, non-sequential interfaces, calls from inside
 * the same call chain, NonActorCall actions) or packs it into a WorkerMessage for the actor. Void
 * calls do not wait, while calls with results block on the message's Waiter. A CallData travels
 * with each waited call and is installed in a thread-local and in the target proxy while it runs,
 * recording which proxies the chain occupies and which it awaits, so loops and two-chain deadlocks
 * are caught before blocking.
 */
package share.actor;

import akka.actor.ActorContext;
import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import akka.actor.PoisonPill;
import akka.actor.Props;
import akka.actor.UntypedActor;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;

import org.apache.log4j.Logger;

import share.threading.ExecutorUtil;
import share.threading.IJobRunner;
import share.threading.JobList;
import share.util.FInt;
import share.util.GenStringUtil;
import share.util.Waiter;

/**
 * Invocation handler that forwards calls on an interface proxy to a worker
 * object, running them as messages on an embedded akka actor.
 */
public class ActorProxy<E> implements InvocationHandler
{
	/**
	 * Per-thread map from enum keys to values; each thread lazily gets its own empty HashMap, so
	 * one thread never sees another's values.
	 */
	static class ThreadData
	{
		private static final ThreadLocal<HashMap<Enum<?>, Object>> sm_threadData = new ThreadLocal<HashMap<Enum<?>, Object>>()
		{
			@Override
			protected HashMap<Enum<?>, Object> initialValue()
			{
				return new HashMap<Enum<?>, Object>();
			}

		};

		static Object get(Enum<?> id)
		{
			return sm_threadData.get().get(id);
		}

		static void set(Enum<?> id, Object val)
		{
			sm_threadData.get().put(id, val);
		}
	}

	/**
	 * CallData is to detect deadlock and loop call
	 */
	private static class CallData
	{
		/**
		 * The proxy and method the chain is blocked on; set by setWait before sending, cleared
		 * when that proxy starts running the call.
		 */
		private Method														m_waitMethod1;
		private ActorProxy<?>											m_waitProxy;
		/**
		 * Proxies whose actors are executing a waited call of this chain, innermost last.
		 */
		private ArrayList<ActorProxy<?>>	m_lstOwnProxy1	= new ArrayList<ActorProxy<?>>();

		/**
		 * A proxy that is not the awaited one is only logged at debug level; it is still pushed.
		 */
		void addProxy_intoOwn(ActorProxy<?> e, Method m)
		{
			if(m_waitProxy != e)
			{
				e.m_logger.debug("addProxy_intoOwn error! 新加入的 proxy 必需是 wait 的 proxy");
			}
			else
			{
				m_waitProxy = null;
			}

			m_lstOwnProxy1.add(e);
		}

		/**
		 * @return the owned proxies without duplicates
		 */
		ActorProxy<?>[] diffOwnProxies()
		{
			// The HashSet drops repeats, so the array length counts distinct proxies; order is not
			// kept.
			HashSet<ActorProxy<?>> s = new HashSet<ActorProxy<?>>();
			s.addAll(m_lstOwnProxy1);
			return s.toArray(new ActorProxy<?>[] {});
		}

		boolean isProxyOwned(ActorProxy<?> e)
		{
			return m_lstOwnProxy1.contains(e);
		}

		boolean ownOnlyContains(ActorProxy<?> e)
		{
			return m_lstOwnProxy1.size() == 1 && m_lstOwnProxy1.get(0) == e;
		}

		int ownSize()
		{
			return m_lstOwnProxy1.size();
		}

		@SuppressWarnings("unused")
		void removeLastOwnProxy(Thread thread, Method m)
		{
			// Pops the entry pushed by addProxy_intoOwn in workerRun; the thread and method
			// arguments are not used.
			m_lstOwnProxy1.remove(m_lstOwnProxy1.size() - 1);
		}

		void setWait(ActorProxy<?> e, Method m)
		{
			m_waitProxy = e;
			m_waitMethod1 = m;
		}

		@Override
		public String toString()
		{
			GenStringUtil g = new GenStringUtil();
			g.println("own:");
			for(ActorProxy<?> p : m_lstOwnProxy1)
			{
				g.println(p.toString());
			}
			g.println("wait:");
			g.println(m_waitProxy + "   " + m_waitMethod1);
			return g.toString();
		}
	}

	/**
	 * One queued call; only with a CallData does it get a Waiter and block its caller, so void
	 * calls leave m_waiter null.
	 */
	static class WorkerMessage
	{
		ActorProxy<?>	m_proxy;
		Method			m_method;
		Object[]		m_args;
		CallData		m_callData;
		boolean			m_bActorAction;
		boolean			m_bWaitForResult;
		Waiter<Object>	m_waiter;

		WorkerMessage(ActorProxy<?> proxy, Method method, CallData d, Boolean actorAction, Object[] args)
		{
			m_proxy = proxy;
			m_method = method;
			m_args = args;
			m_callData = d;
			m_bActorAction = actorAction;
			if(m_callData != null)
			{
				m_bWaitForResult = true;
				m_waiter = new Waiter<Object>();
			}
		}

		WorkerMessage(ActorProxy<?> proxy, Method method, boolean actorAction, Object[] args)
		{
			this(proxy, method, null, actorAction, args);
		}

		Object waitObject()
		{
			return m_waiter.waitObject();
		}

		/**
		 * For waited calls, the chain's CallData becomes both this proxy's m_proxyCallData and the
		 * thread's call data, so proxy calls made by the worker see this chain and proxy as
		 * occupied; finally restores both earlier values.
		 */
		void workerRun()
		{
			CallData dataWaitProxy = null;
			CallData dataWaitProxy1 = null;

			if(m_bWaitForResult)
			{
				dataWaitProxy = m_proxy.m_proxyCallData;

				// remember the caller's thread data to restore it afterwards
				dataWaitProxy1 = getThreadCallData();

				m_callData.addProxy_intoOwn(m_proxy, m_method);

				m_proxy.m_proxyCallData = m_callData;

				setThreadCallData(m_callData);
			}

			Object retObj = null;

			// Each failure thrown by the worker is logged and swallowed, so a waiting caller then
			// receives null.
			try
			{
				if(m_bActorAction)
					retObj = m_proxy.callActionMethod(m_method, m_args);
				else
					retObj = m_proxy.callMethod1(m_method, m_args);
			}
			catch(InvocationTargetException e)
			{
				m_proxy.m_logger.error("actor call: " + m_method + " 產生 Exception: e=" + e.getTargetException());
				e.printStackTrace();
			}
			catch(IllegalAccessException e)
			{
				m_proxy.m_logger.error("actor call: " + m_method + " 產生 Exception: e=" + e);
				e.printStackTrace();
			}
			catch(IllegalArgumentException e)
			{
				m_proxy.m_logger.error("actor call: " + m_method + " 產生 Exception: e=" + e);
				e.printStackTrace();
			}
			catch(Throwable e)
			{
				m_proxy.m_logger.error("actor call: " + m_method + " 產生 Exception: e=" + e);
				e.printStackTrace();
			}
			finally
			{
				// Done in finally so the caller is released even after a failure; the waiter is
				// set last, once the chain state is unwound.
				if(m_bWaitForResult)
				{
					m_callData.removeLastOwnProxy(Thread.currentThread(), m_method);
					m_proxy.m_proxyCallData = dataWaitProxy;
					setThreadCallData(dataWaitProxy1);
					m_waiter.setObject(retObj);
				}
			}
		}
	}

	static class MsgExecutor implements IJobRunner<WorkerMessage>
	{
		@Override
		public void run(WorkerMessage[] msgs)
		{
			for(WorkerMessage m : msgs)
				m.workerRun();
		}

	}

	/**
	 * The mailbox runs one WorkerMessage at a time, which is what serializes calls to the worker;
	 * other messages go to unhandled.
	 */
	static class EmbedAkkaActor extends UntypedActor
	{
		public void onReceive(Object message) throws Exception
		{
			if(message instanceof WorkerMessage)
				((WorkerMessage) message).workerRun();
			else
				unhandled(message);
		}

	}

	/**
	 * IActorProxyAction methods are invoked reflectively on a fresh instance of this class, which
	 * acts on the enclosing proxy.
	 */
	class ActorActionRunner implements IActorProxyAction
	{
		@Override
		public void freeProxy()
		{
			// Marks the proxy dead and queues a PoisonPill, then wakes waitComplete sleepers so
			// they recheck the counter.
			_releaseActor();
			_wakeupWaitComplete();
		}

		@Override
		public void waitComplete()
		{
			_waitComplete();
		}
	}

	/**
	 * CallData of the waited chain the current thread is executing, or null outside such a call.
	 */
	private static final ThreadLocal<CallData>	sm_callData			= new ThreadLocal<CallData>()
																			{
																				@Override
																				protected CallData initialValue()
																				{
																					return null;
																				}
																			};

	/**
	 * With it false, sm_executor and m_lstMsg are null and every message goes through m_actRef.
	 */
	static boolean																sm_bUseSelfExecutor	= false;

	static ExecutorService														sm_executor			= sm_bUseSelfExecutor
																											? ExecutorUtil
																													.newCachedThreadPoolExecutor("ActorProxy Exec %d")
																											: null;

	/**
	 * CallData of the waited chain this proxy's actor is running now, or null; read from caller
	 * threads by checkDeadlock.
	 */
	CallData																	m_proxyCallData;
	boolean																		m_bActorDead		= false;
	JobList<WorkerMessage>														m_lstMsg			= sm_bUseSelfExecutor
																											? new JobList<WorkerMessage>(
																													sm_executor,
																													new MsgExecutor(),
																													WorkerMessage.class)
																											: null;
	FInt																		m_nCallTimes		= new FInt("");
	// number of messages not yet run; 0 means there is no job to do
	FInt																		m_nMsgNumber		= new FInt("");
	/**
	 * Monitor that waitComplete sleeps on; notified when the pending count reaches 0 and on
	 * freeProxy.
	 */
	Object																		m_objCompeteLock	= new Object();
	Proxy																		m_proxy;
	E																			m_objWorker;
	Class<?>																	m_clsEmbed;
	ActorSystem																	m_sys;
	ActorRef																	m_actRef;
	String																		m_sActorName;
	Class<?>[]																	m_aNSeqCallIntf;
	Logger																			m_logger;

	@SuppressWarnings("unchecked")
	private ActorProxy(Class<E> intf, Class<?>[] clsNSeqIntf, E worker, ActorSystem sys, ActorRef ref, String proxyName,
			Logger l)
	{
		// The proxy also implements IActorProxyAction, so freeProxy and waitComplete accept any
		// proxy built here; a WorkerObject worker is told its proxy.
		m_proxy = (Proxy) Proxy.newProxyInstance(intf.getClassLoader(), new Class[] { IActorProxyAction.class, intf },
				this);
		m_objWorker = worker;
		m_clsEmbed = m_objWorker.getClass();
		if(m_objWorker instanceof WorkerObject<?>)
			((WorkerObject<E>) m_objWorker).maskProxy(this);

		m_sys = sys;
		m_actRef = ref;
		m_sActorName = proxyName;
		m_aNSeqCallIntf = clsNSeqIntf;
		m_logger = l;
	}

	/**
	 * The pending count drops as the call starts executing; after it returns, waiters are woken if
	 * nothing is left.
	 */
	private Object _callMethod(boolean bActionCall, Method method, Object[] args) throws Throwable
	{
		decMsg();

		E worker = m_objWorker;// embed worker object
		Object objRet = method.invoke(bActionCall ? new ActorActionRunner() : worker, args);

		checkComplete();
		return objRet;
	}

	private void _releaseActor()
	{
		m_bActorDead = true;
		m_actRef.tell(PoisonPill.getInstance(), ActorRef.noSender());
	}

	/**
	 * wait until no message is pending
	 */
	private void _waitComplete()
	{
		// Rechecks at least every 500 ms, so a missed notify only delays the return; interrupts
		// are ignored.
		synchronized(m_objCompeteLock)
		{
			while(m_nMsgNumber.get() != 0)
			{
				try
				{
					m_objCompeteLock.wait(500);
				}
				catch(InterruptedException e)
				{
				}
			}
		}
	}

	private void _wakeupWaitComplete()
	{
		synchronized(m_objCompeteLock)
		{
			m_objCompeteLock.notifyAll();
		}
	}

	private Object callActionMethod(Method method, Object[] args) throws Throwable
	{
		return _callMethod(true, method, args);
	}

	private Object callMethod1(Method method, Object[] args) throws Throwable
	{
		return _callMethod(false, method, args);
	}

	/**
	 * Each call is counted first; the dead-actor and deadlock exits undo that with decMsg and
	 * checkComplete so the count stays balanced.
	 */
	private Object callProxy(Object objectProxy, Method method, Object[] args) throws Throwable
	{
		m_nCallTimes.next();
		pushMsg();

		boolean bActionCall = false;
		Class<?> clsMethod = method.getDeclaringClass();

		Object objReturn = null;
		// equals, hashCode and toString run on the caller's thread against the worker.
		if(clsMethod == Object.class)
		{
			objReturn = callMethod1(method, args);
		}
		else if(isNSeqCall(clsMethod))
		{
			// methods of nseq interfaces are called directly
			objReturn = callMethod1(method, args);
		}
		else if(isSelfCall())
		{
			// The worker calling its own proxy would queue behind the message it is running and
			// never be served, so the call runs directly.
			objReturn = callMethod1(method, args);
		}
		else
		{
			// Example: A calls B, which calls back into A; A's actor is blocked waiting on B, so
			// B's call into A runs directly on B's thread.
			if(isLoopCall())
			{
				objReturn = callMethod1(method, args);
			}
			else
			{
				if(clsMethod == IActorProxyAction.class)
				{
					// waitComplete runs on the caller's thread so it never waits behind the queued
					// messages it waits for; it also skips the dead check.
					if(isNonActorCall(method))
						return callActionMethod(method, args);
					bActionCall = true;
				}

				if(m_bActorDead)
				{
					m_logger.error("Actor:" + m_sActorName + " is killed, cannot call again!");
					decMsg();
					checkComplete();
					throw new ActorTerminatedException("Actor:" + m_sActorName + " is killed, cannot call again!");
				}

				// if return is void, we do not wait for this call
				if(method.getReturnType() != void.class)
				{
					// An outside caller gets a fresh CallData; recording this proxy as awaited
					// lets the deadlock check and the actor side extend the chain.
					CallData data = getThreadCallData();
					if(data == null)
						data = new CallData();

					// we remember the method so it can be reported on deadlock
					data.setWait(this, method);
					try
					{
						checkDeadlock(data);
					}
					catch(ActorDeadlockException e)
					{
						decMsg();
						checkComplete();
						throw e;
					}

					WorkerMessage msg = new WorkerMessage(this, method, data, bActionCall, args);
					if(sm_bUseSelfExecutor)
						m_lstMsg.add(msg);
					else
						m_actRef.tell(msg, ActorRef.noSender());
					objReturn = msg.waitObject();
				}
				else
				{
					// Void calls carry no CallData, so the actor runs them without installing a
					// chain.
					WorkerMessage msg = new WorkerMessage(this, method, bActionCall, args);
					if(sm_bUseSelfExecutor)
						m_lstMsg.add(msg);
					else
						m_actRef.tell(msg, ActorRef.noSender());
				}
			}
		}
		return objReturn;
	}

	static void checkMethods(Class<?> clsToCheck)
	{
		System.out.println("cls=" + clsToCheck);
		// Prints each public method and throws ActorException on the first non-void one lacking
		// the act_ or nact_ prefix.
		for(Method m : clsToCheck.getMethods())
		{
			Class<?> ret_type = m.getReturnType();
			System.out.println("m=" + m);
			System.out.println("ret_type=" + ret_type);
			if(ret_type == void.class)
				continue;

			String sMethodName = m.getName();
			if(sMethodName.startsWith("nact_") || sMethodName.startsWith("act_"))
				System.out.println(sMethodName + " --> " + ret_type);
			else
				throw new ActorException(sMethodName + " return type is " + ret_type
						+ ", not satrts with act_ or nact_");
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T createProxy(Logger logger, ActorContext actContext, T worker, String sActorName,
			Class<T> cls_intf, Class<?>... clsNSeqIntf)
	{
		ActorRef actorRef;
		try
		{
			// The actor is a child of actContext; any failure, such as a name akka rejects, is
			// logged at debug level and null is returned.
			actorRef = actContext.actorOf(Props.create(EmbedAkkaActor.class), sActorName);

			ActorProxy<T> proxy = new ActorProxy<T>(cls_intf, clsNSeqIntf, worker, actContext.system(), actorRef,
					sActorName, logger);
			return (T) proxy.m_proxy;
		}
		catch(Exception e)
		{
			logger.debug("ActorProxy", e);
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T createProxy(Logger logger, ActorSystem sys, T worker, String sActorName, Class<T> cls_intf,
			Class<?>... clsNSeqIntf)
	{
		ActorRef actorRef;
		try
		{
			// Same as above, but the actor is created at the top level of sys.
			actorRef = sys.actorOf(Props.create(EmbedAkkaActor.class), sActorName);

			ActorProxy<T> proxy = new ActorProxy<T>(cls_intf, clsNSeqIntf, worker, sys, actorRef, sActorName, logger);
			return (T) proxy.m_proxy;
		}
		catch(Exception e)
		{
			logger.debug("ActorProxy", e);
			return null;
		}
	}

	public static void freeProxy(Object proxyObj)
	{
		// Objects that were not built by createProxy are ignored; waitComplete below does the
		// same.
		if(proxyObj instanceof IActorProxyAction)
			((IActorProxyAction) proxyObj).freeProxy();
	}

	static CallData getThreadCallData()
	{
		return sm_callData.get();
	}

	/**
	 * check if actor flag is set
	 * 
	 * @param method
	 * @return
	 */
	public static boolean isActorCall(Method method)
	{
		return method.isAnnotationPresent(ActorCall.class);
	}

	public static boolean isNonActorCall(Method method)
	{
		return method.isAnnotationPresent(NonActorCall.class);
	}

	static void setThreadCallData(CallData d)
	{
		sm_callData.set(d);
	}

	public static void waitComplete(Object proxyObj)
	{
		if(proxyObj instanceof IActorProxyAction)
			((IActorProxyAction) proxyObj).waitComplete();
	}

	void checkComplete()
	{
		// Wakes waitComplete sleepers only when no call is pending.
		synchronized(m_nMsgNumber)
		{
			if(getMsgNumber() == 0)
				_wakeupWaitComplete();
		}
	}

	/**
	 * Compares the chain running in this proxy with the caller's chain; the message names both
	 * awaited methods.
	 */
	void checkDeadlock(CallData wait) throws ActorDeadlockException
	{
		// A waits for B while B's call chain waits for A
		if(isDeadlock(m_proxyCallData, wait))
			throw new ActorDeadlockException(wait.m_waitMethod1 + ", and, " + m_proxyCallData.m_waitMethod1
					+ "  cause deadlock!!!");
	}

	void decMsg()
	{
		m_nMsgNumber.dec();
	}

	public int getMsgNumber()
	{
		return m_nMsgNumber.get();
	}

	/**
	 * Every Throwable, including the terminated and deadlock exceptions, becomes null for the
	 * caller; for a primitive return type, Proxy then throws NullPointerException.
	 */
	@Override
	public Object invoke(Object objectProxy, Method method, Object[] args) throws Throwable
	{
		Object retObj = null;
		try
		{
			retObj = callProxy(objectProxy, method, args);
		}
		catch(Throwable e)
		{
			m_logger.error("Exception: e=" + e);
			retObj = null;
		}
		return retObj;
	}

	/**
	 * check if 2 proxy wait for each other
	 */
	boolean isDeadlock(CallData wait, CallData checkRef)
	{
		if(wait == null || checkRef == null)
			return false;

		// Example: chain D1 runs in A and awaits B, and chain D2 runs in B and calls A; D1 owns
		// D2's awaited A and D2 owns D1's awaited B, so each would block the other forever.
		boolean bFound1 = wait.isProxyOwned(checkRef.m_waitProxy);
		if(!bFound1)
			return false;

		boolean bFound2 = checkRef.isProxyOwned(wait.m_waitProxy);
		return bFound2;
	}

	/**
	 * if this proxy is already in the call chain of the current thread
	 * 
	 * @return
	 */
	boolean isLoopCall()
	{
		boolean bLoopCall = false;
		CallData data = getThreadCallData();
		if(data != null)
		{
			// A warning is logged when the chain spans three or more distinct proxies; the result
			// only asks whether this proxy is among them.
			if(data.diffOwnProxies().length >= 3)
			{
				GenStringUtil g = new GenStringUtil();
				for(ActorProxy<?> p : data.diffOwnProxies())
					g.print("  " + p.m_clsEmbed);
				m_logger.warn("Actor 間呼叫過於複雜，包含在內的 actor 有："
						+ g.toString()
						+ "，若有兩個以上相同的 class 名稱，可能的原因是不同的 instance");
			}
			bLoopCall = data.isProxyOwned(this);
		}
		return bLoopCall;
	}

	/**
	 * if the declaring interface of the called method is one of the NSeqIntf
	 * 
	 * @param cls
	 * @return
	 */
	boolean isNSeqCall(Class<?> cls)
	{
		// Interfaces are matched by identity against those given to createProxy; an empty array
		// matches nothing.
		for(Class<?> c : m_aNSeqCallIntf)
			if(c == cls)
				return true;

		return false;
	}

	boolean isSelfCall()
	{
		CallData data = getThreadCallData();
		if(data == null)
			return false;
		return data.ownOnlyContains(this);
	}

	void pushMsg()
	{
		// Incremented under the same monitor checkComplete reads under.
		synchronized(m_nMsgNumber)
		{
			m_nMsgNumber.inc();
		}
	}

}
