/*
 * Stand-in for PermissionsDispatcher's PermissionRequest (the served 4.x runtime is AndroidX-only).
 */
package permissions.dispatcher;

public interface PermissionRequest {
    void proceed();

    void cancel();
}
