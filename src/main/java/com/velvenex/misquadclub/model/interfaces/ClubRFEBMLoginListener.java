/*
 * Callback pair for the club login that receives the parsed Login on success or an error message
 * on failure.
 */
package com.velvenex.misquadclub.model.interfaces;

import com.velvenex.misquadclub.model.pojos.Login;

public interface ClubRFEBMLoginListener {
    void loginOK(Login res);

    void loginKO(String err);
}
