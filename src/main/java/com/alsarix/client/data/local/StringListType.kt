package com.alsarix.client.data.local

import com.google.gson.reflect.TypeToken

// TypeToken for a String-list round-trip through Gson.
class StringListType : TypeToken<List<String>?>()
