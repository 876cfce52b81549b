/*
 * Uploads one file with an HTTP PUT and reports progress as broadcasts. upload() streams the file
 * through a ProgressFileEntity whose listener broadcasts a percentage, then maps the response to
 * an UploadResult: status 200 or 201 is success, while other statuses and exceptions give a
 * failure and a -404 progress broadcast. getHttpClient() builds a pooled client lazily, once per
 * FileUploader instance, with a TLS socket factory for https.
 */
package com.pridalor.nativ.framework.uploading;

import android.content.Context;
import android.content.Intent;

import com.pridalor.nativ.NativApplication;
import com.pridalor.nativ.common.logging.AppLogger;
import com.pridalor.nativ.framework.ProgressFileEntity;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class FileUploader {

    private HttpClient httpClient = null;

    public UploadResult upload(final Context context, final Integer id, String filePath, String url, String md5, String base64) {

        HttpPut put = new HttpPut(url);

        put.addHeader("charset", "utf-8");
        put.addHeader("Content-Type", "application/zip");

        File file = new File(filePath);

        // Read before the upload starts; File.length() is 0 for a missing file, and the listener
        // then sends no progress.
        final long fileLength = file.length();
        put.setEntity(new ProgressFileEntity(file, "application/zip", new ProgressFileEntity.ProgressListener() {
            @Override
            public void onProgress(long uploaded)
            {
                // display percentage of progress
                if (fileLength != 0)
                {
                    // Example: 5000 of 10000 bytes gives (5001 * 100) / 10000 = 50 percent in
                    // sendProgress().
                    sendProgress(id, uploaded + 1, fileLength);
                }
            }
        }));

        try {

            HttpResponse response = getHttpClient().execute(put);

            // The body is read in full before the status check so both results carry it; UploadJob
            // searches it for an expired-token message.
            String responseEntity = EntityUtils.toString( response.getEntity(), "UTF-8" );

            // A null context yields the "Out of context" result even though the PUT has already
            // gone through.
            if( context != null ) {
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ||
                        response.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED)
                    return new UploadResult(true, responseEntity, response.getStatusLine().getStatusCode());
                else {
                    // With total 100, the broadcast progress is -404 * 100 / 100 = -404, the
                    // failure mark that UploadJob sends and the lists show.
                    sendProgress(id, -404, 100);

                    return new UploadResult(false, responseEntity, response.getStatusLine().getStatusCode());
                }
            }
            else {
                return outOfContextResult();
            }

        } catch (Exception e) {

            AppLogger.errorSafe( "FileUploader", e.getMessage() );
            // Sent whether or not a context was given, unlike the non-2xx branch above.
            sendProgress(id, -404, 100);

            if (context != null) {
                return new UploadResult(false, e.getMessage(),0);
            }
            else
                return outOfContextResult();
        }
    }

    private void sendProgress( Integer id, long uploaded, long total )
    {
        Intent i = new Intent("upload_proc_prog");
        i.putExtra("id", id);
        // uploaded * 100 is computed in long before the int cast; total must not be 0, which the
        // listener guards and the failure calls avoid by passing 100.
        i.putExtra("progress", (int)(uploaded * 100 / total));

        // Only receivers holding this permission get the broadcast.
        NativApplication.getAppContext().sendBroadcast(i, "com.pridalor.nativ.permission.BROADCAST_RECEIVE_PERMISSION");
    }

    public synchronized HttpClient getHttpClient()
    {
        // Built once and reused; synchronized so two threads cannot build two pools. On a setup
        // exception a plain DefaultHttpClient is returned without being stored, so the next call
        // tries the full setup again.
        if (httpClient == null)
        {
            try
            {
                HttpParams params = new BasicHttpParams();

                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // A null stream creates an empty in-memory keystore of the default type.
                trustStore.load(null, null);

                SSLSocketFactory sf = new TlsSocketFactory(trustStore);
                sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

                ConnManagerParams.setMaxTotalConnections(params, MAX_TOTAL_CONNECTIONS);
                // Timeout in milliseconds for getting a connection from the pool.
                ConnManagerParams.setTimeout(params, 1000);
                // Each route may use up to 50 connections, but MAX_TOTAL_CONNECTIONS caps the
                // whole pool at 20, so 20 is the limit that binds.
                ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRoute()
                {
                    @Override
                    public int getMaxForRoute(HttpRoute route)
                    {
                        return 50;
                    }
                });

                SchemeRegistry registry = new SchemeRegistry();
                registry.register(new Scheme("ftp", PlainSocketFactory.getSocketFactory(), 21));
                registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                registry.register(new Scheme("https", sf, 443));

                ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
                httpClient = new DefaultHttpClient(ccm, params);
            }
            catch ( Exception ex )
            {
                if (ex != null) AppLogger.errorSafe("FileUploader", ex.getMessage());
                return new DefaultHttpClient();
            }
        }

        return httpClient;
    }

    /**
     * Creates its sockets from its own TLS SSLContext initialised with the default key and trust
     * managers, not from the keystore passed to the base class.
     */
    public class TlsSocketFactory extends SSLSocketFactory
    {
        SSLContext sslContext = SSLContext.getInstance( "TLS" );

        public TlsSocketFactory(KeyStore truststore) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException,
                UnrecoverableKeyException
        {
            super(truststore);

            // use the platform's default trust managers
            sslContext.init(null, null, null);
        }

        /**
         * Layered variant that wraps an already connected socket in TLS.
         */
        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
        {
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException
        {
            return sslContext.getSocketFactory().createSocket();
        }
    }

    private static final int MAX_TOTAL_CONNECTIONS = 20;

    private UploadResult outOfContextResult() {
        return new UploadResult(false,"Out of context",0);
    }
}
