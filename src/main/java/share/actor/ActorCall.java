package share.actor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a method that is run through the actor.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ActorCall {
}
