package com.lorsafen.mammary.bean;

/**
 * Result of requesting an SMS code; objectId is sent back as valid_id.
 */
public class RegisterCode {
    public String objectId;

    public String getObjectId() {
        return objectId;
    }
}
