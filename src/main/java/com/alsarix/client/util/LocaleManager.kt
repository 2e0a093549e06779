package com.alsarix.client.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.content.res.Resources
import android.view.View
import java.util.Locale

/**
 * The app's own language choice ("" = follow the system, "fa", "en"). Kept in SharedPreferences
 * so [wrap] can read it synchronously from attachBaseContext.
 */
object LocaleManager {
    private const val PREFS = "locale"
    private const val KEY_LANGUAGE = "language"

    fun getLanguage(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LANGUAGE, "").orEmpty()

    /** Stores [tag] and recreates the activity so the new language takes effect. */
    fun setLanguage(context: Context, tag: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_LANGUAGE, tag).commit()
        var c: Context? = context
        while (c is ContextWrapper && c !is Activity) c = c.baseContext
        (c as? Activity)?.recreate()
    }

    /** A context whose resources use the chosen language; also the default locale for formatting. */
    fun wrap(base: Context): Context {
        val tag = getLanguage(base)
        val locale = if (tag.isBlank()) Resources.getSystem().configuration.locales[0] else Locale.forLanguageTag(tag)
        Locale.setDefault(locale)
        val config = Configuration(base.resources.configuration)
        config.setLocale(locale)
        config.setLayoutDirection(locale)
        return base.createConfigurationContext(config)
    }

    fun isRtl(context: Context): Boolean =
        context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
}
