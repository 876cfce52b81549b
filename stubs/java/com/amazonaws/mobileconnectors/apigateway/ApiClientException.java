// Stand-in for the AWS API Gateway client's com.amazonaws.mobileconnectors.apigateway.ApiClientException.
package com.amazonaws.mobileconnectors.apigateway;

/**
 * Thrown by a client built with ApiClientFactory when the server answers with a status outside
 * 2xx. It carries that status and the reply body.
 */
public class ApiClientException extends RuntimeException {

    private final String errorMessage;
    private final int statusCode;

    /**
     * The SDK's class extends AmazonServiceException, but this one extends only RuntimeException,
     * so code that catches the former misses it.
     */
    public ApiClientException(String errorMessage, int statusCode) {
        super(errorMessage);
        this.errorMessage = errorMessage;
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * The reply body as the server sent it ("" when it had none).
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String getMessage() {
        // This message holds only the body and status; the SDK's message also names the service,
        // error code and request ID.
        return errorMessage + " (Status Code: " + statusCode + ")";
    }
}
