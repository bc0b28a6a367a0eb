package com.quatatra.grabcab.Utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Switches the language of the app's resources. Called before setContentView so the screen that
 * is then built uses it.
 */
public class ChangeLanguge {

    /**
     * @param lan "en", "ar", or "" to keep the device's language.
     */
    public static void changeLan(Context context, String lan) {
        if (context == null || lan == null || lan.trim().isEmpty()) {
            return;
        }
        Locale locale = new Locale(lan.trim());
        applyLocale(context.getResources(), locale);
        Context app = context.getApplicationContext();
        if (app != null && app != context) {
            applyLocale(app.getResources(), locale);
        }
        // Locale.setDefault is left alone on purpose: the app formats numbers and dates with the
        // default locale and sends them to the server, which expects ASCII digits.
    }

    @SuppressWarnings("deprecation")
    private static void applyLocale(Resources resources, Locale locale) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale); // also sets the layout direction (RTL for "ar")
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
