/*
 * Groups the app's compile-time constants into nested objects by theme: preference and bundle
 * keys, session indices, callout directions, web addresses and relative HTML paths, error,
 * beacon-SDK and permission codes, POI layout types, flavor names and intent extra keys. Every
 * value is a const val, so each use is inlined where it is referenced, and changing a value only
 * takes effect in code that is recompiled against it.
 */
package fr.solrivo.smartguide.application

///////////////////////////////////////////////////////////////////////
// CONSTANTES
///////////////////////////////////////////////////////////////////////
object Constants {

    ///////////////////////////////////////////////////////////////////////
    // IDENTIFIERS
    ///////////////////////////////////////////////////////////////////////
    object Identifiers {
        /**
         * Plain string keys matched by exact text, case included, so renaming one makes anything
         * already stored under the old text unreachable.
         */
        const val EXTRAS_POI_IDENTIFIER = "extras"
        const val POI_INDEX = "poiIndex"
        const val IN_APP_IDENTIFIER = "inAppIdentifier"

        // Identifiants des sessions d'application.
        const val IN_APP_SESSION_IDX = 1
        /**
         * Session indices: home is 0 and in-app is 1, and the two must stay distinct to be told
         * apart.
         */
        const val HOME_APP_SESSION_IDX = 0
        const val HOME_PAGER_VIEW_CONTROLLER_IDENTIFIER = "isInPagerTab"

        // Identifiants Amplitude / Firebase.
        const val AMPLITUDE_PROVIDER_IDENTIFIER = "amplitude"
        const val FIREBASE_PROVIDER_IDENTIFIER = "firebase"
        const val APPLICATION_DEFAULT_UNIQUE_IDENTIFIER_STRING = "defaultApplicationUniqueIdentifier"
        const val APPLICATION_UNIQUE_IDENTIFIER_STRING = "applicationUniqueIdentifier"
        const val APPLICATION_GUID = "applicationGuid"

        // Identifiants des fragments principaux.
        const val MAIN_LIST_FRAGMENT_IDENTIFIER = "ListActivity"
        const val MAIN_BURGER_FRAGMENT_IDENTIFIER = "BurgerActivity"
        const val MAIN_PAGER_TAB_FRAGMENT_IDENTIFIER = "PagerTabActivity"

        // Identifiants additionnels.
        const val SEARCH_POI_LIST_FRAGMENT_IDENTIFIER = "ListPOISearchFragment"

        // Préférences pour les packages.
		const val PACKAGE_LIST_PREF = "packageListPreference"

        /**
         * Callout directions coded as small integers, each direction with its own value and none
         * using 0.
         */
        const val CALLOUT_TRANSLATION_LEFT : Int = 1
        const val CALLOUT_TRANSLATION_RIGHT : Int = 2
        const val CALLOUT_TRANSLATION_TOP : Int = 3

        // Identifiant des langues.
        const val SHARED_PREFERENCE_APP_LOCALE = "app_locale_shared_pref"
        const val LANGUAGE_PREF_KEY = "language"

		// Identifiant de SmartPlayer.
		const val SMARTPLAYER_PACKAGE_NAME = "fr.solrivo.smartplayer"

		// Produits achetés
		const val BOUGHT_PRODUCTS_PREF = "boughtProducts"
		
		const val MENU_CELL_RATIO_FIXED = "menuCellRatioFixed"

        const val DATA_VIEW_CONTROLLER = "dataViewController"
        const val FAVORITES_REFERENCE = "favoritesReference"
    }

    ///////////////////////////////////////////////////////////////////////
    // URLS
    ///////////////////////////////////////////////////////////////////////
    object Urls {
        /**
         * Absolute web addresses, whereas the two paths below carry no scheme or host and only
         * work once resolved against some base location.
         */
        const val TICKETING_PM_URL = "https://www.billetterie-parismusees.paris.fr/content"
        const val TICKETING_BALZAC_URL = "https://www.billetterie-parismusees.paris.fr/content"
        const val AGENDA_MAM_URL = "http://www.mam.paris.fr/fr/agenda"
        const val INTRODUCTION_LIBERATION_URL = "intro/index_home.html"
        const val TUTO_CERNUSCHI_IN_SITU = "tuto/index_home.html"
    }

