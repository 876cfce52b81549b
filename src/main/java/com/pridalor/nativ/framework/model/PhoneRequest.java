package com.pridalor.nativ.framework.model;

import com.google.gson.annotations.SerializedName;

/**
 * Request body carrying a phone number
 */
public class PhoneRequest {
    
    /**
     * Null unless set, and then left out of Gson's default output.
     */
    @SerializedName("phone")
    private String phone = null;


    public void setPhone(String phone) {
        this.phone = phone;
    }
    

}
