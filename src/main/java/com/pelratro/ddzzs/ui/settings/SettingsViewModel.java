/*
 * Holds the settings screen's network work. Each RPC method sets the loading flag, enqueues a call
 * on a service from RemoteDataSource and returns a new LiveData. That LiveData receives either the
 * response body or a SYS_ERR failure, and loading is cleared on both paths. The APK download works
 * separately: it builds its own Retrofit rooted at the file URL's directory and runs its callbacks
 * on a single-thread executor. It then streams the body to disk, posting progress, completion or
 * failure codes to the caller's Handler. A volatile canceled flag, reset by each download and set
 * by cancelDownload, is polled between chunks.
 */
package com.pelratro.ddzzs.ui.settings;

import android.os.Handler;
import android.os.Message;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.pelratro.ddzzs.data.datasource.ErrorCode;
import com.pelratro.ddzzs.data.datasource.RemoteDataSource;
import com.pelratro.ddzzs.data.datasource.Response;
import com.pelratro.ddzzs.data.datasource.ResponseFactory;
import com.pelratro.ddzzs.data.datasource.dto.UpdateInfo;
import com.pelratro.ddzzs.data.datasource.dto.request.BaseRequest;
import com.pelratro.ddzzs.data.datasource.dto.request.FeedbackRequest;
import com.pelratro.ddzzs.data.datasource.service.BasicRpcService;
import com.pelratro.ddzzs.data.datasource.service.FileDownload;
import com.pelratro.ddzzs.data.datasource.service.UserRpcService;
import com.pelratro.ddzzs.ui.viewmodel.BaseViewModel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

public class SettingsViewModel extends BaseViewModel {

    /**
     * Download callbacks run here, off the main thread, so the blocking disk write never runs on
     * the UI thread. Because the executor has one thread, two downloads write one after the other.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    private final MutableLiveData<String> mText;

    /**
     * Written from the UI thread and read from the executor thread, hence volatile.
     */
    private volatile boolean canceled;

