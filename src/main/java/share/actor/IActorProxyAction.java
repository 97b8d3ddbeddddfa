/*
 * Control calls on every proxy: release through the actor, wait on the caller's thread.
 */
package share.actor;

public interface IActorProxyAction
{
	@ActorCall
	public void freeProxy();

	@NonActorCall
	public void waitComplete();
}
