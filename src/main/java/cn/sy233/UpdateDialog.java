/*
 * Dialog that downloads and applies one update described by UpdateInfo. It works on a copy of its
 * argument, picks a target file and starts UpdateDownloadManager, then follows progress through
 * onStateChanged, registered under the key UpgradeDialog. On completion an SDK update upgrades the
 * plugin bundle and exits the process after three seconds, while a game update hands the APK to
 * the installer. A game update off WIFI waits for the user to confirm with the OK button, and a
 * failed download offers that button again.
 */
package cn.sy233;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sy233.sdk.datamanager.UpdateInfo;
import cn.sy233.sdk.download.DownloadProgressInfo;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.wequick.small.Small;

public class UpdateDialog extends BaseDialogFragment implements ProgressObserver, View.OnClickListener {

    private TextView titleView;
    private ProgressBar progressBar;
    private TextView progressText;
    private UpdateDownloadManager downloader;
    private View buttonLayout;
    private TextView cancelButton;
    private TextView okButton;
    public static final String ARG_DATA = "data";
    /**
     * Copied in onCreate so that filePath, written by startDownload, changes only this copy and
     * not the serialized argument.
     */
    private UpdateInfo updateInfo;

    public static UpdateDialog newInstance(UpdateInfo data) {
        UpdateDialog fragment = new UpdateDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DATA, data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateInfo = ((UpdateInfo) getArguments().getSerializable(ARG_DATA)).copy();
        // SDK updates and game updates on WIFI start downloading right away
        if (updateInfo.isSdk || DeviceInfo.isWifiAvailable(activity)) {
            startDownload();
        }

    }

