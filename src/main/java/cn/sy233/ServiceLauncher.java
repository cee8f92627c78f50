/*
 * Creates a ServiceConnector without binding it. The caller then binds it with a context. Code
 * outside this package uses this because the constructor is package-private.
 */
package cn.sy233;

import android.app.Service;

public final class ServiceLauncher {
    private ServiceLauncher() {}

    public static ServiceConnector launch(DownloadCallback callback, Class<? extends Service> serviceClass) {
        return new ServiceConnector(callback, serviceClass);
    }
}
