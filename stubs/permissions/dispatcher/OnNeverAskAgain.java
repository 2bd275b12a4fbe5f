/*
 * Stand-in for the PermissionsDispatcher annotation OnNeverAskAgain (the served 4.x runtime is
 * AndroidX-only). The app's dispatchers are written by hand beside the annotated classes.
 */
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface OnNeverAskAgain {
    String[] value();
}
