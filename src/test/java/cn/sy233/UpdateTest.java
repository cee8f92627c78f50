/*
 * Robolectric tests that run the update check, the update dialog, the resumable download service
 * and the report uploads against a local StandInServer, then inspect the requests that server
 * recorded. setUp clears four static singleton fields by reflection so every test builds fresh
 * managers, starts the server, builds an Activity, initialises KeyValueStore and binds a real
 * DownloaderService. Background work is waited on by polling: await idles the main looper and
 * re-checks a condition every 20 ms for up to 10 s, while idle pumps the looper for a fixed time.
 * seedStopped writes a half-downloaded file and its database rows, which UpdateDownloadManager
 * reads back when it is created.
 */
package cn.sy233;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.sy233.sdk.SYAPI;
import cn.sy233.sdk.datamanager.UpdateInfo;
import cn.sy233.sdk.download.DownloadProgressInfo;
import cn.sy233.sdk.download.impl.DownloadInfo;
import cn.sy233.sdk.download.impl.DownloaderService;
import cn.sy233.sdk.usercenter.model.GameInfo;
import cn.sy233.sdk.usercenter.model.UserInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ta.utdid2.device.UTDevice;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Started fresh in every setUp and stopped in tearDown; request and events search the requests
     * it recorded.
     */
    private StandInServer server;
    private Activity activity;
    /**
     * Payload served as the update file, 300000 bytes filled from a fixed seed in setUp, so its
     * content and its MD5 are the same on every run.
     */
    private final byte[] apk = new byte[300000];

    @Before
    public void setUp() throws Exception {
        // Sets each named static field to null so that getInstance or create builds a new object
        // in this test instead of reusing one left by the previous test; Class.forName throws if a
        // name is not a class in cn.sy233.
        for (String[] f : new String[][]{{"UpdateDownloadManager", "instance"}, {"DatabaseFactory", "instance"}, {"ReportManager", "instance"}, {"DialogStack", "instance"}}) {
            java.lang.reflect.Field field = Class.forName("cn.sy233." + f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Seed 7 makes the random bytes repeatable, so a failing byte comparison reproduces
        // exactly.
        new java.util.Random(7).nextBytes(apk);
        server = StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        KeyValueStore.init(activity);
        // Reports external storage as mounted before any download code runs, since seedStopped and
        // the downloads write under getExternalCacheDir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric does not start a service on bindService by itself; registering this created
        // service's binder under its ComponentName makes any bind to DownloaderService connect to
        // this instance.
        DownloaderService service = Robolectric.buildService(DownloaderService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, DownloaderService.class), service.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        server.stop();
        // Closes the database handle so the next test's DatabaseFactory, whose static instance
        // setUp clears, opens its own.
        DatabaseFactory.create(activity).close();
    }

    // at init the check stops at once on SDK 35; requestUpdateInfo sends package, version, MD5
    // and an offered game update opens the dialog, which asks while Wi-Fi is on but not connected
    @Test
    public void updateCheck() throws Exception {
        SYAPI.init(activity, "updkey");
        // Waiting for the device report shows that init's network work has run, so the null check
        // on the next line means the update request was never sent.
        await(() -> request("/sdk/rpt/device"));
        assertNull(request("/api/update/getUpdateInfo"));
        // Registers version 3 for the app's package; the request sends gameVersion "0", so the
        // offer is newer than the installed app.
        server.addOffer(activity.getPackageName(), 3, apk);
        new UpdateChecker(activity).requestUpdateInfo("apkmd5");
        // The cast lambda yields null until the fragment tagged "UpgradeDialog" is added, so await
        // keeps polling until then.
        UpdateDialog dialog = await(() -> (UpdateDialog) activity.getFragmentManager().findFragmentByTag("UpgradeDialog"));
        // Visible buttons mean the dialog is waiting for the user's choice rather than downloading
        // on its own.
        assertEquals(View.VISIBLE, view(dialog, "sy233_ll_btlayout").getVisibility());
        StandInServer.Request r = request("/api/update/getUpdateInfo");
        assertEquals(activity.getPackageName(), r.params.get("gamePackageName"));
        assertEquals("0", r.params.get("gameVersion"));
        assertEquals("apkmd5", r.params.get("gameMd5"));
    }

    // an SDK offer while the plug-in bundle is not installed closes its dialog; nothing is downloaded
    @Test
    public void sdkOfferWithoutItsBundleCloses() throws Exception {
        server.addOffer("cn.imnet.appplugin", 6, apk);
        new UpdateChecker(activity).requestUpdateInfo("apkmd5");
        // Waits for the request, then idles 300 ms so the reply is handled before the dialog's
        // absence is checked.
        await(() -> request("/api/update/getUpdateInfo"));
        idle(300);
        assertNull(activity.getFragmentManager().findFragmentByTag("UpgradeDialog"));
        // A null here means no download request ever reached the server.
        assertNull(request("/file/"));
    }

    @Test
    public void noOfferOpensNothing() throws Exception {
        // The offer is for a different package, so the reply carries nothing for this app.
        server.addOffer("other.game", 3, apk);
        new UpdateChecker(activity).requestUpdateInfo("apkmd5");
        await(() -> request("/api/update/getUpdateInfo"));
        idle(300);
        assertNull(activity.getFragmentManager().findFragmentByTag("UpgradeDialog"));
    }

    // on mobile data the dialog asks; OK downloads through the service, shows progress, checks
    // the MD5, keeps the state and starts the installer
    @Test
    public void updateDownload() throws Exception {
        mobileData();
        server.addOffer(activity.getPackageName(), 3, apk);
        new UpdateChecker(activity).requestUpdateInfo("apkmd5");
        UpdateDialog dialog = await(() -> (UpdateDialog) activity.getFragmentManager().findFragmentByTag("UpgradeDialog"));
        View buttons = view(dialog, "sy233_ll_btlayout");
        TextView progress = (TextView) view(dialog, "sy233tv_progress");
        assertEquals(View.VISIBLE, buttons.getVisibility());
        // Pumps the looper, then confirms that nothing is fetched before OK is clicked.
        idle(300);
        assertNull(request("/file/"));
        view(dialog, "sy233bt_ok").performClick();
        // getNextStartedActivity returns null until an activity has been started, so await returns
        // the installer intent once it appears.
        Intent install = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file the installer is pointed at must match the served payload byte for byte.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        // Progress shows total over total, i.e. the final report reached the dialog.
        assertEquals(ProgressFormatter.format(apk.length, apk.length), progress.getText().toString());
        // The saved UpdateInfo row reaches state 200 only after the download finished and was
        // stored.
        await(() -> DatabaseFactory.create(activity).findAll(UpdateInfo.class).get(0).state == 200);
    }

    // on mobile data the user may decline: the dialog closes and nothing is downloaded
    @Test
    public void mobileDataCancel() throws Exception {
        mobileData();
        server.addOffer(activity.getPackageName(), 3, apk);
        new UpdateChecker(activity).requestUpdateInfo("apkmd5");
        UpdateDialog dialog = await(() -> (UpdateDialog) activity.getFragmentManager().findFragmentByTag("UpgradeDialog"));
        view(dialog, "sy233_bt_cancel").performClick();
        idle(300);
        assertNull(activity.getFragmentManager().findFragmentByTag("UpgradeDialog"));
        assertNull(request("/file/"));
    }

    // a stopped download is read back from the database at the next start and resumes from its bytes
    @Test
    public void stoppedDownloadResumes() throws Exception {
        UpdateInfo info = seedStopped(apk);
        UpdateDownloadManager manager = UpdateDownloadManager.getInstance(activity);
        UpdateInfo restored = manager.getActiveList().get(0);
        // The row was saved with state 201 but is read back as 193, so loading a row that was
        // running turns it into a stopped one.
        assertEquals(193, restored.state);
        assertEquals(apk.length / 2, restored.downloadInfo.mCurrentBytes);
        final List<DownloadProgressInfo> reports = Collections.synchronizedList(new ArrayList<DownloadProgressInfo>());
        manager.setProgressListener(p -> reports.add(p));
        manager.startDownload(restored);
        await(() -> restored.state == 200);
        // The first report already has status 201 and more than the 150000 saved bytes, so the
        // download continued from the bytes on disk instead of starting over.
        assertEquals(201, reports.get(0).mStatus);
        assertTrue(reports.get(0).mOverallProgress > apk.length / 2);
        // 206 (Partial Content) shows the server answered a ranged request.
        assertEquals(206, request("/file/").reCode);
        assertArrayEquals(apk, Files.readAllBytes(new File(info.filePath).toPath()));
        assertTrue(manager.getFinishedList().contains(info));
    }

    // the MD5 check: wrong bytes are not reported done; the file is dropped and the user told
    @Test
    public void wrongMd5IsNotDone() throws Exception {
        // Changes byte 10, which lies in the first half that seedStopped writes to disk; the
        // server still serves the correct second half, so the joined file hashes differently from
        // the stored MD5.
        byte[] bad = apk.clone();
        bad[10]++;
        UpdateInfo info = seedStopped(bad);
        UpdateDownloadManager manager = UpdateDownloadManager.getInstance(activity);
        UpdateInfo restored = manager.getActiveList().get(0);
        List<Integer> statuses = Collections.synchronizedList(new ArrayList<Integer>());
        manager.setProgressListener(p -> statuses.add(p.mStatus));
        manager.startDownload(restored);
        await(() -> statuses.contains(DownloaderService.STATUS_MD5_ERROR));
        // Idles briefly so the failure handling after the status report, such as the toast and the
        // file deletion, has run.
        idle(100);
        // The state stays at the stopped value 193 instead of becoming 200.
        assertEquals(193, restored.state);
        assertEquals("文件校验失败，请重新下载", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(info.filePath).exists());
    }

    // device report at init (once per device), login event, page/stay/custom events and errors
    @Test
    public void reports() throws Exception {
        SYAPI.init(activity, "updkey");
        StandInServer.Request device = await(() -> request("/sdk/rpt/device"));
        // The device report's uuid is the UTDevice id, and the next line waits for that id to be
        // stored under "UUID" in KeyValueStore.
        assertEquals(UTDevice.getUtdid(activity), device.params.get("uuid"));
        await(() -> UTDevice.getUtdid(activity).equals(KeyValueStore.getInstance().get("UUID")));
        ReportManager.getInstance(activity).reportDevice();
        UserInfo user = new UserInfo();
        user.uid = "u1";
        // Login type 4 is the value that later shows up as isGuest 1 in the login event
        // parameters.
        user.loginType = 4;
        ReportManager.getInstance(activity).reportLogin(user);
        // A second activity is set up and paused so lifecycle callbacks produce launch and stay
        // records.
        Robolectric.buildActivity(Activity.class).setup().pause();
        StatsTracker.reportEvent(activity, "e1");
        StatsTracker.reportError(activity, "boom");
        // Each report may go out in its own request, so the test waits for all of them before
        // checking any.
        await(() -> request("/sdk/rpt/launch") != null && request("/sdk/rpt/stays") != null
                && request("/sdk/rpt/errors") != null && events("\"e1\"") != null && events("\"550\"") != null);
        assertEquals(1, server.requests().stream().filter(r -> r.path.equals("/sdk/rpt/device")).count());
        // The first entry in the events batch that contains "550" is checked as the login event.
        JSONObject login = JSON.parseArray(events("\"550\"")).getJSONObject(0);
        assertEquals(1, JSON.parseObject(login.getString("eventParams")).getIntValue("isGuest"));
        String name = activity.getClass().getSimpleName();
        assertEquals(name, JSON.parseArray(request("/sdk/rpt/launch").params.get("opens")).getJSONObject(0).getString("activityName"));
        assertEquals(name, JSON.parseArray(request("/sdk/rpt/stays").params.get("activitys")).getJSONObject(0).getString("activityName"));
        assertEquals("boom", JSON.parseArray(request("/sdk/rpt/errors").params.get("errors")).getJSONObject(0).getString("errorMsg"));
    }

    // upload posts multipart with progress; download sends its Range, but its file mode is blank,
    // so no callback comes
    @Test
    public void httpManagerHelpers() throws Exception {
        File file = new File(activity.getCacheDir(), "up.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes 5000 bytes: a char array starts as all '\0', and replace turns each into 'a'.
            out.write(new String(new char[5000]).replace('\0', 'a').getBytes());
        }
        // Index 0 holds the bytes written so far, index 1 the total, as reported by the progress
        // callback.
        final long[] written = new long[2];
        final Object[] answer = new Object[1];
        HttpManager.getInstance().upload(callback(answer), server.baseUrl() + "/upload", Collections.singletonMap("k", "v"),
                Collections.singletonList(new HttpManager.FileInput("file", "up.bin", file)), (bytes, total, done) -> {
                    written[0] = bytes;
                    written[1] = total;
                });
        await(() -> answer[0]);
        // The last progress report must have bytes equal to total, and total exceeds the 5000 file
        // bytes because the multipart body adds part headers and the form field.
        assertEquals(written[1], written[0]);
        assertTrue(written[0] > 5000);
        assertEquals("/upload", request("/upload").path);

        // The partial file is named by the offer id in the cache dir and holds the first 100
        // bytes, matching the offset 100 passed to download below.
        String id = server.addOffer("dl.game", 1, apk);
        File part = new File(activity.getCacheDir(), id);
        try (FileOutputStream out = new FileOutputStream(part)) {
            out.write(apk, 0, 100);
        }
        final Object[] downloaded = new Object[1];
        HttpManager.getInstance().download(server.baseUrl() + "/file/" + id, activity.getCacheDir().getPath(), "dl", 100, callback(downloaded), (b, t, d) -> { });
        StandInServer.Request r = await(() -> request("/file/"));
        idle(500);
        // The request was ranged (206), yet no callback arrived and the partial file kept its 100
        // bytes.
        assertEquals(206, r.reCode);
        assertNull(downloaded[0]);
        assertEquals(100, part.length());
    }

    // a reply whose body breaks off is a failure (404, as a lost connection) for requests and uploads
    @Test
    public void brokenReplyBodyIsAFailure() throws Exception {
        // Port 0 lets the system pick a free port on loopback; closing the socket at the end of
        // the try makes accept throw, which ends the thread.
        try (ServerSocket socket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                // Serves one connection at a time: reads request headers up to the blank line,
                // remembers Content-Length, skips the body and answers.
                while (true) {
                    try (Socket c = socket.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "ISO-8859-1"));
                        long length = 0;
                        for (String line; !(line = in.readLine()).isEmpty(); ) {
                            // 15 is the length of "content-length:", so the rest is the number.
                            if (line.toLowerCase().startsWith("content-length:")) length = Long.parseLong(line.substring(15).trim());
                        }
                        in.skip(length);
                        // Declares a 100-byte body but sends only 9 bytes before
                        // try-with-resources closes the socket, so every reply body breaks off.
                        c.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"reCode\"".getBytes("UTF-8"));
                    } catch (IOException e) {
                        return;
                    }
                }
            }).start();
            String base = "http://127.0.0.1:" + socket.getLocalPort();
            // Sets the system property named by ApiRequest.HOST_PROPERTY to the local socket's
            // address before the request is built.
            System.setProperty(ApiRequest.HOST_PROPERTY, base);
            final Object[] request = new Object[1], upload = new Object[1];
            new ApiRequest.ApiRequestBuilder().useSignedForm().setUrl("https://api.gamesdk.example/sdk/user/balance").build().enqueue(callback(request));
            HttpManager.getInstance().upload(callback(upload), base + "/upload", Collections.singletonMap("k", "v"),
                    Collections.<HttpManager.FileInput>emptyList(), (b, t, d) -> { });
            await(() -> request[0] != null && upload[0] != null);
            // A reply cut short is reported through onFailure with 404, the same as a lost
            // connection.
            assertEquals(404, request[0]);
            assertEquals(404, upload[0]);
        }
    }

    /**
     * Replaces the shadow's Wi-Fi entry with one that is disconnected, which is what the tests
     * call being on mobile data.
     */
    private void mobileData() {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
    }

    /**
     * The served offer always uses the correct payload and info.md5 is its hash; bytes only
     * decides what the first half on disk contains.
     */
    private UpdateInfo seedStopped(byte[] bytes) throws Exception {
        String id = server.addOffer(activity.getPackageName(), 3, apk);
        UpdateInfo info = new UpdateInfo();
        info.gameId = "g1";
        info.packageName = activity.getPackageName();
        info.downloadUrl = server.baseUrl() + "/file/" + id;
        info.filePath = new File(activity.getExternalCacheDir(), id + ".apk").getPath();
        info.fileSize = apk.length;
        info.md5 = md5(apk);
        info.state = 201;
        try (FileOutputStream out = new FileOutputStream(info.filePath)) {
            // Writes the first 150000 bytes (300000 / 2), the same count stored as mCurrentBytes.
            out.write(bytes, 0, apk.length / 2);
        }
        // The DownloadInfo row carries the URL and byte counts the service resumes from; it is
        // saved next to the UpdateInfo row.
        DownloadInfo task = new DownloadInfo(info.gameId, info.filePath, info.packageName, info.md5);
        task.mUri = info.downloadUrl;
        task.mTotalBytes = apk.length;
        task.mCurrentBytes = apk.length / 2;
        DatabaseFactory.create(activity).save(info);
        DatabaseFactory.create(activity).save(task);
        return info;
    }

    /**
     * Lowercase hex MD5, 32 characters.
     */
    private static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) {
            // Masking turns each byte into an int from 0 to 255, so it always prints as two hex
            // digits.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Stores the code from either success or failure, so callers wait for answer[0] to be non-null
     * and then compare the code.
     */
    private static RequestCallback callback(final Object[] answer) {
        return new RequestCallback() {
            @Override
            public void onSuccess(int code, ApiResponse response) {
                answer[0] = code;
            }

            @Override
            public void onFailure(int code, String message) {
                answer[0] = code;
            }
        };
    }

    private View view(UpdateDialog dialog, String name) {
        // Resolves the view id by resource name through ResourceUtil.
        return dialog.getView().findViewById(ResourceUtil.getId(activity, name));
    }

    /**
     * Returns the raw events parameter of the first events report whose text contains the given
     * fragment, or null.
     */
    private String events(String text) {
        for (StandInServer.Request r : server.requests()) {
            if (r.path.equals("/sdk/rpt/events") && r.params.get("events").contains(text)) {
                return r.params.get("events");
            }
        }
        return null;
    }

    /**
     * First recorded request whose path starts with the prefix, or null; tests use null to mean
     * the request was never sent.
     */
    private StandInServer.Request request(String prefix) {
        for (StandInServer.Request r : server.requests()) {
            if (r.path.startsWith(prefix)) {
                return r;
            }
        }
        return null;
    }

    /**
     * Pumps the main looper for a wall-clock span so that results posted from background threads
     * in that time are handled.
     */
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Returns the first value that is neither null nor Boolean.FALSE, so a check may return a
     * boolean or the object it is looking for; after 10 s it throws AssertionError.
     */
    private static <T> T await(Callable<T> check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = check.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
