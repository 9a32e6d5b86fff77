/*
 * Fetches a JSON update descriptor asynchronously with OkHttp and compares its lastVersion with
 * the installed versionName. The callback runs on OkHttp's background thread, never on the
 * caller's. Network failures, non-success status codes and bodies that fail to decode into AppInfo
 * all end silently without calling it.
 */
package com.solrarel.app

import android.content.Context
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

fun checkUpdates(context: Context, shouldUpdate: (String)->Unit){
    val client = OkHttpClient()
    val request = Request.Builder()
        .url("https://app-updates.example/androidinfo.json")
        .build()

    val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
    val version = pInfo.versionName

    client.newCall(request).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
        }

        override fun onResponse(call: Call, response: Response) {
            response.use {
                // Non-successful responses are ignored
                if (response.isSuccessful) {
                    val jsonText = response.body!!.string()
                    // An answer that does not parse is dropped like a network error.
                    val data = try {
                        Json.decodeFromString(AppInfo.serializer(),jsonText)
                    } catch (e: SerializationException) {
                        return
                    }
                    // Any difference triggers the callback, not only a newer version: installed
                    // "1.2" against remote "1.1" still reports the link.
                    if(version!=data.lastVersion){
                        shouldUpdate(data.downloadLink)
                    }
                }
            }
        }
    })
}
