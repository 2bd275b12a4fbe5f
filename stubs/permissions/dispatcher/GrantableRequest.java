/*
 * Stand-in for PermissionsDispatcher's GrantableRequest (the served 4.x runtime is AndroidX-only).
 */
package permissions.dispatcher;

public interface GrantableRequest extends PermissionRequest {
    void grant();
}
