/*
 * Static helpers that report device and app facts: build fields, telephony identifiers, network
 * state, memory, CPU, storage, location, screen size and package data. Most methods take a
 * Context, fetch one system service from it and return a single value, falling back to null, an
 * empty string, -1, zeros or a fixed default when a permission, service or file is unavailable. A
 * few results are kept in static fields after the first call, so later calls skip the service. The
 * identifier getters that check READ_PHONE_STATE do so through PackageManager.checkPermission
 * before touching TelephonyManager.
 */
package cn.sy233;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceInfo {
    /**
     * Read by getTotalMemory, which uses only the first line of this file.
     */
    private final static String MEM_INFO_PATH = "/proc/meminfo";
    /**
     * Read by getCpuInfoValue, which uses only the first line of this file.
     */
    private final static String CPU_INFO_PATH = "/proc/cpuinfo";

    /**
     * Public static so any caller can assign or read it; no method here uses it.
     */
    public static Context appContext; // 全局变量

    /**
     * A fresh builder is assigned on every getBuildInfo call, so no text carries over from one
     * call to the next.
     */
    private static StringBuilder buildInfoBuilder;

    /**
     * Overwritten on each getOperatorName call.
     */
    private static TelephonyManager telephonyManager;

    String info = null;

    /**
     * Returns one "label value" line per android.os.Build field, joined by newlines.
     */
    public static String getBuildInfo() {
        buildInfoBuilder = new StringBuilder();

        buildInfoBuilder.append("产品： ").append(Build.PRODUCT).append("\n");
        buildInfoBuilder.append("主板 ：").append(Build.BOARD).append("\n");
        buildInfoBuilder.append("引导模式： ").append(Build.BOOTLOADER)
                .append("\n");
        buildInfoBuilder.append("品牌： ").append(Build.BRAND).append("\n");
        buildInfoBuilder.append("CPU指令集： ").append(Build.CPU_ABI)
                .append("\n");
        buildInfoBuilder.append("CPU_ABI2 ：").append(Build.CPU_ABI2).append("\n");
        buildInfoBuilder.append("设备： ").append(Build.DEVICE).append("\n");
        buildInfoBuilder.append("显示屏参数：： ").append(Build.DISPLAY).append("\n");
        buildInfoBuilder.append("指纹： ").append(Build.FINGERPRINT).append("\n");
        buildInfoBuilder.append("硬件制造商： ").append(Build.HARDWARE)
                .append("\n");
        buildInfoBuilder.append("主机： ").append(Build.HOST).append("\n");
        buildInfoBuilder.append("ID ：").append(Build.ID).append("\n");
        buildInfoBuilder.append("制造商： ").append(Build.MANUFACTURER)
                .append("\n");
        buildInfoBuilder.append("模型： ").append(Build.MODEL).append("\n");
        buildInfoBuilder.append("产品： ").append(Build.PRODUCT).append("\n");
        buildInfoBuilder.append("标题： ").append(Build.TAGS).append("\n");
        buildInfoBuilder.append("时间： ").append(Build.TIME).append("\n");
        // No trailing newline after this last field, so the text ends on the type value.
        buildInfoBuilder.append("种类： ").append(Build.TYPE);
        return buildInfoBuilder.toString();
    }

    /**
     * Returns null instead of asking TelephonyManager when READ_PHONE_STATE has not been granted
     * to this package.
     */
    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE); // 取出IMEI
        if (context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            return tm.getDeviceId();
        } else {
            return null;
        }
    }

    public static String getSubscriberId(Context context) {

        // This default is returned when the permission is missing, when the manager returns null,
        // or when any call throws.
        String subscriberid = "0000000000";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                // getSubscriberId is called twice: once for the null test and again for the value.
                subscriberid = tm.getSubscriberId() == null ? "0000000000" : tm.getSubscriberId(); // 取出用户唯一识别码IMSI的
            }
        } catch (Exception e) {
    
        }
        
        // Any exception is swallowed above, so the caller always gets either a real IMSI or the
        // default.
        return subscriberid;
    }
    
    //手机号码
    public static String getLine1Number(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE); // 取出手机号码
        // Without READ_PHONE_STATE the result is null. With it, the result is whatever
        // TelephonyManager reports, which can also be null or empty.
        if (context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            return tm.getLine1Number();
        } else {
            return null;
        }
    }

    public static String getNullString() {
        return null;
    }

    // 手机类型
    public static int getPhoneType(Context context) {
        // No permission check here; the raw TelephonyManager phone-type constant is returned.
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getPhoneType();
    }

    /**
     * Numeric API level, as opposed to the string form returned by getSdkVersion.
     */
    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getNetworkCountryIso(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkCountryIso();
    }

    /**
     * Returns TelephonyManager's operator code string unchanged.
     */
    public static String getNetworkOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkOperator();
    }

    /**
     * Returns the alphabetic name of current registered operator.
     */
    public static String getNetworkOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkOperatorName();
    }

    /**
     * Returns the TelephonyManager network-type constant, not a name; getNetworkTypeName gives a
     * readable form.
     */
    public static int getNetworkType(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkType();

    }

    /**
     * 判断网络是否可用
     */
    public static boolean isNetworkConnected(Context context) {
        // Connected means an active network exists and reports isConnected; with no active network
        // the result is false.
        ConnectivityManager mConnectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        boolean bool = true;
        if(mNetworkInfo != null) {
            bool = mNetworkInfo.isConnected();
        } else {
            bool = false;
        }
        return bool;
    }

    // 当前网络
    public static String getNetworkTypeName(Context context) {
        // Gives "OFFLINE" when there is no connected network. Otherwise it gives the active
        // network's type name, such as "WIFI" or "MOBILE".
        String model="OFFLINE";
        if( !isNetworkConnected(context)){
            model = "OFFLINE";
        }else {
            ConnectivityManager manager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // The second null check covers the active network vanishing between isNetworkConnected
            // and this lookup.
            model = info != null?info.getTypeName():"OFFLINE";
        }

        return model;
    }

    // 可用内存，单位MB
    public static long getAvailableMemory(Context context) {
        // Reports memory the system counts as available right now, not total RAM.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);

        // Integer division truncates; for example 3,221,225,472 bytes gives 3072 MB.
        return (info.availMem) / 1024 / 1024;
    }

    /**
     * Parses the first line of /proc/meminfo; the context argument is not consulted.
     */
    public static long getTotalMemory(Context context) {
        String firstLine;
        String[] fields;
        // Stays -1 when the file cannot be opened or read, so callers can tell failure from a real
        // size.
        long initial_memory = -1;
        try {
            FileReader localFileReader = new FileReader(MEM_INFO_PATH);
            BufferedReader localBufferedReader = new BufferedReader(localFileReader);
            firstLine = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小
            localBufferedReader.close();

            // A line such as "MemTotal:   3882732 kB" splits on whitespace into ["MemTotal:",
            // "3882732", "kB"], so index 1 holds the kilobyte count.
            fields = firstLine.split("\\s+");

            // 3882732 kB / 1024 = 3791 MB, truncated.
            initial_memory = Long.valueOf(fields[1]).longValue() / 1024;// 获得系统总内存，单位由KB转换为MB
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return initial_memory;
    }

    /**
     * Returns the text after the first colon on the first line of /proc/cpuinfo, or null if the
     * file cannot be read.
     */
    public static String getCpuInfoValue() {
        String firstLine;
        String[] fields = null;
        String value = null;
        try {
            FileReader localFileReader = new FileReader(CPU_INFO_PATH);
            BufferedReader localBufferedReader = new BufferedReader(localFileReader);
            firstLine = localBufferedReader.readLine();// 读取cpuinfo第一行
            localBufferedReader.close();

            // The limit of 2 keeps any later colons inside the value. For example, "Processor\t:
            // AArch64 rev 4" becomes ["Processor\t", "AArch64 rev 4"].
            fields = firstLine.split(":\\s+", 2);

            // Each split part is written to the warning log before the value is taken.
            for (int i = 0; i < fields.length; i++) {
                Log.w("msg", " .....  " + fields[i]);
            }
            // Index 1 exists only when the line contains a colon followed by whitespace.
            value = fields[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return value;
    }

    // 获取运营商信息：中国移动，中国联通，中国电信，
    public static String getOperatorName(Context context) {
        // Starts as an empty string. If the IMSI is null, startsWith throws, the empty catch
        // absorbs it, and this initial value is what is returned.
        String operatorName = "";
        try {
            telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Unlike getSubscriberId, this read makes no permission check; any failure goes to the
            // catch below.
            String imsi = telephonyManager.getSubscriberId();
            // IMSI号前面3位460是国家，紧接着后面2位00 02是中国移动，01是中国联通，03是中国电信。
            if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
                operatorName = "中国移动";
            } else if (imsi.startsWith("46001")) {
                operatorName = "中国联通";
            } else if (imsi.startsWith("46003")) {
                operatorName = "中国电信";
            } else {
                // An IMSI that matches none of the listed prefixes yields null, which differs from
                // the empty result on failure.
                operatorName = null;
            }
        } catch (Exception e) {

        }
        return operatorName;
    }

    /**
     * 判断网络是否连接
     */
    public static boolean isNetworkAvailable(Context context) {
        // Uses isAvailable rather than isConnected, so it can differ from isNetworkConnected.
        ConnectivityManager mgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mgr.getActiveNetworkInfo() != null) {
            // getActiveNetworkInfo is queried a second time here, not reused from the null check.
            return mgr.getActiveNetworkInfo().isAvailable();
        }
        return false;
    }

    /**
     * 判断当前网络是否是wifi网络
     */
    public static boolean isWifiAvailable(Context context) {
        // Checks the Wi-Fi network specifically, regardless of which network is currently active.
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi != null && mWifi.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取内网IP地址
     */
    public static String getLocalIpAddress() {
        // Returned unchanged when no non-loopback address exists or interface listing fails.
        String ipaddress = "";
        try {
            // Walks every interface and every address in enumeration order and stops at the first
            // hit.
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // The first non-loopback address wins, whatever its family, so the result can
                    // be an IPv6 literal rather than IPv4.
                    if (!inetAddress.isLoopbackAddress()) {
                        System.out.println("获取到的内网IP:"+inetAddress.getHostAddress().toString());
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            System.out.println("WifiPreference IpAddress  " + ex.toString());
        }
        return ipaddress;
    }

    /**
     * An installed package is detected by getPackageInfo succeeding; NameNotFoundException means
     * it is absent.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            installed = true;
        } catch(PackageManager.NameNotFoundException e) {
            installed = false;
            System.out.println("未安装"+packageName);
        }
        return installed;
    }

    /**
     * 返回最近一次位置：location[0]为经度，location[1]为纬度，location[2]为海拔，没有位置时均为0
     */
    public static double[] getLocation(Context context) {
        // Only the last cached fix is used; no location updates are requested, so the result can
        // be stale or empty.
        LocationManager locationManager;
        
        // Java zero-fills new double arrays, which supplies the documented 0 values when there is
        // no fix.
        double[] location = new double[3];

        // 获取地理位置管理器
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // 查找到服务信息
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE); // 高精度
        criteria.setAltitudeRequired(true); // 包含高度
        criteria.setBearingRequired(false); // 不包含方向
        criteria.setCostAllowed(true); // 允许开销
        criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗

        // The true flag restricts the choice to enabled providers, so null comes back when none is
        // enabled.
        String provider = locationManager.getBestProvider(criteria, true);

        // Skips the lookup when no provider matched, leaving all three entries at 0.
        Location myLocation = provider == null ? null : locationManager.getLastKnownLocation(provider);
        if (myLocation != null) {
            location[0] = myLocation.getLongitude();
            location[1] = myLocation.getLatitude();
            location[2] = myLocation.getAltitude();
        }

        System.out.println("获取的真实地址 longitude=" + location[0] + "  latitude="
                + location[1] + "   altitude=" + location[2]);

        return location;
    }

    private static String cachedString = null;

    /**
     * 读取imei号，为空时返回默认值
     */
    public static String getImei(Context context) {
        // Only a null cache triggers a lookup. A null result leaves the cache empty and is retried
        // next call, but an empty string is cached and kept.
        if (cachedDeviceId == null) {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE); // 取出IMEI
            // This read makes no permission check of its own.
            cachedDeviceId = tm.getDeviceId();
        }
        // Both null and empty IMEIs map to the fixed default string.
        if (TextUtils.isEmpty(cachedDeviceId)) {
            return "00000000000000";
        } else {
            return cachedDeviceId;
        }
    }

    /**
     * Static, so the first device ID read is shared by every later getImei call in the process.
     */
    private static String cachedDeviceId = null;



    /**
     * String form of the SDK level; getSdkInt returns the numeric form.
     */
    public static String getSdkVersion() {
        return Build.VERSION.SDK;

    }

    public static String getModel() {
        return Build.MODEL;

    }

    /**
     * 获取当前网络类型，首次获取后缓存。
     */
    private static String cachedNetworkType = null;

    /**
     * After the first call the cached name is returned even if the network changes. An offline
     * first call caches "" for the rest of the process.
     */
    public static String getCachedNetworkTypeName(Context context) {
        if (cachedNetworkType == null) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // Stores "" rather than null when offline, so the null test above never runs again.
            cachedNetworkType = (ni == null ? "" : ni.getTypeName());
        }
        return cachedNetworkType;
    }

    /**
     * 检测sdcard是否可用
     *
     * @return true为可用，否则为不可用
     */

    public static boolean isSdcardMounted() {
        // True only for the fully mounted state; read-only and other states count as unavailable.
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }
        return true;
    }

    /**
     * 获取sdcard中的可用空间，单位为M
     */
    public static long getSdcardAvailableSize() {
        // Does not check isSdcardMounted first; callers that need that guard should test it
        // themselves.
        File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径

        StatFs statFs = new StatFs(path.getPath());
        long blocSize = statFs.getBlockSize();
        // 获取可用数据块数
        long availableBlocks = statFs.getAvailableBlocks();
        // Available blocks times block size, in bytes, then truncated to MB. For example,
        // 1,000,000 blocks × 4096 bytes = 4,096,000,000 bytes, which gives 3906 MB.
        return availableBlocks * blocSize / 1024 / 1024;
    }

    /**
     * Strictly greater, so an available size exactly equal to sizeMB returns false.
     */
    public static boolean isSdcardSpaceAbove(int sizeMB) {
        long availableSize = getSdcardAvailableSize();

        // Compares whole MB after truncation; 100.9 MB free counts as 100.
        if (availableSize > sizeMB) {
            return true;
        }

        return false;
    }

    /**
     * The path and filename are joined as parent and child by the File constructor.
     */
    public static boolean fileExists(String path, String filename) {
        File f = new File(path, filename);
        return f.exists();
    }

    /**
     * 返回sdcard的路径，如果sdcard不可用，将返回""
     */
    public static String getSdcardPath() {
        // Mount state is checked before the directory is read, so an unmounted card gives "".
        String sdcardPath;
        boolean isAvailable = isSdcardMounted();
        if (isAvailable) {
            File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
            sdcardPath = path.toString();
            
        } else {
            sdcardPath = "";
        }
        return sdcardPath;
    }

    /**
     * 取得设备信息
     */
    public static String getBuildInfoText() {
        return getBuildInfo();
    }

    /**
     * 获取当前程序的版本号
     */
    public static String getVersionCode(Context context) throws Exception {
        //获取packagemanager的实例
        String version = "";
        // Every exception is caught here, so despite the throws clause the method returns "" on
        // failure.
        try {
            PackageManager packageManager = context.getPackageManager();
            //getPackageName()是当前应用的包名
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // The integer versionCode becomes text; for example, 12 becomes "12".
            version = String.valueOf(packInfo.versionCode);
        } catch (Exception e) {
        }
        return version;
    }

    /**
     * 获取包名
     */
    public static String getPackageName(Context context) throws Exception {
        //获取packagemanager的实例
        String version = "";
        // Reads the package name from this app's own PackageInfo; any failure yields "".
        try {
            PackageManager packageManager = context.getPackageManager();
            //getPackageName()是当前应用的包名
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // The local is named version but holds the package name.
            version = packInfo.packageName;
        } catch (Exception e) {
        }
        return version;
    }

    /**
     * 获取设备的mac地址
     */
    public static String getMacAddress(Context context) {
        // Stays "" when the Wi-Fi service or its connection info is missing, or when any call
        // throws.
        String macAddress = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Both the service and the connection info are null-checked before use.
            WifiInfo wifiInfo = (wifiManager == null ? null : wifiManager.getConnectionInfo());
            macAddress = (wifiInfo == null ? "" : wifiInfo.getMacAddress());
        } catch (Exception e) {
        }
        return macAddress;
    }

    /**
     * 获取屏幕的分辨率
     */
    public static String getScreenSize(Context context) {
        // 获取屏幕分辨率
        DisplayMetrics dm = new DisplayMetrics();
        // 获取WindowManager，用于获取获取管理器对象
        WindowManager windowManager =(WindowManager) context .getSystemService(Context.WINDOW_SERVICE);
        // Fills dm from the default display of the window service.
        windowManager.getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        // Formatted as width then height, for example "1080*1920".
        return width+"*"+height;
    }
}
