/*
 * Stand-in for Siren's check frequencies.
 */
package com.eggheadgames.siren;

public enum SirenVersionCheckType {
    IMMEDIATELY(0), DAILY(1), WEEKLY(7);

    final int days;

    SirenVersionCheckType(int days) {
        this.days = days;
    }
}
