package com.alsarix.client.util

import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileOutputStream

/** Copies needed bundled assets (geoip.dat / geosite.dat) into app storage. */
object AssetInstaller {
    private val FILES = listOf("geoip.dat", "geosite.dat")

    fun install(context: Context) {
        val dir = File(context.filesDir, "assets").apply { mkdirs() }
        for (name in FILES) {
            val out = File(dir, name)
            // A file that exists with content is never copied again. A zero-length file is copied
            // over; the copy goes to a temporary file that is renamed only once it is complete.
            if (out.exists() && out.length() > 0) continue
            runCatching {
                val tmp = File(dir, "$name.tmp")
                context.assets.open(name).use { input ->
                    FileOutputStream(tmp).use { input.copyTo(it) }
                }
                check(tmp.renameTo(out)) { "rename failed for $name" }
                Log.i("AssetInstaller", "installed $name (${out.length()} bytes)")
            }.onFailure {
                // Any failure, not only a missing asset, is logged and skipped, so the other file
                // is still tried.
                Log.w("AssetInstaller", "missing asset $name — add it under app/src/main/assets/")
            }
        }
    }
}
