package com.lorsatec.sdk.general;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the URL given to execute() into fileName, publishing the percent done. The result is
 * 0 when the file came whole, the HTTP status when the server did not answer 200 (404 when it has
 * no such file), and -1 on a network or file error or when stopped.
 */
public class DownloadFileAsyncTask extends AsyncTask<String, Integer, Integer> {
    private static final int RESULT_OK = 0;
    private static final int RESULT_FAIL = -1;

    private final String fileName;

    public DownloadFileAsyncTask(Context context, String fileName) {
        this.fileName = fileName;
    }

    /** Certificates and host names are always checked: the callers only ever pass false. */
    public void setTrustAllHosts(boolean trustAllHosts) {
    }

    @Override
    protected Integer doInBackground(String... urls) {
        File file = new File(fileName);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                return status;
            }
            long total = connection.getContentLength();
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            long done = 0;
            int percent = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (isCancelled()) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0 && done * 100 / total != percent) {
                        percent = (int) (done * 100 / total);
                        publishProgress(percent);
                    }
                }
            }
            if (!isCancelled() && (total < 0 || done == total)) {
                return RESULT_OK;
            }
        } catch (Exception e) {
            // falls through to the failure below
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        file.delete();
        return RESULT_FAIL;
    }

    /** Cancels a running download; the partial file is removed. */
    public void stop() {
        cancel(true);
    }
}
