/*
 * Keeps the app's chosen UI language in shared preferences and applies it as the app locale.
 * select checks a code against the list, saves it and then applies it, while applySaved reapplies
 * whatever code is stored. On API 33 and newer the locale is set through LocaleManager as the
 * per-app locale. Older versions rewrite the context's resource configuration and recreate the
 * activity. text reads a small built-in table of settings-screen labels per language, separate
 * from Android string resources.
 */
package com.example.abiptvplayer.data

import android.app.Activity
import android.app.LocaleManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import java.util.Locale

object AppLanguageStore {

    /**
     * These codes serve as language tags for Locale.forLanguageTag and LocaleList.forLanguageTags,
     * and as the branch keys of the when in text.
     */
    const val ENGLISH = "en"
    const val URDU = "ur"
    const val ARABIC = "ar"
    const val HINDI = "hi"
    const val SPANISH = "es"
    const val FRENCH = "fr"
    const val GERMAN = "de"
    const val TURKISH = "tr"

    /**
     * The preference file and key are private, so get and save are the only reader and writer of
     * the stored code.
     */
    private const val PREFS =
        "ab_app_language_preferences"

    private const val KEY =
        "selected_language"

    /**
     * This list is the whitelist that get and select check codes against, and its order matters
     * because getOption falls back to the first entry, English.
     */
    val languages = listOf(
        AppLanguageOption(
            code = ENGLISH,
            title = "English",
            nativeTitle = "English"
        ),
        AppLanguageOption(
            code = URDU,
            title = "Urdu",
            nativeTitle = "اردو"
        ),
        AppLanguageOption(
            code = ARABIC,
            title = "Arabic",
            nativeTitle = "العربية"
        ),
        AppLanguageOption(
            code = HINDI,
            title = "Hindi",
            nativeTitle = "हिन्दी"
        ),
        AppLanguageOption(
            code = SPANISH,
            title = "Spanish",
            nativeTitle = "Español"
        ),
        AppLanguageOption(
            code = FRENCH,
            title = "French",
            nativeTitle = "Français"
        ),
        AppLanguageOption(
            code = GERMAN,
            title = "German",
            nativeTitle = "Deutsch"
        ),
        AppLanguageOption(
            code = TURKISH,
            title = "Turkish",
            nativeTitle = "Türkçe"
        )
    )

    /**
     * Returns the stored code only if it is one of the listed languages, so a missing, null or
     * stale value such as "it" yields "en".
     */
    fun get(
        context: Context
    ): String {
        // The default argument covers a missing key, and the elvis covers a stored null.
        val saved = context.applicationContext
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY, ENGLISH) ?: ENGLISH

