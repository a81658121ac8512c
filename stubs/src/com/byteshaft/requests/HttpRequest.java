/*
 * Stand-in for HttpRequest of the com.byteshaft.requests library, which the package registry does
 * not serve. Written from this app's calls alone: send() makes the request on a worker thread, then
 * reports ready state 4 (done), with the HTTP status and the response text, or the error, on the
 * main thread.
 */
package com.byteshaft.requests;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequest {

    public interface OnReadyStateChangeListener {
        void onReadyStateChange(HttpRequest request, int readyState);
    }

    public interface OnErrorListener {
        void onError(HttpRequest request, int readyState, short error, Exception exception);
    }

    private static final int STATE_OPENED = 1, STATE_DONE = 4;
    private static final short ERROR_CONNECTION = 1;

    private final Handler mainThread;
    private OnReadyStateChangeListener readyStateListener;
    private OnErrorListener errorListener;
    private String method, url, responseText;
    private int status;

    public HttpRequest(Context context) {
        mainThread = new Handler(context.getMainLooper());
    }

    public void setOnReadyStateChangeListener(OnReadyStateChangeListener listener) {
        readyStateListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void open(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public void send(final FormData data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + data.boundary);
                    OutputStream out = connection.getOutputStream();
                    out.write(data.toByteArray());
                    out.close();
                    status = connection.getResponseCode();
                    responseText = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
                    connection.disconnect();
                    post(null);
                } catch (IOException e) {
                    post(e);
                }
            }
        }).start();
    }

    public int getStatus() {
        return status;
    }

    public String getResponseText() {
        return responseText;
    }

    private void post(final Exception failure) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                if (failure == null && readyStateListener != null) {
                    readyStateListener.onReadyStateChange(HttpRequest.this, STATE_DONE);
                } else if (failure != null && errorListener != null) {
                    errorListener.onError(HttpRequest.this, STATE_OPENED, ERROR_CONNECTION, failure);
                }
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) != -1; ) {
            text.write(chunk, 0, n);
        }
        in.close();
        return text.toString("UTF-8");
    }
}