    /**
     * Called from onCreate or from the OK button; the listener key must stay equal to the one
     * removed in onDestroy.
     */
    private void startDownload() {
        downloader = UpdateDownloadManager.getInstance(getActivity());
        downloader.addListener("UpgradeDialog", this);
        if (updateInfo.isSdk) {
            net.wequick.small.Bundle bundle = Small.getBundle(updateInfo.packageName);
            // Without the plugin bundle there is no patch file to write, so the dialog closes
            // without downloading.
            if (bundle == null) {
                dismiss();
                return;
            }
            File patch = bundle.getPatchFile();
            updateInfo.filePath = patch.toString();
        } else {
            // Game APKs go to external storage, so an unmounted card shows a toast and closes the
            // dialog.
            if (!Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())) {
                showToast("未发现sdcard");
                dismiss();
                return;
            }
            String dir = activity.getExternalCacheDir().getPath();
            // The file name is the URL's last path segment with punctuation removed by
            // sanitizeFileName.
            updateInfo.filePath = dir + "/" + sanitizeFileName(updateInfo.downloadUrl);
        }
        Logger.debug(updateInfo.filePath);
        downloader.startDownload(updateInfo);
    }

    @Override
    public boolean interceptBackPress() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and views are looked up by resource name through ResourceUtil rather than by
        // generated R ids.
        int layoutId = ResourceUtil.getLayoutId(getActivity(), "sy233upgrade_dialog");
        View layout = inflater.inflate(layoutId, null);
        initContentView(layout);
        titleView = (TextView) layout.findViewById(ResourceUtil.getId(getActivity(), "sy233title"));
        progressBar = (ProgressBar) layout.findViewById(ResourceUtil.getId(getActivity(), "sy233progress"));
        progressText = (TextView) layout.findViewById(ResourceUtil.getId(getActivity(), "sy233tv_progress"));
        buttonLayout = layout.findViewById(ResourceUtil.getId(getActivity(), "sy233_ll_btlayout"));
        cancelButton = (TextView) layout.findViewById(ResourceUtil.getId(getActivity(), "sy233_bt_cancel"));
        okButton = (TextView) layout.findViewById(ResourceUtil.getId(getActivity(), "sy233bt_ok"));
        if (updateInfo.isSdk) {
            titleView.setText("更新sdk");
        } else {
            titleView.setText("更新游戏中...");
        }
        // This is the condition under which onCreate skips the automatic start, so only then are
        // the confirm buttons shown.
        if (!updateInfo.isSdk && !DeviceInfo.isWifiAvailable(activity)) {
            titleView.setText("游戏有新的版本，确定要下载吗？");
            progressText.setText("建议在WIFI环境下更新");
            buttonLayout.setVisibility(View.VISIBLE);
        }
        okButton.setOnClickListener(this);
        // Cancel is handled by CancelClickListener with this dialog; OK goes to onClick, which
        // starts the download.
        cancelButton.setOnClickListener(new CancelClickListener(getDialog(), null));
        return layout;
    }

    @Override
    public void onStateChanged(String key, int state) {
        // Only notifications whose key equals this update's gameId, as set by UpdateCallback, are
        // handled.
        if (key.equals(updateInfo.gameId)) {
            DownloadProgressInfo info = updateInfo.downloadInfo.mProgressInfo;
            Logger.verbose(updateInfo.downloadInfo.mProgressInfo.toString());
            // progressBar is null until onCreateView has run, so early notifications skip the view
            // update; totals are cast to int for the bar.
            if (progressBar != null) {
                progressBar.setMax((int) info.mOverallTotal);
                progressBar.setProgress((int) info.mOverallProgress);
                String text = ProgressFormatter.format(info.mOverallProgress, info.mOverallTotal);
                progressText.setText(text);
            }
            // On state 200 an SDK update upgrades the plugin bundle and schedules the exit, while
            // a game update starts the APK install and closes the dialog.
            if (state == 200) {
                if (updateInfo.isSdk) {
                    net.wequick.small.Bundle pluginBundle = Small.getBundle(updateInfo.packageName);
                    pluginBundle.upgrade();
                    showUpgradeSuccess();
                } else {
                    ApkUtils.installApk(activity, updateInfo.filePath);
                    try {
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (state != 201 && state != 198) {
                // Every state other than 200, 201 and 198 shows the button row with OK relabelled,
                // and a click there calls startDownload again.
                buttonLayout.setVisibility(View.VISIBLE);
                okButton.setText("继续");
            }
        }
    }

    public void showUpgradeSuccess() {
        Toast toast = Toast.makeText(getActivity(), "升级完成，请重新打开游戏", Toast.LENGTH_LONG);
        toast.show();
        // ExitRunnable runs System.exit(0) 3000 ms later on the progress bar's thread, after the
        // toast has shown.
        progressBar.postDelayed(new ExitRunnable(this), 3000);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Unregisters so the download manager stops calling this dialog after it is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloader != null) {
            downloader.removeListener("UpgradeDialog");
        }
    }

    /**
     * Returns the installed APK path from ApplicationInfo.sourceDir, or null for an empty name or
     * a package that is not installed.
     */
    public static String getApkPath(Context context, String pkgName) {
        String apkPath = null;
        if (!TextUtils.isEmpty(pkgName)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(pkgName, 0);
                return appInfo.sourceDir;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return apkPath;
    }

    /**
     * Keeps the text after the last slash and deletes ASCII and full-width punctuation and spaces.
     * For example, a URL ending in /dl/game (1).apk becomes game1.apk, since the ASCII dot is not
     * in the set.
     */
    private static String sanitizeFileName(String filename) {
        String pattern = "[`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？ ]";
        int i = filename.lastIndexOf("/");
        if (i >= 0) {
            filename = filename.substring(i + 1, filename.length());
        }
        Pattern regex = Pattern.compile(pattern);
        Matcher matcher = regex.matcher(filename);
        filename = matcher.replaceAll("").trim();
        return filename;
    }

    @Override
    public String getDialogTag() {
        return "UpgradeDialog";
    }

    /**
     * Starts the download, then hides the buttons and retitles the dialog while the download runs.
     */
    @Override
    public void onClick(View v) {
        startDownload();
        buttonLayout.setVisibility(View.GONE);
        titleView.setText("正在下载...");
    }
}