    public SettingsViewModel() {

        mText = new MutableLiveData<>();
        mText.setValue("This is notifications fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }

    public LiveData<Response<UpdateInfo>> checkUpdate(long versionCode) {
        MutableLiveData<Response<UpdateInfo>> updateInfoResponse = new MutableLiveData<>();
        // Both callbacks clear loading, so every call ends with loading false.
        setLoading(true);

        BaseRequest request = new BaseRequest();
        request.setVersionCode(versionCode);
        RemoteDataSource.getInstance()
            .getService(BasicRpcService.class)
            .checkUpdate(request).enqueue(new Callback<Response<UpdateInfo>>() {
                @Override
                public void onResponse(Call<Response<UpdateInfo>> call, retrofit2.Response<Response<UpdateInfo>> response) {
                    // For a non-2xx HTTP status, Retrofit's body() is null, and that null is the
                    // value observers receive.
                    updateInfoResponse.setValue(response.body());
                    setLoading(false);
                }

                @Override
                public void onFailure(Call<Response<UpdateInfo>> call, Throwable t) {
                    updateInfoResponse.setValue(ResponseFactory.fail(ErrorCode.SYS_ERR));
                    setLoading(false);
                }
            });
        return updateInfoResponse;
    }

    public void download(String url, String savePath, String saveName, Handler handler) {
        // Reset here so that a cancel from an earlier download doesn't stop this one.
        canceled = false;

        // Retrofit needs a base URL ending in a slash, so the URL is cut just after its last
        // slash. For a URL ending in /files/app.apk, the base ends at /files/. The full URL is
        // then passed to download.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(url.substring(0, url.lastIndexOf("/") + 1))
                .callbackExecutor(executorService).build();
        FileDownload fileDownload = retrofit.create(FileDownload.class);
        Call<ResponseBody> call = fileDownload.download(url);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                // A non-2xx status sends what 3 without touching the disk.
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    writeResponseBodyToDisk(savePath, saveName, body, handler);
                } else {
                    handler.sendMessage(Message.obtain(handler, 3));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handler.sendMessage(Message.obtain(handler, 3));
            }
        });
    }

    public void cancelDownload() {
        canceled = true;
    }

    /**
     * Sends what 1 with the bytes so far (arg1) and the total (arg2) after each chunk, what 2 once
     * the file is complete, and what 3 when the download or the write fails.
     */
    private boolean writeResponseBodyToDisk(String savePath, String saveName, ResponseBody body, Handler handler) {
        try {
            // The result of mkdirs is not checked; if the directory can't be created, opening the
            // output stream fails and takes the IOException path.
            File saveDirectory = new File(savePath);
            if (!saveDirectory.exists()) {
                saveDirectory.mkdirs();
            }
            File file = new File(savePath, saveName);
            // Comparing canonical paths rejects a saveName that climbs out of savePath, such as
            // one containing ../. In that case the body is closed and false is returned without a
            // handler message.
            if (!isInsideDirectory(saveDirectory, file)) {
                body.close();
                return false;
            }

            InputStream is = null;
            OutputStream os = null;
            try {
                // Reads in 4 KB chunks and sends one progress message per chunk.
                byte[] fileReader = new byte[4096];

                // contentLength is the size reported by the response and is -1 when unknown; it is
                // narrowed to int for arg2.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                is = body.byteStream();
                os = Files.newOutputStream(file.toPath());

                // The flag is checked before each read, so a cancel takes effect after at most one
                // more chunk is written.
                while (!canceled) {
                    int read = is.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    os.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    Message msg =
                        Message.obtain(handler, 1, (int)fileSizeDownloaded, (int)fileSize);
                    handler.sendMessage(msg);
                }

                // A canceled download returns false and sends no message; the fragment's cancel
                // button has already closed its dialog.
                if (!canceled) {
                    os.flush();
                    Message msg2 = Message.obtain(handler, 2);
                    handler.sendMessage(msg2);
                    return true;
                }
                else {
                    return false;
                }
            } catch (IOException e) {
                file.delete();
                handler.sendMessage(Message.obtain(handler, 3));
                return false;
            } finally {
                // Both streams are closed on every path; an exception from close reaches the outer
                // catch and returns false.
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Appending the separator stops a sibling such as /data/files2 from matching the base
     * /data/files.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String base = directory.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Same callback pattern as checkUpdate. It returns the server's key/value map, from which the
     * fragment reads URLs and contact IDs.
     */
    public LiveData<Response<Map<String, String>>> getStatics(long versionCode) {
        MutableLiveData<Response<Map<String, String>>> data = new MutableLiveData<>();
        setLoading(true);

        BaseRequest request = new BaseRequest();
        request.setVersionCode(versionCode);
        RemoteDataSource.getInstance()
                .getService(BasicRpcService.class)
                .getStatics(request).enqueue(new Callback<Response<Map<String, String>>>() {
                    @Override
                    public void onResponse(Call<Response<Map<String, String>>> call, retrofit2.Response<Response<Map<String, String>>> response) {
                        data.setValue(response.body());
                        setLoading(false);
                    }

                    @Override
                    public void onFailure(Call<Response<Map<String, String>>> call, Throwable t) {
                        data.setValue(ResponseFactory.fail(ErrorCode.SYS_ERR));
                        setLoading(false);
                    }
                });
        return data;
    }

    /**
     * Sends free text in a FeedbackRequest; unlike the other calls, no version code is attached.
     */
    public LiveData<Response<String>> feedback(String content) {
        MutableLiveData<Response<String>> data = new MutableLiveData<>();
        setLoading(true);

        FeedbackRequest request = new FeedbackRequest();
        request.setContent(content);
        RemoteDataSource.getInstance()
            .getService(BasicRpcService.class)
            .feedback(request).enqueue(new Callback<Response<String>>() {
                @Override
                public void onResponse(Call<Response<String>> call, retrofit2.Response<Response<String>> response) {
                    data.setValue(response.body());
                    setLoading(false);
                }

                @Override
                public void onFailure(Call<Response<String>> call, Throwable t) {
                    data.setValue(ResponseFactory.fail(ErrorCode.SYS_ERR));
                    setLoading(false);
                }
            });
        return data;
    }

    /**
     * Uses the raw Response type; the fragment reads only isSuccess and getMessage from it.
     */
    public LiveData<Response> deleteUser() {
        MutableLiveData<Response> data = new MutableLiveData<>();
        setLoading(true);

        RemoteDataSource.getInstance()
                .getService(UserRpcService.class)
                .delete().enqueue(new Callback<Response>() {
                    @Override
                    public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                        data.setValue(response.body());
                        setLoading(false);
                    }

                    @Override
                    public void onFailure(Call<Response> call, Throwable t) {
                        data.setValue(ResponseFactory.fail(ErrorCode.SYS_ERR));
                        setLoading(false);
                    }
                });
        return data;
    }
}
