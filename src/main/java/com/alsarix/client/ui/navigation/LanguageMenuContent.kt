/*
 * Renders three language choices inside a column. The entry whose code matches what LocaleManager
 * reports for the context is marked selected, and the automatic entry is selected when that value
 * is blank. Picking an entry first hides the menu through the shared langMenu flag, then stores
 * the chosen code.
 */
package com.alsarix.client.ui.navigation

import android.content.Context

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.alsarix.client.R
import com.alsarix.client.util.LocaleManager

internal class LanguageMenuContent(
  @JvmField
  val context: Context,
  @JvmField
  val langMenu: MutableState<Boolean>
) {
  @Composable
  fun ColumnScope.Content() {
    val current = LocaleManager.getLanguage(context)
    LanguageItem(
      stringResource(R.string.lang_auto),
      null,
      current.isBlank(),
      remember(context) {
        fun() {
          langMenu.value = false
          LocaleManager.setLanguage(context, "")
        }
      }
    )
    LanguageItem(
      stringResource(R.string.lang_fa),
      "فا",
      current == "fa",
      remember(context) {
        fun() {
          langMenu.value = false
          LocaleManager.setLanguage(context, "fa")
        }
      }
    )
    LanguageItem(
      "English",
      "EN",
      current == "en",
      remember(context) {
        fun() {
          langMenu.value = false
          LocaleManager.setLanguage(context, "en")
        }
      }
    )
  }
}
