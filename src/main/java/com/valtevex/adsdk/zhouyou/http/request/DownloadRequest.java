package com.valtevex.adsdk.zhouyou.http.request;

import com.valtevex.adsdk.zhouyou.http.EasyHttp;
import com.valtevex.adsdk.zhouyou.http.callback.DownloadProgressCallBack;
import com.valtevex.adsdk.zhouyou.http.exception.ApiException;
import com.valtevex.adsdk.zhouyou.http.utils.HttpLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Streams a response body to savePath/saveName (the folder is created). A failed download
 * leaves no partial file.
 */
public class DownloadRequest extends BaseRequest<DownloadRequest> {
    private String savePath = "";
    private String saveName;

    public DownloadRequest(String url) {
        super(url);
    }

    public DownloadRequest savePath(String savePath) {
        this.savePath = savePath == null ? "" : savePath;
        return this;
    }

    public DownloadRequest saveName(String saveName) {
        this.saveName = saveName;
        return this;
    }

    public void execute(final DownloadProgressCallBack<String> callBack) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        Request request;
        try {
            request = new Request.Builder().url(buildUrl()).get().build();
        } catch (ApiException e) {
            fail(callBack, e);
            return;
        }
        HttpLog.d("download " + request.url());
        EasyHttp.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callBack, new ApiException(-1, String.valueOf(e.getMessage()), e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        fail(callBack, new ApiException(response.code(), "HTTP " + response.code()));
                        return;
                    }
                    save(response.body(), callBack);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void save(ResponseBody body, final DownloadProgressCallBack<String> callBack) {
        File dir = new File(savePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        final File file = new File(dir, saveName == null || saveName.isEmpty() ? "download" : saveName);
        // Written under a temporary name so the file only appears once complete.
        File part = new File(file.getPath() + ".part");
        final long total = body.contentLength();
        long read = 0;
        int lastPercent = -1;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = body.byteStream();
            out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                read += n;
                // Reported when the length is known, once per whole percent.
                if (total > 0 && (int) (read * 100 / total) != lastPercent) {
                    lastPercent = (int) (read * 100 / total);
                    progress(callBack, read, total, read == total);
                }
            }
            out.close();
            out = null;
            file.delete();
            if (!part.renameTo(file)) {
                throw new IOException("cannot rename " + part + " to " + file);
            }
        } catch (IOException e) {
            close(out);
            part.delete();
            fail(callBack, new ApiException(-1, String.valueOf(e.getMessage()), e));
            return;
        } finally {
            close(in);
            close(out);
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callBack.onComplete(file.getAbsolutePath());
            }
        });
    }

    private static void progress(final DownloadProgressCallBack<String> callBack, final long read,
                                 final long total, final boolean done) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callBack.update(read, total, done);
            }
        });
    }

    private static void fail(final DownloadProgressCallBack<String> callBack, final ApiException e) {
        HttpLog.e(e.getMessage());
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callBack.onError(e);
            }
        });
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
