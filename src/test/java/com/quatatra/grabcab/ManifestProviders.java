package com.quatatra.grabcab;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric does not create the ContentProviders of the (merged) manifest, which is how FirebaseInitProvider and
 * FacebookInitProvider initialise their SDKs on a device. This does what the OS does at process start.
 */
public final class ManifestProviders {
    private ManifestProviders() {}

    public static void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        if (providers == null) return;
        for (ProviderInfo p : providers) {
            @SuppressWarnings("unchecked")
            Class<? extends ContentProvider> cls = (Class<? extends ContentProvider>) Class.forName(p.name);
            Robolectric.setupContentProvider(cls, p.authority);
        }
    }
}
