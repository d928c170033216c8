/*
 * Posts a request's JSON body to its URL on a background thread, reads the reply into a string,
 * and hands it to the delegate once the task finishes. The connection and read timeouts come from
 * WebServiceHelper. The delegate gets the whole body for a 200 status, an empty string for any
 * other status, and null when any exception is thrown.
 */
package com.briveno.aquaconnect.services.web_service;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class WebServiceAsyncTask extends AsyncTask<WebServiceRequest, Void, String> {

    /**
     * Called from onPostExecute, which AsyncTask runs on the main thread, so the delegate may
     * touch UI state.
     */
    private WebServiceAsyncDelegate delegate;

    public WebServiceAsyncTask(WebServiceAsyncDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected String doInBackground(WebServiceRequest... webServiceRequest) {
        // Kept empty so that a non-200 reply returns an empty string instead of null.
        String resultJson = "";

        try {
            // Only the first request is used; calling execute with no requests throws here, which
            // the final catch turns into a null result.
            JSONObject jsonObject = webServiceRequest[0].getJSON();
            StringEntity se = new StringEntity(jsonObject.toString(), HTTP.UTF_8);
            se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            HttpPost httppost = new HttpPost(webServiceRequest[0].getURL());

            HttpParams httpParameters = new BasicHttpParams();
            // Waits 10000 ms to connect and 5000 ms between reads before failing into the
            // IOException branch.
            HttpConnectionParams.setConnectionTimeout(httpParameters, WebServiceHelper.TIMEOUT_CONNECTION);
            HttpConnectionParams.setSoTimeout(httpParameters, WebServiceHelper.TIMEOUT_SOCKET);

            // A new client is built on every call, so no connection state is shared between tasks.
            HttpClient client = new DefaultHttpClient(httpParameters);
            httppost.setEntity(se);

            HttpResponse response = client.execute(httppost);

            StatusLine statusLine = response.getStatusLine();
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                InputStream ips = response.getEntity().getContent();
                BufferedReader buf = new BufferedReader(new InputStreamReader(ips, "UTF-8"));

                String s;
                while (( s = buf.readLine()) != null) {
                    // readLine strips line breaks and lines are joined with no separator, so a
                    // body "{\"a\":" then "1}" becomes "{\"a\":1}".
                    resultJson += s;
                }

                return resultJson;

            } else {
                // a non-OK status yields an empty response
                return resultJson;
            }
        } catch (ClientProtocolException e) {
            // ClientProtocolException extends IOException, so this catch must stay before the
            // IOException one to be reached.
            Log.e("poolapp-ClientProtocolException", e.toString());
            return null;
        } catch (IOException e) {
            Log.e("poolapp-IOException", e.toString());
            return null;
        } catch (Exception e) {
            Log.e("poolapp-Exception", e.toString());
            return null;
        }
    }

    @Override
    protected void onPostExecute(String resultJson) {
        // The delegate must be non-null, or this throws on the main thread.
        delegate.asyncComplete(resultJson);
    }
}
