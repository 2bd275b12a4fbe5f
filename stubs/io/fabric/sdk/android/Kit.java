/*
 * Stand-in for Fabric's Kit, the base of the kits that Fabric starts (Crashlytics here).
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
