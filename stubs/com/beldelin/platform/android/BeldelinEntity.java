package com.beldelin.platform.android;

/**
 * Stand-in for the platform SDK's signed-in user: the fields that the plug-in reads.
 */
public class BeldelinEntity {
    private final String mKLSSO;
    private final String mKLPERSON;
    private final String mUname;
    private final String mUserId;
    private final boolean mIsNewUser;
    private final String mThirdPartyData;

    public BeldelinEntity(String klsso, String klperson, String uname, String userId,
                          boolean isNewUser, String thirdPartyData) {
        mKLSSO = klsso;
        mKLPERSON = klperson;
        mUname = uname;
        mUserId = userId;
        mIsNewUser = isNewUser;
        mThirdPartyData = thirdPartyData;
    }

    public String getKLSSO() {
        return mKLSSO;
    }

    public String getKLPERSON() {
        return mKLPERSON;
    }

    public String getUname() {
        return mUname;
    }

    public String getUserId() {
        return mUserId;
    }

    public boolean getIsNewUser() {
        return mIsNewUser;
    }

    public String getThirdPartyData() {
        return mThirdPartyData;
    }
}
