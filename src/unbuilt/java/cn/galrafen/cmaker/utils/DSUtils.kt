/*
 * Keeps one Preferences DataStore named "cmaker", created lazily and reused by every call.
 * getWithSync reads it by taking the first emission of its data flow, using a String defaultValue
 * both to choose the key type and as the fallback.
 */
package cn.galrafen.cmaker.utils

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.preferencesKey
import androidx.datastore.preferences.createDataStore
import java.io.IOException
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

object DSUtils {
    /**
     * Shared instance; null until initDataStore first runs.
     */
    private var dataStore: DataStore<Preferences>? = null

    /**
     * 避免重复初始化
     */
    private fun initDataStore(context: Context): DataStore<Preferences> {
        // Only the first caller's context creates the store; later calls return the cached
        // instance.
        return dataStore ?: context.createDataStore(name = "cmaker").also { dataStore = it }
    }

    fun put(context: Context, key: String, value: Any) {
        initDataStore(context)
        when (value) {
            is String -> preferencesKey<String>(key)
        }
    }

    suspend fun getWithSync(context: Context, key: String, defaultValue: Any): Any? {
        return runBlocking {
            return@runBlocking initDataStore(context).data.catch {
                // An IOException while reading is logged and replaced by empty preferences, so the
                // lookup returns defaultValue; any other error is rethrown.
                if (it is IOException) {
                    it.printStackTrace()
                    emit(emptyPreferences())
                } else {
                    throw it
                }
            }.map {
                // The runtime type of defaultValue selects the key type; a missing String key
                // yields defaultValue.
                when (defaultValue) {
                    is String -> {
                        val k = preferencesKey<String>(key)
                        it[k] ?: defaultValue
                    }
                }
            }
        }.first()
    }
}
