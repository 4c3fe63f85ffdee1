/*
 * Sign-up contract: exposes the profile being built, reports whether an email is registered (new,
 * local, existing, server error or offline), stores a password and creates the account.
 */
package com.ralvinor.scale.listener;

import com.ralvinor.scale.model.ProfileData;

public interface SignUpProfileListener {

    public static enum CheckExistState {
        EMAIL_NOT_EXIST_CREATE_NEW,
        EMAIL_NOT_EXIST_APPLY_LOCAL_ONE,
        EMAIL_ALREADY_EXIST,
        UNKNOWN_SERVER_ERROR,
        NETWORK_NOT_AVAILABLE
    }

    ProfileData GetCurrentUserProfile();
    CheckExistState CheckEmailExist(String email);
    void SetUserPassword( String pass );
    void SignUpAccount();
}
