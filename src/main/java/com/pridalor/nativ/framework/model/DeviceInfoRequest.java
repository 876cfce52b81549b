/*
 * Request body describing the app, device and user, filled through write-only setters and turned
 * into JSON by Gson. Each field is written under the snake_case key in its @SerializedName
 * annotation rather than its Java name, and every field starts null; under Gson's default settings
 * a field that is still null is left out of the output.
 */
package com.pridalor.nativ.framework.model;

import com.google.gson.annotations.SerializedName;

public class DeviceInfoRequest {
    
    /**
     * Renaming a Java field leaves the JSON unchanged, but editing an annotation value changes the
     * key sent; for example, appVersion is always sent as app_version.
     */
    @SerializedName("app_version")
    private String appVersion = null;

    @SerializedName("device_token")
    private String deviceToken = null;

    @SerializedName("device_type")
    private String deviceType = null;

    @SerializedName("email")
    private String email = null;

    @SerializedName("idn")
    private String idn = null;

    @SerializedName("in_app_token")
    private String inAppToken = null;

    @SerializedName("name")
    private String name = null;

    @SerializedName("os_type")
    private String osType = null;

    @SerializedName("os_version")
    private String osVersion = null;

    @SerializedName("quiz_status")
    private String quizStatus = null;


    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
    

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
    

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
    

    public void setEmail(String email) {
        this.email = email;
    }
    

    public void setIdn(String idn) {
        this.idn = idn;
    }
    

    public void setInAppToken(String inAppToken) {
        this.inAppToken = inAppToken;
    }
    

    public void setName(String name) {
        this.name = name;
    }
    

    public void setOsType(String osType) {
        this.osType = osType;
    }
    

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
    

    public void setQuizStatus(String quizStatus) {
        this.quizStatus = quizStatus;
    }
    

}
