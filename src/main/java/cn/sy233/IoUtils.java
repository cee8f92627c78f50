/*
 * Stream, file and cursor helpers: they read whole streams or byte ranges into arrays or strings,
 * write strings, copy between streams or into a RandomAccessFile, delete file trees, and close
 * resources without throwing. The read and copy helpers wrap plain streams in buffered ones.
 * readAllBytes, readRange, readString, writeString and copy leave the caller's streams open,
 * whereas copyBuffered closes both streams and copyToFile closes its input.
 */
package cn.sy233;

import android.database.Cursor;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

public class IoUtils {
    private IoUtils() {}

    /**
     * Swallows every Throwable from close without logging, unlike the InputStream and OutputStream
     * overloads below, which print IOExceptions.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {}
        }
    }

    /**
     * The Android Cursor gets its own overload, which likewise ignores every Throwable from close.
     */
    public static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Returns the data contained in the {@link InputStream}.
     *
     * @param in the stream to read data from
     * @return the contents of the stream
     * @throws java.io.IOException on any error
     */
    public static byte[] readAllBytes(InputStream in) throws IOException {
        // Wrapping only when needed avoids double buffering; the caller still owns the original
        // stream and must close it.
        if (!(in instanceof BufferedInputStream)) {
            in = new BufferedInputStream(in);
        }

        ByteArrayOutputStream buf = null;
        try {
            buf = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                buf.write(buffer, 0, n);
            }
        } finally {
            // The cast selects the Closeable overload. Closing a ByteArrayOutputStream has no
            // effect, so toByteArray below still returns the bytes.
            IoUtils.closeQuietly((Closeable) buf);
        }
        return buf.toByteArray();
    }

    /**
     * Skips {@code beginRange} bytes of the {@link InputStream} and returns the next {@code endRange} bytes.
     *
     * @param in         the stream to read data from
     * @param beginRange the number of bytes to skip
     * @param endRange   the number of bytes to read
     * @return the bytes read
     * @throws java.io.IOException on any error
     */
    public static byte[] readRange(InputStream in, long beginRange, long endRange) throws IOException {
        // skip may move fewer bytes than asked, so it loops until all are skipped or a call makes
        // no progress, then reads from wherever the stream stands.
        if (beginRange > 0) {
            for (; beginRange > 0; ) {
                long len = in.skip(beginRange);
                if (len > 0) {
                    beginRange -= len;
                } else {
                    break;
                }
            }
        }
        ByteArrayOutputStream buf = null;
        try {
            buf = new ByteArrayOutputStream();
            // endRange is a byte count, not an end offset: beginRange 10 with endRange 5 returns
            // bytes 10 through 14, or fewer if the stream ends early.
            for (int i = 0; i < endRange; i++) {
                int b = in.read();
                if (b == -1) {
                    break;
                }
                buf.write(b);
            }
        } finally {
            IoUtils.closeQuietly((Closeable) buf);
        }

        return buf.toByteArray();
    }

    public static String readString(InputStream in) throws IOException {
        return readString(in, "UTF-8");
    }

    public static String readString(InputStream in, String charset) throws IOException {
        if(TextUtils.isEmpty(charset)) charset = "UTF-8";
        if (!(in instanceof BufferedInputStream)) {
            in = new BufferedInputStream(in);
        }
        InputStreamReader reader = new InputStreamReader(in, charset);
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[1024];
        int length;
        while ((length = reader.read(buffer)) >= 0){
            sb.append(buffer, 0, length);
        }
        // trim drops leading and trailing whitespace, so text whose edges matter is not returned
        // exactly.
        return sb.toString().trim();
    }

    public static void writeString(OutputStream out, String text) throws IOException {
        writeString(out, text, "UTF-8");
    }

    public static void writeString(OutputStream out, String text, String charset) throws IOException {
        if(TextUtils.isEmpty(charset)) charset = "UTF-8";
        OutputStreamWriter writer = new OutputStreamWriter(out, charset);
        writer.write(text);
        // Flushing without closing pushes the writer's buffered chars into out while leaving out
        // open for the caller.
        writer.flush();
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        if (!(in instanceof BufferedInputStream)) {
            in = new BufferedInputStream(in);
        }
        if (!(out instanceof BufferedOutputStream)) {
            out = new BufferedOutputStream(out);
        }
        byte[] buffer = new byte[1024];
        int len;
        while((len = in.read(buffer)) != -1){
            out.write(buffer, 0, len);
        }
        // flush pushes out what the wrapping BufferedOutputStream still holds; without it, bytes
        // could stay unwritten because out is not closed.
        out.flush();
    }

    /**
     * Returns true for null or a missing path. For a directory, children are deleted first and
     * their failures are not reported; the result is the final delete of the directory itself,
     * which fails if any child remains.
     */
    public static boolean deleteRecursively(File fileOrDirectory) {
        boolean result = false;
        if(fileOrDirectory != null && fileOrDirectory.exists()) {
            if(fileOrDirectory.isFile()) {
                result = fileOrDirectory.delete();
            }else {
                File[] files = fileOrDirectory.listFiles();
                if(files != null) {
                    for(File child: files) {
                        deleteRecursively(child);
                    }
                }
                result = fileOrDirectory.delete();
            }
        }else {
            return true;
        }
        return result;
    }

    public static void copyBuffered(InputStream in, OutputStream out) throws IOException {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            inputStream = new BufferedInputStream(in);
            outputStream = new BufferedOutputStream(out);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
        } finally {
            // Closing the buffered wrappers also closes in and out.
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(outputStream);
        }
    }

    /**
     * Writes at the file's current pointer and leaves the file open; only the input is closed.
     */
    public static void copyToFile(InputStream in, RandomAccessFile out) throws IOException {
        BufferedInputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(in);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
    }

    /**
     * The InputStream, OutputStream, RandomAccessFile and FileChannel overloads print an
     * IOException instead of ignoring it.
     */
    public static void closeQuietly(InputStream inputStream) {
        try {
            if(inputStream != null)
                inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void closeQuietly(OutputStream outputStream) {
        try {
            if(outputStream != null)
                outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void closeQuietly(RandomAccessFile outputStream) {
        try {
            if(outputStream != null) {outputStream.close();}
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void closeQuietly(FileChannel fileChannel) {
        try {
            if(fileChannel != null) {fileChannel.close();}
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
