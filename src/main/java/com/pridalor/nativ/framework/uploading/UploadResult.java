package com.pridalor.nativ.framework.uploading;

/**
 * getBody() returns the body and getStatusCode() the status code. Status 0 means no HTTP response.
 */
public class UploadResult
{
    boolean success = false;
    int statusCode = 0;
    String body = "";

    public UploadResult(Boolean isUploaded, String outBody, int statusCode) {
        success = isUploaded;
        this.body = outBody;
        this.statusCode = statusCode;
    }

    public String getBody() { return body; }
    public int getStatusCode() { return statusCode; }
}
