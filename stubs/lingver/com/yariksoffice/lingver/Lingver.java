// Stand-in for Lingver (com.yariksoffice:lingver), which is not served: a small working locale
// store written from this project's callers. It keeps the chosen language in its own preferences
// and really applies it (Locale.setDefault and the resources' configuration) to the application,
// to the context it is given and to every activity created afterwards.
package com.yariksoffice.lingver;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.Locale;

public class Lingver {

    private static final String PREFERENCES_NAME = "lingver";
    private static final String KEY_LANGUAGE = "language";

    private static Lingver instance;

    private final SharedPreferences preferences;

    private Lingver(Application application) {
        preferences = application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Applies the stored language, or defaultLanguage when none was chosen yet.
     */
    public static Lingver init(Application application, String defaultLanguage) {
        instance = new Lingver(application);
        instance.apply(application, instance.preferences.getString(KEY_LANGUAGE, defaultLanguage));
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                instance.apply(activity, instance.preferences.getString(KEY_LANGUAGE, defaultLanguage));
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        return instance;
    }

    public static Lingver getInstance() {
        if (instance == null) throw new IllegalStateException("Lingver.init was not called");
        return instance;
    }

    /**
     * Stores the language and applies it to the context and to the application.
     */
    public void setLocale(Context context, String language) {
        preferences.edit().putString(KEY_LANGUAGE, language).apply();
        apply(context, language);
        apply(context.getApplicationContext(), language);
    }

    private void apply(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
