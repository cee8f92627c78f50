// Stand-in for net.wequick.small.Small (the Small plugin framework): the bundles the host registered.
package net.wequick.small;

import java.util.HashMap;
import java.util.Map;

public final class Small {
    private static final Map<String, Bundle> bundles = new HashMap<>();

    private Small() {}

    public static void registerBundle(Bundle bundle) {
        bundles.put(bundle.getPackageName(), bundle);
    }

    public static Bundle getBundle(String packageName) {
        return bundles.get(packageName);
    }
}
