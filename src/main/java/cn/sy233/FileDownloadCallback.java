/*
 * OkHttp callback that writes a downloaded body into a local file at a byte offset and reports the
 * outcome through HttpManager. Success carries the file's absolute path in ApiResponse.rawData.
 * Every failure, whether from the network, the HTTP status or I/O, is reported as 404 with
 * ApiResponse.EMPTY.
 */
package cn.sy233;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class FileDownloadCallback implements Callback {
    final HttpManager httpManager;
    final RequestCallback callback;
    final String directory; //下载完成后本地存储的目录
    final String fileName;
    final long offset;

    FileDownloadCallback(HttpManager httpManager, RequestCallback callback, String directory, String fileName, long offset) {
        this.httpManager = httpManager;
        this.callback = callback;
        this.directory = directory;
        this.fileName = fileName;
        this.offset = offset;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        httpManager.notifyFailure(404, ApiResponse.EMPTY, this.callback);
    }

    @Override
    public void onResponse(Call call, Response response) {
        int code = response.code();

        // 206 is the partial-content reply to a ranged request, so resumed downloads are accepted
        // alongside full ones.
        if(code != 200 && code != 206){
            httpManager.notifyFailure(404, ApiResponse.EMPTY, this.callback);
            return;
        }

        try {
            // The stored name comes from httpManager.getFileName, not from fileName directly.
            final File file = new File(directory, httpManager.getFileName(fileName));
            RandomAccessFile raf = new RandomAccessFile(file.getAbsoluteFile(), "");
            try {
                // Seeking to offset lets a resumed download continue after the bytes already on
                // disk; with offset 0 the file is written from its start.
                raf.seek(offset);
                IoUtils.copyToFile(response.body().byteStream(), raf);
            } finally {
                raf.close();
            }

            ApiResponse apiResponse = new ApiResponse();
            apiResponse.rawData = file.getAbsolutePath();

            httpManager.notifySuccess(200, apiResponse, this.callback);
        } catch (IOException e) {
            e.printStackTrace();
            httpManager.notifyFailure(404, ApiResponse.EMPTY, this.callback);
        }
    }
}
