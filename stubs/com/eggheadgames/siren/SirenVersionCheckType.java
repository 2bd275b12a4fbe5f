/*
 * Stand-in for Siren's check frequencies.
 */
package com.eggheadgames.siren;

public enum SirenVersionCheckType {
    IMMEDIATELY
}
