package com.alsarix.client.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alsarix.client.data.local.AppPreferences
import com.alsarix.client.ui.theme.AppPalette
import com.alsarix.client.ui.theme.ThemeMode
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Владеет дисплейными настройками (тема/палитра/фон), флагами онбординга и тура
 * и признаком блокировки приложения. Читает потоки [AppPreferences] как [StateFlow];
 * пишет через suspend-сеттеры в [viewModelScope].
 */
class ThemeViewModel(private val prefs: AppPreferences) : ViewModel() {

    /**
     * WhileSubscribed(5_000) keeps the upstream collection alive for 5 s after the last collector
     * leaves, so a brief gap between collectors does not restart the read. SYSTEM is shown until
     * the first stored value arrives.
     */
    val themeMode: StateFlow<ThemeMode> = prefs.themeMode
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), ThemeMode.SYSTEM)

    val palette: StateFlow<AppPalette> = prefs.palette
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), AppPalette.VIOLET)

    /**
     * This is the raw setting. The UI applies livingBackgroundEffective instead.
     */
    val livingBackground: StateFlow<Boolean> = prefs.livingBackground
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), true)

    /** Действующее значение «Живого фона» из [AppPreferences]. */
    val livingBackgroundEffective: StateFlow<Boolean> = prefs.livingBackgroundEffective
        .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    /**
     * Просмотрел ли пользователь showcase. `null`, пока из настроек не пришло первое значение.
     */
    val onboardingSeen: StateFlow<Boolean?> =
        prefs.onboardingSeen
            .map { it as Boolean? }
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Последняя версия тура, пройденная пользователем. `null`, пока из настроек не пришло
     * первое значение.
     */
    val tourSeenVersion: StateFlow<Long?> =
        prefs.tourSeenVersion
            .map { it as Long? }
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** Действующее значение блокировки приложения из [AppPreferences]. */
    val appLockEffective: StateFlow<Boolean> =
        prefs.appLockEffective.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Помечает showcase пройденным и записывает [version] как последнюю пройденную версию
     * тура в одной корутине.
     */
    fun completeOnboarding(version: Long) = viewModelScope.launch {
        // These are two separate writes in this order, so a collector may see onboardingSeen
        // become true before tourSeenVersion changes.
        prefs.setOnboardingSeen(true)
        prefs.setTourSeenVersion(version)
    }

    /** Записывает [version] как последнюю пройденную версию тура. */
    fun completeTour(version: Long) = viewModelScope.launch {
        prefs.setTourSeenVersion(version)
    }

    /** Цикл SYSTEM → LIGHT → DARK → SYSTEM. */
    fun cycle() {
        // This reads the cached value. With no active collector, it is the initial SYSTEM or the
        // last value seen.
        val next = when (themeMode.value) {
            ThemeMode.SYSTEM -> ThemeMode.LIGHT
            ThemeMode.LIGHT -> ThemeMode.DARK
            ThemeMode.DARK -> ThemeMode.SYSTEM
        }
        // The next mode is fixed at call time. themeMode changes only after the write is read
        // back.
        viewModelScope.launch { prefs.setThemeMode(next) }
    }

    /** Задать режим явно. */
    fun setMode(mode: ThemeMode) = viewModelScope.launch { prefs.setThemeMode(mode) }

    /** Задать палитру. */
    fun setPalette(p: AppPalette) = viewModelScope.launch { prefs.setPalette(p) }

    /** Настройка «Живого фона». */
    fun setLivingBackground(enabled: Boolean) =
        viewModelScope.launch { prefs.setLivingBackground(enabled) }
}