    ///////////////////////////////////////////////////////////////////////
    // ERRORS
    ///////////////////////////////////////////////////////////////////////
    object Errors {
        /**
         * Error codes are small positive integers kept distinct so a handler can tell the two
         * failures apart by value.
         */
        const val CONNEXION_ERROR_ID = 1
        const val DOWNLOAD_ERROR_ID = 2
    }

    ///////////////////////////////////////////////////////////////////////
    // BEACONS
    ///////////////////////////////////////////////////////////////////////
    object Beacon {
        /**
         * Beacon SDK selector: 1 picks the standard SDK and 2 the proximity SDK.
         */
        const val ESTIMOTE_STANDARD_SDK = 1
        const val ESTIMOTE_PROXIMITY_SDK = 2
    }

    ///////////////////////////////////////////////////////////////////////
    // PERMISSIONS
    ///////////////////////////////////////////////////////////////////////
    object Permissions {
        /**
         * Permission codes follow the same rule as the error codes: distinct positive integers,
         * one per permission.
         */
        const val BLUETOOTH_PERMISSION_ID = 1
        const val ACCESS_FINE_PERMISSION_ID = 2
    }

    ///////////////////////////////////////////////////////////////////////
    // TYPES POI
    ///////////////////////////////////////////////////////////////////////
    object PoiType {
        /**
         * POI layout types are numbered 0 to 6 without gaps, so an integer type maps to exactly
         * one constant.
         */
        const val POI_SHORT_TEXT = 0
        const val POI_FULL_SCREEN = 1
        const val POI_LONG_TEXT = 2
        const val POI_WEBVIEW = 3
        const val POI_FATHER_SONS = 4
        const val POI_CAROUSEL = 5
        /**
         * The suppression only silences the unused-symbol warning, and the value 6 stays reserved
         * for video.
         */
        @Suppress("unused")
        const val POI_VIDEO = 6
    }

    ///////////////////////////////////////////////////////////////////////
    // FLAVORS
    ///////////////////////////////////////////////////////////////////////
    object Flavors {
        /* Flavor des musées */
        const val CARNAVALET = "carnavalet"
        /**
         * Museum flavor names; each in-situ flavor below is the matching base name with an InSitu
         * suffix, for example cernuschi and cernuschiInSitu.
         */
        const val GALLIERA = "galliera"
        const val CERNUSCHI = "cernuschi"
        const val BALZAC = "balzac"
        const val MVH = "maisonVictorHugo"
        const val MVR = "museeVieRomantique"
		const val LIBERATION = "liberation"

        /* Flavor in situs */
        const val CERNUSCHI_IN_SITU = "cernuschiInSitu"
        const val MVH_IN_SITU = "maisonVictorHugoInSitu"
        const val PETIT_PALAIS_IN_SITU = "petitPalaisInSitu"
        const val LIBERATION_IN_SITU = "liberationInSitu"

        /**
         * petitPalais is the base name of PETIT_PALAIS_IN_SITU above, while custom has no in-situ
         * counterpart.
         */
        const val PETIT_PALAIS = "petitPalais"
        const val CUSTOM = "custom"
    }

    ///////////////////////////////////////////////////////////////////////
    // EXTRAS INTENT
    ///////////////////////////////////////////////////////////////////////
    object Extras {
        /**
         * Intent extra keys all share the extra_ prefix, which keeps them apart from the bare keys
         * in Identifiers such as poiIndex.
         */
        const val INTENT_EXTRA_CLASS_STYLE = "extra_class_style"
		const val INTENT_EXTRA_TITLE = "extra_title"
		const val INTENT_EXTRA_TEMPLATE_HTML = "extra_template_html"
		const val INTENT_EXTRA_APP_SESSION_IDX = "extra_app_session_idx"
		const val INTENT_EXTRA_POIIDX = "extra_poi_idx"
		const val INTENT_EXTRA_IMAGE_VIDEO = "extra_image_video"
		const val INTENT_EXTRA_VIEW_CONTROLLER = "extra_view_controller"
		const val INTENT_EXTRA_RESTRICTED_TOUR_POI = "extra_restricted_tour_poi"
    }
}
