/*
 * Hosts the whole Compose UI in one activity. The base context is wrapped for the chosen locale
 * before resources load, and onCreate then enables edge-to-edge drawing and sets the content tree.
 * A ThemeViewModel from the app's factory supplies the theme mode, palette, onboarding and tour
 * flags, app lock and living-background settings as flows. These are collected only while the
 * lifecycle is at least started. They choose the theme, and together with the installed version
 * code they are passed down to MainContent.
 */
package com.alsarix.client

import android.content.Context
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alsarix.client.ui.AppViewModelProvider
import com.alsarix.client.ui.ThemeViewModel
import com.alsarix.client.ui.theme.AlsaRixTheme
import com.alsarix.client.util.LocaleManager

/**
 * Единственная активность приложения, хост UI на Compose.
 */
class MainActivity : FragmentActivity() {

    /**
     * Оборачиваем базовый контекст в [com.alsarix.client.util.LocaleManager] до
     * любой загрузки ресурсов, чтобы активность сразу получила выбранную локаль.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleManager.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContent so the window draws behind the system bars from the first
        // frame.
        enableEdgeToEdge()
        // Код версии приложения читаем один раз при создании активности
        val currentVersionCode = appVersionCode()
        setContent {
            // ThemeViewModel создаётся через фабрику приложения.
            val themeViewModel: ThemeViewModel = viewModel(factory = AppViewModelProvider.Factory)
            val mode by themeViewModel.themeMode.collectAsStateWithLifecycle()
            val palette by themeViewModel.palette.collectAsStateWithLifecycle()
            val onboardingSeen by themeViewModel.onboardingSeen.collectAsStateWithLifecycle()
            val introTourSeenVersion by themeViewModel.tourSeenVersion
                .collectAsStateWithLifecycle()
            val appLockEnabled by themeViewModel.appLockEffective.collectAsStateWithLifecycle()
            val livingBackgroundEnabled by themeViewModel.livingBackgroundEffective
                .collectAsStateWithLifecycle()
            AlsaRixTheme(themeMode = mode, palette = palette) {
                // Зеркалим макет для RTL-локалей (например, арабского).
                CompositionLocalProvider(
                    LocalLayoutDirection provides if (LocaleManager.isRtl(this@MainActivity)) {
                        LayoutDirection.Rtl
                    } else {
                        LayoutDirection.Ltr
                    },
                ) {
                    // Полноэкранный фон из цветовой схемы темы.
                    Surface(
                        modifier = Modifier.fillMaxSize(),
                        color = MaterialTheme.colorScheme.background,
                    ) {
                        // currentVersionCode is a plain Long captured before setContent, so it
                        // stays fixed while the activity lives. The other arguments are state
                        // delegates, so a new flow value recomposes this call.
                        MainContent(
                            livingBackgroundEnabled = livingBackgroundEnabled,
                            appLockEnabled = appLockEnabled,
                            themeViewModel = themeViewModel,
                            currentVersionCode = currentVersionCode,
                            onboardingSeen = onboardingSeen,
                            tourSeenVersion = introTourSeenVersion,
                            themeMode = mode,
                        )
                    }
                }
            }
        }
    }

    /** Код версии установленного приложения; 0 при ошибке. */
    private fun appVersionCode(): Long = runCatching {
        // Flags 0 asks for no extra package details, since only the version code is read. Any
        // exception, such as a missing package, is turned into 0 by getOrDefault.
        val info = packageManager.getPackageInfo(packageName, 0)
        // longVersionCode exists only from API 28 and also carries the major version bits that the
        // int versionCode lacks.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            info.longVersionCode
        } else {
            // On older releases the int code is widened, so 42 becomes 42L and both branches
            // return Long.
            @Suppress("DEPRECATION")
            info.versionCode.toLong()
        }
    }.getOrDefault(0L)
}
