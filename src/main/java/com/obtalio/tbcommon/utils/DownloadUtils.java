package com.obtalio.tbcommon.utils;

import com.obtalio.tbcommon.CommonApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import timber.log.Timber;

/**
 * Downloads a file with the HttpController's download client. Both callbacks run on OkHttp's
 * background thread, so callers switch to the main thread themselves.
 */
public class DownloadUtils {

    private static DownloadUtils instance;

    private DownloadUtils() {
    }

    public static synchronized DownloadUtils getInstance() {
        if (instance == null) {
            instance = new DownloadUtils();
        }
        return instance;
    }

    /**
     * Saves url to destDir/fileName. The body is written to a temporary file first and renamed at
     * the end, so a failed download never leaves a partial file under the final name.
     */
    public void downloadAsync(String url, String destDir, String fileName, OnDownloadListener listener) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException | NullPointerException e) {
            // A missing or malformed url.
            Timber.e(e);
            if (listener != null) {
                listener.onDownloadFailed();
            }
            return;
        }
        OkHttpClient client = CommonApplication.getInstance().getController().getDownloadClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Timber.e(e);
                if (listener != null) {
                    listener.onDownloadFailed();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = null;
                try {
                    file = save(response, destDir, fileName);
                } catch (IOException e) {
                    Timber.e(e);
                } finally {
                    response.close();
                }
                if (listener != null) {
                    if (file != null) {
                        listener.onDownloadSuccess(file);
                    } else {
                        listener.onDownloadFailed();
                    }
                }
            }
        });
    }

    /**
     * Returns the saved file, or null when the server did not answer 2xx.
     */
    private File save(Response response, String destDir, String fileName) throws IOException {
        ResponseBody body = response.body();
        if (!response.isSuccessful() || body == null) {
            return null;
        }
        File dir = new File(destDir);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + destDir);
        }
        File file = new File(dir, fileName);
        File tmp = new File(dir, fileName + ".tmp");
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        }
        if (file.exists()) {
            file.delete();
        }
        if (!tmp.renameTo(file)) {
            tmp.delete();
            throw new IOException("cannot rename to " + file);
        }
        return file;
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloadFailed();
    }
}
