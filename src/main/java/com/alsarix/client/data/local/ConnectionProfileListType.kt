/*
 * Captures List<ConnectionProfile> for Gson, which type erasure would otherwise lose.
 */
package com.alsarix.client.data.local

import com.google.gson.reflect.TypeToken
import com.alsarix.client.data.model.ConnectionProfile

class ConnectionProfileListType : TypeToken<List<ConnectionProfile>>()
