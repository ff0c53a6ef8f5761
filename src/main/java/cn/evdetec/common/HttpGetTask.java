package cn.evdetec.common;

import android.app.Activity;
import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches url with GET and delivers the body on the UI thread. The body is cached per URL, and the
 * cache is served when the request fails. Nothing is delivered once the activity is destroyed.
 */
final class HttpGetTask implements Runnable {
    final String url;
    final int timeout;
    final AppUtils.HttpCallback callback;
    final Context context;
    HttpGetTask(String url, int timeout, AppUtils.HttpCallback callback, Context context) {
        this.url = url;
        this.timeout = timeout;
        this.callback = callback;
        this.context=context;
    }
    @Override
    public void run() {
        // readLine strips line breaks, so a multi-line body arrives joined into one line.
        StringBuffer strBuffer = new StringBuffer("");
        BufferedReader buffReader = null;
        HttpURLConnection connection = null;
        try {
            URL urlObj = new URL(url);
            //利用HttpURLConnection对象,我们可以从网络中获取网页数据.
            connection = (HttpURLConnection) urlObj.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // A non-200 response counts as a failed request.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                buffReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String inputLine;
                while ((inputLine = buffReader.readLine()) != null) {
                    strBuffer.append(inputLine);
                }
                if (callback != null) {
                    ((Activity)context).runOnUiThread(new SaveResultRunnable(this,strBuffer));
                }
            } else if (callback != null) {
                ((Activity)context).runOnUiThread(new ReadResultRunnable(this));
            }
        } catch (Exception e) {
            // fall back to the cached response
            if (callback != null) {
                ((Activity)context).runOnUiThread(new ReadResultRunnable(this));
            }
        } finally {
            if (buffReader != null) {
                try {
                    buffReader.close();
                } catch (Exception e) {
                    // A close failure after a successful read can also post the cached response,
                    // so the callback may run twice.
                    if (callback != null) {
                        ((Activity)context).runOnUiThread(new ReadFailureRunnable(this));
                    }
                }
            }
            if (connection != null) {
                connection.disconnect();
            }

        }
    }
}
