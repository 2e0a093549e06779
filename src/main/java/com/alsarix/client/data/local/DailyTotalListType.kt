package com.alsarix.client.data.local

import com.google.gson.reflect.TypeToken
import com.alsarix.client.data.model.DayTotal

/**
 * Same shape as DayTotalListType; Gson token for List<DayTotal>.
 */
class DailyTotalListType : TypeToken<List<DayTotal>>()
