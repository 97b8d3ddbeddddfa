/*
 * Lazily builds one ActorSystem named "actor" from conf/akka.conf and hands out references to
 * actors named by class name plus id, creating an actor when the looked-up reference reports
 * terminated.
 */
package share.actor;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import akka.actor.Props;
import akka.actor.UntypedActor;

import com.typesafe.config.ConfigFactory;

import java.io.File;

import share.util.FLock;

public class ActorCreator
{
	private static ActorCreator m_system = null;
	private static FLock m_lock = new FLock(true);
	private final String m_sSystem = "actor";
	private final ActorSystem m_actorSystem;

	private ActorCreator()
	{
		m_actorSystem = ActorSystem.create(m_sSystem, ConfigFactory.parseFile(new File("conf/akka.conf")));
		
	}
	public static ActorCreator getCreator()
	{
		// The write lock makes the null check and the construction one step, so concurrent first
		// callers share one ActorSystem.
		m_lock.writeLock();
		if(m_system == null)
			m_system = new ActorCreator();
		m_lock.writeUnlock();
		return m_system;
	}
	
	public synchronized ActorRef getActor(Class<? extends UntypedActor> cls, int id)
	{
		return getActor(cls, Integer.toString(id));
	}
	
	public synchronized ActorRef getActor(Class<? extends UntypedActor> cls, String id)
	{
		String sName = cls.getName() + "-" + id;
		ActorRef ref = m_actorSystem.actorFor("user/" + sName);
		
		// At most three attempts are made: while the reference reports terminated, an actor of cls
		// is created under sName, and the loop ends as soon as a live reference is held.
		for(int i=0; i<3; i++)
		{
			if(ref.isTerminated())
			{
				ref = m_actorSystem.actorOf(Props.create(cls), sName);
			}
			
			if(!ref.isTerminated())
				break;
		}
		return ref;
	}
}
