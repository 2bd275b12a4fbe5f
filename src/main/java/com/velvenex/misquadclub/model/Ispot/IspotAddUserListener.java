/*
 * Callback pair that reports an add-user result string on success or an error string on failure.
 */
package com.velvenex.misquadclub.model.Ispot;

public interface IspotAddUserListener {
    void addUserOK(String res);

    void addUserKO(String err);
}
