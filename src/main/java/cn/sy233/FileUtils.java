/*
 * Two groups of file helpers: recursive folder size and deletion over java.io.File trees, and
 * formatters that turn byte counts into human-readable size or speed strings. The tree methods
 * recurse through listFiles and catch every exception, printing the stack trace instead of
 * throwing. The two formatters divide by 1024 step by step until a unit fits, then round to one
 * decimal place.
 */
package cn.sy233;

import java.io.File;
import java.math.BigDecimal;

/**
 * Only static methods; no state is kept between calls.
 */
public class FileUtils {

    //递归取得文件夹大小
    public static long getFolderSize(java.io.File file) {

        // Holds the partial total, which is returned as it stands if an exception interrupts the
        // walk.
        long size = 0;
        try {
            // listFiles returns null for a non-directory or on an I/O error; the loop then throws
            // and the catch returns 0 or the partial sum.
            java.io.File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // Subdirectories add their recursive total; plain files add their byte length.
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * With AndDir false, f's contents are removed but f itself is kept; every child is always
     * deleted with AndDir true.
     */
    public static void deleteRecursively(File f, boolean AndDir) {
        try {
            // Children are deleted first so that the directory can be empty by the time it is
            // considered.
            if (f.isDirectory()) {
                File[] children = f.listFiles();
                for (int i = 0; i < children.length; i++) {
                    deleteRecursively(children[i], true);
                }
            }
            if (AndDir) {
                if (f.isDirectory()) {
                    // A directory is deleted only if it is empty after its children are processed,
                    // so undeletable children leave their parents in place.
                    if ((f.listFiles()).length == 0) {
                        f.delete();
                    }
                } else {
                    f.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    /**
     * 转换文件大小
     *
     * @param size
     * @return B/K/M/G/T
     */
    public static String formatSize(double size) {
        // Each unit step divides by 1024 and falls through to the next unit only when the value is
        // at least 1 in that unit.
        double kiloByte = size / 1024;
        // Under 1024 bytes the raw double is printed without rounding, for example 512 gives
        // "512.0 B".
        if (kiloByte < 1) {
            return size + " B";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Converted through Double.toString before rounding half-up to one decimal. For
            // example, 1536 bytes gives kiloByte 1.5 and returns "1.5 K".
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(1, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + " K";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(1, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + " M";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(1, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + " G";
        }
        // The terabyte branch builds the BigDecimal straight from the double, unlike the smaller
        // units.
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString()
                + " T";
    }

    /**
     * 转换传输速度
     *
     * @param size
     * @return B/s、K/s、M/s、G/s、T/s
     */
    public static String formatSpeed(double size) {
        // Same steps as formatSize, with per-second suffixes. For example, 3,145,728 gives
        // megaByte 3.0 and returns "3.0 M/s".
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return size + " B/s";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(1, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + " K/s";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(1, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + " M/s";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(1, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + " G/s";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString()
                + " T/s";

    }
}
