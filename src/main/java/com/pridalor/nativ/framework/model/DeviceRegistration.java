/*
 * Gson request body for registering a device, holding the device token, phone number and phone
 * verification code under the snake_case keys named in their annotations; fields stay null until a
 * setter is called.
 */
package com.pridalor.nativ.framework.model;

import com.google.gson.annotations.SerializedName;

public class DeviceRegistration {
    
    @SerializedName("device_token")
    private String deviceToken = null;

    @SerializedName("phone")
    private String phone = null;

    @SerializedName("phone_verification_code")
    private String phoneVerificationCode = null;

    @SerializedName("vendor_id")
    private String vendorId = null;


    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
    

    public void setPhone(String phone) {
        this.phone = phone;
    }
    

    public void setPhoneVerificationCode(String phoneVerificationCode) {
        this.phoneVerificationCode = phoneVerificationCode;
    }
    

}
