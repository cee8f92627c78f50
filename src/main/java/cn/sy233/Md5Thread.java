/*
 * Computes the MD5 of the host app's installed APK off the main thread and hands it to
 * UpdateChecker's handler as MSG_REQUEST_UPDATE, which triggers the update request. Any failure,
 * such as a null path from getApkPath, is printed and no request follows.
 */
package cn.sy233;

import java.io.File;

class Md5Thread extends Thread {


    final UpdateChecker checker;

    Md5Thread(UpdateChecker updateChecker) {
        this.checker = updateChecker;
    }

    @Override
    public void run() {
        try {
            String path = UpdateDialog.getApkPath(checker.activity, checker.activity.getPackageName());
            File file = new File(path);
            String apkMd5 = PasswordEncoder.getFileMd5(file);
            checker.handler.sendMessage(checker.handler.obtainMessage(UpdateChecker.MSG_REQUEST_UPDATE, apkMd5));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
