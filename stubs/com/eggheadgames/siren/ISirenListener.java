/*
 * Stand-in for the Siren update checker's listener (this app's variant of the library is not
 * served).
 */
package com.eggheadgames.siren;

public interface ISirenListener {
    void onShowUpdateDialog();

    void onLaunchGooglePlay();

    void onSkipVersion();

    void onCancel();

    void onDetectNewVersionWithoutAlert(String message);

    void onError(Exception e);
}
