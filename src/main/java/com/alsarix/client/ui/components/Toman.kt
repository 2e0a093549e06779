package com.alsarix.client.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.alsarix.client.R
import com.alsarix.client.util.Formatters

/** An amount in minor units (Rial) shown in Toman, grouped: 2_500_000 gives "250,000 Toman". */
@Composable
fun toman(minor: Long): String = stringResource(R.string.common_toman, Formatters.grouped(minor / 10))
