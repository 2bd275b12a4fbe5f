/*
 * Stand-in for Siren's alert types: OPTION offers the update, skipping this version or later.
 */
package com.eggheadgames.siren;

public enum SirenAlertType {
    OPTION
}
