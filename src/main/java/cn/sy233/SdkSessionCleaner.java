package cn.sy233;

/**
 * 支付按钮的防重复点击：同一会话内 1 秒内只放行一次；切换账号时清除会话。
 */
class SdkSessionCleaner {
    private static long lastTime;

    static void clearSession() {
        // With lastTime at 0, the next canProceed passes at once.
        lastTime = 0;
    }

    static boolean canProceed() {
        long now = System.currentTimeMillis();
        // Example: a click 500 ms after an allowed one is refused and lastTime stays unchanged, so
        // the one-second window counts from the last allowed click.
        if (now - lastTime < 1000) {
            return false;
        }
        lastTime = now;
        return true;
    }
}
