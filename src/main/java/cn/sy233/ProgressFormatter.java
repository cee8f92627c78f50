package cn.sy233;

public final class ProgressFormatter {
    private ProgressFormatter() {}

    /**
     * "progress/total" in readable sizes, e.g. "1.5 M/3.0 M".
     */
    public static String format(long progress, long total) {
        return FileUtils.formatSize(progress) + "/" + FileUtils.formatSize(total);
    }
}
