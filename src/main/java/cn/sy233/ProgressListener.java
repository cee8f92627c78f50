package cn.sy233;

/**
 * Bytes written (upload) or read (download) so far, of total (-1 if unknown).
 */
public interface ProgressListener {
    void onProgress(long bytes, long total, boolean done);
}
