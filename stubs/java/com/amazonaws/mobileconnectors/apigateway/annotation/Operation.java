// Stand-in for the AWS API Gateway client's annotation com.amazonaws.mobileconnectors.apigateway.annotation.Operation.
package com.amazonaws.mobileconnectors.apigateway.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The HTTP method and the path (relative to the service endpoint, {name} marks a path parameter)
 * that a client method is sent as.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Operation {
    String path();

    String method();
}