        // Unknown stored codes fall back to English
        return saved.takeIf { code ->
            languages.any {
                it.code == code
            }
        } ?: ENGLISH
    }

    fun getOption(
        context: Context
    ): AppLanguageOption {
        val code = get(context)

        // Because get only returns listed codes, this match normally succeeds, and
        // languages.first() still yields English as a guard.
        return languages.firstOrNull {
            it.code == code
        } ?: languages.first()
    }

    /**
     * apply writes to disk asynchronously, but the in-memory preferences change at once, so a get
     * right after save already sees the new code.
     */
    private fun save(
        context: Context,
        code: String
    ) {
        context.applicationContext
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY, code)
            .apply()
    }

    /**
     * Applies the stored language without saving anything and takes the same API-level branch as
     * select, but never recreates the activity.
     */
    fun applySaved(
        context: Context
    ) {
        applyLocale(
            context = context,
            code = get(context)
        )
    }

    fun select(
        activity: Activity,
        code: String
    ) {
        // An unknown code ends the call here, so nothing is saved, applied or recreated.
        val safeCode = languages
            .firstOrNull { it.code == code }
            ?.code ?: return

        // Saving before applying keeps the choice stored even though the activity may be recreated
        // right afterwards.
        save(
            context = activity,
            code = safeCode
        )

        applyLocale(
            context = activity,
            code = safeCode
        )

        // Below API 33 the new resources only show once the activity rebuilds its views, while on
        // 33 and newer, changing the application locales makes the platform handle the
        // configuration change itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            activity.recreate()
        }
    }

    private fun applyLocale(
        context: Context,
        code: String
    ) {
        // Locale.setDefault changes the process-wide default locale on every API level, which
        // affects locale-sensitive formatting everywhere in the app.
        val locale = Locale.forLanguageTag(code)
        Locale.setDefault(locale)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val manager = context.getSystemService(
                LocaleManager::class.java
            )

            val target = LocaleList.forLanguageTags(code)
            val current = manager.applicationLocales

            // Assigns only when the tags differ, for example current "en" and target "fr", so
            // reapplying the same language, as applySaved can, leaves the locales untouched.
            if (current.toLanguageTags() != target.toLanguageTags()) {
                manager.applicationLocales = target
            }
            // The early return keeps the legacy configuration path below from also running on API
            // 33 and newer.
            return
        }

        val resources = context.resources
        // Works on a copy of the current configuration, and setLayoutDirection makes Urdu and
        // Arabic lay out right to left.
        val config = Configuration(resources.configuration)
        config.setLocale(locale)
        config.setLayoutDirection(locale)

        // updateConfiguration changes the Resources of the given context in place, which is why
        // select recreates the activity afterwards on these older versions.
        @Suppress("DEPRECATION")
        resources.updateConfiguration(
            config,
            resources.displayMetrics
        )
    }

    /**
     * Returns the label for key in the given language, and the whole table is rebuilt on every
     * call.
     */
    fun text(
        language: String,
        key: String
    ): String {
        // Any code without its own branch, including "en" and unknown codes, gets the English
        // table.
        val values = when (language) {
            URDU -> mapOf(
                "settings" to "سیٹنگز",
                "app_settings" to "ایپ سیٹنگز",
                "playlists" to "پلے لسٹس",
                "playlist_sub" to "پلے لسٹس کو مینیج، تبدیل، ایڈٹ یا ڈیلیٹ کریں",
                "device_mode" to "ڈیوائس موڈ",
                "device_sub" to "موبائل / ٹیبلٹ یا اینڈرائیڈ ٹی وی منتخب کریں",
                "language" to "زبان",
                "language_sub" to "ایپ کی زبان منتخب کریں",
                "select_language" to "زبان منتخب کریں",
                "language_saved" to "منتخب زبان اگلی بار بھی استعمال ہوگی",
                "mobile" to "موبائل",
                "tv" to "ٹی وی"
            )
            ARABIC -> mapOf(
                "settings" to "الإعدادات",
                "app_settings" to "إعدادات التطبيق",
                "playlists" to "قوائم التشغيل",
                "playlist_sub" to "إدارة أو تبديل أو تعديل أو حذف قوائم التشغيل",
                "device_mode" to "وضع الجهاز",
                "device_sub" to "اختر الهاتف / الجهاز اللوحي أو Android TV",
                "language" to "اللغة",
                "language_sub" to "اختر لغة التطبيق",
                "select_language" to "اختر اللغة",
                "language_saved" to "سيتم استخدام اللغة المحددة في المرة القادمة أيضًا",
                "mobile" to "هاتف",
                "tv" to "تلفاز"
            )
            HINDI -> mapOf(
                "settings" to "सेटिंग्स",
                "app_settings" to "ऐप सेटिंग्स",
                "playlists" to "प्लेलिस्ट",
                "playlist_sub" to "प्लेलिस्ट मैनेज, बदलें, एडिट या डिलीट करें",
                "device_mode" to "डिवाइस मोड",
                "device_sub" to "मोबाइल / टैबलेट या Android TV चुनें",
                "language" to "भाषा",
                "language_sub" to "ऐप की भाषा चुनें",
                "select_language" to "भाषा चुनें",
                "language_saved" to "चुनी हुई भाषा अगली बार भी उपयोग होगी",
                "mobile" to "मोबाइल",
                "tv" to "टीवी"
            )
            SPANISH -> mapOf(
                "settings" to "AJUSTES",
                "app_settings" to "AJUSTES DE LA APP",
                "playlists" to "LISTAS",
                "playlist_sub" to "Gestionar, cambiar, editar o eliminar listas",
                "device_mode" to "MODO DE DISPOSITIVO",
                "device_sub" to "Elige móvil / tablet o Android TV",
                "language" to "IDIOMA",
                "language_sub" to "Elige el idioma de la aplicación",
                "select_language" to "SELECCIONAR IDIOMA",
                "language_saved" to "El idioma seleccionado se usará la próxima vez",
                "mobile" to "MÓVIL",
                "tv" to "TV"
            )
            FRENCH -> mapOf(
                "settings" to "PARAMÈTRES",
                "app_settings" to "PARAMÈTRES DE L’APP",
                "playlists" to "PLAYLISTS",
                "playlist_sub" to "Gérer, changer, modifier ou supprimer les playlists",
                "device_mode" to "MODE APPAREIL",
                "device_sub" to "Choisir mobile / tablette ou Android TV",
                "language" to "LANGUE",
                "language_sub" to "Choisir la langue de l’application",
                "select_language" to "CHOISIR LA LANGUE",
                "language_saved" to "La langue choisie sera utilisée au prochain démarrage",
                "mobile" to "MOBILE",
                "tv" to "TV"
            )
            GERMAN -> mapOf(
                "settings" to "EINSTELLUNGEN",
                "app_settings" to "APP-EINSTELLUNGEN",
                "playlists" to "PLAYLISTEN",
                "playlist_sub" to "Playlists verwalten, wechseln, bearbeiten oder löschen",
                "device_mode" to "GERÄTEMODUS",
                "device_sub" to "Mobil / Tablet oder Android TV auswählen",
                "language" to "SPRACHE",
                "language_sub" to "App-Sprache auswählen",
                "select_language" to "SPRACHE AUSWÄHLEN",
                "language_saved" to "Die gewählte Sprache wird beim nächsten Start verwendet",
                "mobile" to "MOBIL",
                "tv" to "TV"
            )
            TURKISH -> mapOf(
                "settings" to "AYARLAR",
                "app_settings" to "UYGULAMA AYARLARI",
                "playlists" to "OYNATMA LİSTELERİ",
                "playlist_sub" to "Listeleri yönet, değiştir, düzenle veya sil",
                "device_mode" to "CİHAZ MODU",
                "device_sub" to "Mobil / Tablet veya Android TV seç",
                "language" to "DİL",
                "language_sub" to "Uygulama dilini seç",
                "select_language" to "DİL SEÇ",
                "language_saved" to "Seçilen dil sonraki açılışta da kullanılacak",
                "mobile" to "MOBİL",
                "tv" to "TV"
            )
            else -> mapOf(
                "settings" to "SETTINGS",
                "app_settings" to "APP SETTINGS",
                "playlists" to "PLAYLISTS",
                "playlist_sub" to "Manage, switch, edit or delete playlists",
                "device_mode" to "DEVICE MODE",
                "device_sub" to "Choose Mobile / Tablet or Android TV",
                "language" to "LANGUAGE",
                "language_sub" to "Choose the app language",
                "select_language" to "SELECT LANGUAGE",
                "language_saved" to "The selected language will be used next time too",
                "mobile" to "MOBILE",
                "tv" to "TV"
            )
        }

        // A key missing from the table comes back unchanged, so text("fr", "about") gives "about",
        // while text("fr", "tv") gives "TV".
        return values[key] ?: key
    }
}
