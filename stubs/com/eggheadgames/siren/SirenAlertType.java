/*
 * Stand-in for Siren's alert types: FORCE offers only the update, OPTION the update, skipping
 * this version or later, SKIP the update or skipping, NONE shows no dialog.
 */
package com.eggheadgames.siren;

public enum SirenAlertType {
    FORCE, OPTION, SKIP, NONE
}
