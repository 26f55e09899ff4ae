package fr.solrivo.smartguide.data.config;

import java.util.ArrayList;
import java.util.List;

/**
 * app_description.json: identity, languages and services of a session. The last parsed one is
 * the shared instance.
 */
public class AppDescription {
    public static AppDescription instance;

    public String guid;
    public boolean notification_enabled;
    public String estimote_app_id;
    public String estimote_token;
    /** "firebase" or "amplitude"; null means "default". */
    public String analytics_provider;
    public String analytics_key;
    public String content_language;
    public String locale;
    /** Language the package list is filtered on. */
    public String language;
    public List<String> languageList = new ArrayList<>();
    public List<String> locales = new ArrayList<>();
    /** Address of the package list; null means no package list is requested. */
    public String two_steps_url;
    public boolean in_situ;

    public static AppDescription getInstance() {
        return instance;
    }

    public static void setInstance(AppDescription appDescription) {
        instance = appDescription;
    }

    public boolean isInSitu() {
        return in_situ;
    }

    public String getLocale() {
        return locale;
    }
}
