package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * Holds parameters needed for any initial requests to the FMA backend
 */
public class InitRequestParams implements Serializable {

    /**
     * Fixed so that stored serialized instances stay readable. Changing it breaks reading them
     * back.
     */
    private static final long serialVersionUID = -3416212584777978700L;

    /**
     * Nullable. It is stored exactly as passed to the constructor, with no check.
     */
    private String userID;
    /**
     * A primitive, so it defaults to 0 and can never be null.
     */
    private int appVersionCode;

    /**
     * Constructs a new InitRequestParams instance.
     *
     * @param userID         a unique identifier for the user.
     * @param appVersionCode the version code of the FMA package
     */
    public InitRequestParams(String userID, int appVersionCode) {
        // Neither argument is validated. A null user ID or any int version code is accepted as is.
        this.userID = userID;
        this.appVersionCode = appVersionCode;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

}
