/*
 * Downloads a URL into a file. execute reports onStart, builds the URL with the common params at
 * once on the calling thread, and sends the request through BaseRequest.send. The response
 * handler, on an OkHttp thread, calls save to stream the body to disk before send closes the
 * response. Progress, completion and errors are each posted to the main thread, in the order they
 * happen.
 */
package com.valtevex.adsdk.zhouyou.http.request;

import com.valtevex.adsdk.zhouyou.http.callback.DownloadProgressCallBack;
import com.valtevex.adsdk.zhouyou.http.exception.ApiException;
import com.valtevex.adsdk.zhouyou.http.utils.HttpLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Streams a response body to savePath/saveName through a .part file: a failed download leaves no file. */
public class DownloadRequest extends BaseRequest<DownloadRequest> {
    private String savePath = "";
    private String saveName;

    public DownloadRequest(String url) {
        super(url);
    }

    public DownloadRequest savePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    public DownloadRequest saveName(String saveName) {
        this.saveName = saveName;
        return this;
    }

    public void execute(final DownloadProgressCallBack<String> callBack) {
        // On the main thread onStart runs at once, before the request is built; from other threads
        // it is posted.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        Request request;
        try {
            // Unlike BaseRequest.execute, this is not deferred, so the base URL and common params
            // must already be set.
            request = new Request.Builder().url(buildUrl()).get().build();
        } catch (ApiException e) {
            fail(callBack, e);
            return;
        }
        HttpLog.d("download " + request.url());
        send(request, callBack, new ResponseHandler() {
            @Override
            public void handle(Call call, Response response) {
                if (!response.isSuccessful() || response.body() == null) {
                    fail(callBack, new ApiException("HTTP " + response.code()));
                    return;
                }
                save(response.body(), callBack);
            }
        });
    }

    private void save(ResponseBody body, final DownloadProgressCallBack<String> callBack) {
        // The directory is created when missing; saveName null or empty falls back to "download".
        new File(savePath).mkdirs();
        final File file = new File(savePath, saveName == null || saveName.isEmpty() ? "download" : saveName);
        File part = new File(file.getPath() + ".part");
        long total = body.contentLength();
        long read = 0;
        int lastPercent = -1;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                read += n;
                // once per whole percent, when the length is known
                if (total > 0 && (int) (read * 100 / total) != lastPercent) {
                    lastPercent = (int) (read * 100 / total);
                    progress(callBack, read, total, read == total);
                }
            }
        } catch (IOException e) {
            // The .part file is removed so no partial file stays behind.
            part.delete();
            fail(callBack, new ApiException(String.valueOf(e.getMessage()), e));
            return;
        }
        // An existing file with the target name is removed first, so the rename can replace it.
        file.delete();
        if (!part.renameTo(file)) {
            part.delete();
            fail(callBack, new ApiException("cannot rename " + part + " to " + file));
            return;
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
}
