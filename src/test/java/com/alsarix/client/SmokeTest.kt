package com.alsarix.client

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The linked resources reach Robolectric and a composition shows them. */
@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @get:Rule val compose = createComposeRule()

    @Test fun appNameIsShown() {
        val name = ApplicationProvider.getApplicationContext<Context>().getString(R.string.app_name)
        compose.setContent { Text(name) }
        compose.onNodeWithText(name).assertExists()
    }
}
