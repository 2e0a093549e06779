package com.alsarix.client.ui.theme

/** Light/dark choice: follow the device, or force one. Stored by name. */
enum class ThemeMode { SYSTEM, LIGHT, DARK }
