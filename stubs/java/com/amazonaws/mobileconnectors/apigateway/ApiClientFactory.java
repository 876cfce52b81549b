// Stand-in for the AWS API Gateway client's com.amazonaws.mobileconnectors.apigateway.ApiClientFactory:
// a small working client that sends each method of an annotated interface over HttpURLConnection.
package com.amazonaws.mobileconnectors.apigateway;

import com.amazonaws.mobileconnectors.apigateway.annotation.Operation;
import com.amazonaws.mobileconnectors.apigateway.annotation.Parameter;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a client for an interface marked with {@link Service}. Each call is sent as its
 * {@link Operation} says: path parameters fill {name} in the path, query parameters are added to
 * the URL, header parameters become request headers (null values are left out, values are
 * URL-encoded), and the one unannotated argument is the JSON body. A 2xx reply is parsed into the
 * method's return type (an empty reply gives null); any other status throws
 * {@link ApiClientException} with that status and the reply body. A failure to reach the server
 * throws {@link UncheckedIOException}.
 * <p>
 * The base address is the one given to {@link #endpoint(String)}; without it the system property
 * "nativ.api.endpoint" (read at each call), and without that the Service endpoint.
 */
public class ApiClientFactory {

    static final String ENDPOINT_PROPERTY = "nativ.api.endpoint";
    private static final int TIMEOUT_MS = 30000;

    private String endpoint;

    public ApiClientFactory endpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T build(final Class<T> apiClass) {
        final Service service = apiClass.getAnnotation(Service.class);
        final String fixedEndpoint = endpoint;
        final Gson gson = new Gson();
        return (T) Proxy.newProxyInstance(apiClass.getClassLoader(), new Class<?>[]{apiClass},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            switch (method.getName()) {
                                case "equals":
                                    return proxy == args[0];
                                case "hashCode":
                                    return System.identityHashCode(proxy);
                                default:
                                    return apiClass.getName() + " client";
                            }
                        }
                        String base = fixedEndpoint;
                        if (base == null)
                            base = System.getProperty(ENDPOINT_PROPERTY);
                        if (base == null && service != null)
                            base = service.endpoint();
                        return send(gson, base, method, args);
                    }
                });
    }

    private static Object send(Gson gson, String base, Method method, Object[] args) {
        Operation operation = method.getAnnotation(Operation.class);
        if (operation == null)
            throw new IllegalArgumentException(method.getName() + " has no Operation annotation");
        if (base == null)
            throw new IllegalStateException("no endpoint for " + method.getName());

        String path = operation.path();
        StringBuilder query = new StringBuilder();
        Map<String, String> headers = new LinkedHashMap<>();
        Object body = null;
        boolean hasBody = false;

        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; args != null && i < args.length; i++) {
            Parameter parameter = null;
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof Parameter)
                    parameter = (Parameter) annotation;
            }
            if (parameter == null) {
                body = args[i];
                hasBody = true;
                continue;
            }
            if (args[i] == null)
                continue;
            String value = String.valueOf(args[i]);
            switch (parameter.location()) {
                case "path":
                    path = path.replace("{" + parameter.name() + "}", encode(value));
                    break;
                case "query":
                    query.append(query.length() == 0 ? '?' : '&')
                            .append(encode(parameter.name())).append('=').append(encode(value));
                    break;
                case "header":
                    headers.put(parameter.name(), value);
                    break;
                default:
                    throw new IllegalArgumentException("unknown location " + parameter.location());
            }
        }

        while (base.endsWith("/"))
            base = base.substring(0, base.length() - 1);
        String httpMethod = operation.method().toUpperCase();

        HttpURLConnection connection = null;
        try {
            // Requests go out unsigned and without an API key here; the SDK's client can sign them
            // with Signature Version 4 and add an x-api-key header.
            connection = (HttpURLConnection) new URL(base + path + query).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            if ("PATCH".equals(httpMethod)) {
                // HttpURLConnection knows no PATCH: it is tunnelled through POST.
                connection.setRequestMethod("POST");
                connection.setRequestProperty("X-HTTP-Method-Override", "PATCH");
            } else {
                connection.setRequestMethod(httpMethod);
            }
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            for (Map.Entry<String, String> header : headers.entrySet())
                connection.setRequestProperty(header.getKey(), header.getValue());

            byte[] content = null;
            if (hasBody && body != null)
                content = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
            else if ("POST".equals(connection.getRequestMethod()) || "PUT".equals(httpMethod))
                content = new byte[0];
            if (content != null) {
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(content.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(content);
                } finally {
                    out.close();
                }
            }

            int status = connection.getResponseCode();
            boolean success = status >= 200 && status < 300;
            String reply = read(success ? connection.getInputStream() : connection.getErrorStream());
            if (!success)
                throw new ApiClientException(reply, status);

            Type returnType = method.getGenericReturnType();
            if (returnType == void.class || returnType == Void.class || reply.trim().isEmpty())
                return null;
            return gson.fromJson(reply, returnType);
        } catch (IOException e) {
            throw new UncheckedIOException(httpMethod + " " + base + path + " failed: " + e.getMessage(), e);
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null)
            return "";
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1)
                bytes.write(buffer, 0, n);
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
