package share.actor;

/**
 * Thrown by checkDeadlock when two proxies' call chains would each wait for the other.
 */
public class ActorDeadlockException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a new runtime exception with the specified detail message.
	 * The cause is not initialized, and may subsequently be initialized by a
	 * call to {@link #initCause}.
	 *
	 * @param message the detail message. The detail message is saved for
	 * later retrieval by the {@link #getMessage()} method.
	 */
	public ActorDeadlockException(String message) {
		super(message);
	}
}
