package share.actor;

/**
 * Thrown by checkMethods when a non-void method name starts with neither act_ nor nact_.
 */
public class ActorException  extends RuntimeException{
	private static final long serialVersionUID = 1L;

	/**
     * Constructs a new runtime exception with the specified detail message.
     * The cause is not initialized, and may subsequently be initialized by a
     * call to {@link #initCause}.
     *
     * @param   message   the detail message. The detail message is saved for
     *          later retrieval by the {@link #getMessage()} method.
     */
    public ActorException(String message) {
        super(message);
    }
}
