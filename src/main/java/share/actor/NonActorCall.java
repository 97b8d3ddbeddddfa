package share.actor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a proxy action method that is called directly instead of through the actor.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface NonActorCall {
}
