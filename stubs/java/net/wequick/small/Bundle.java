// Stand-in for net.wequick.small.Bundle (a plugin of the Small framework): its version, the file a
// new version is downloaded to, and upgrade(), which puts that file in place of the plugin's file.
package net.wequick.small;

import java.io.File;

public class Bundle {
    private final String packageName;
    private final int versionCode;
    private final File file;

    public Bundle(String packageName, int versionCode, File file) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.file = file;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public File getPatchFile() {
        return new File(file.getPath() + ".patch");
    }

    public boolean upgrade() {
        return getPatchFile().renameTo(file);
    }
}
