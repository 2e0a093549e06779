/*
 * Captures List<DayTotal> for Gson; DailyTotalListType carries the identical type.
 */
package com.alsarix.client.data.local

import com.google.gson.reflect.TypeToken
import com.alsarix.client.data.model.DayTotal

class DayTotalListType : TypeToken<List<DayTotal>>()
