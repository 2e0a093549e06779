/*
 * Captures List<String> for Gson, which type erasure would otherwise lose.
 */
package com.alsarix.client.data.local

import com.google.gson.reflect.TypeToken

class CustomCategoryListType : TypeToken<List<String>>()
