/*
 * Keeps one SDK configuration both as a JSON string in SharedPreferences and as its parsed value,
 * and publishes each parsed config through a BehaviorSubject wrapped by configListener.
 * Construction loads and parses the stored string, while setConfig parses first, then persists,
 * updates both fields and emits.
 */
package fi.selbenix.common.appconfig

import android.content.SharedPreferences

import fi.selbenix.common.JsonSerialization
import fi.selbenix.common.Log
import fi.selbenix.common.rx.CurrentValueObservable

import fi.selbenix.rxjava.subjects.BehaviorSubject

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/**
 * Reads and stores the SDK related configuration.
 *
 * The last stored [configJsonString] is parsed and applied right away when initiating this store.
 */
internal class ConfigStore<T : SdkConfig>(
    private val serializer: KSerializer<T>,
    private val preferences: SharedPreferences,
    configClass: String? = null,
) {
    private val jsonSerialization: Json = JsonSerialization.default
    private val sdkConfigSerializer = SdkConfigSerializer<T>(serializer, configClass)
    private val configListenerSubject = BehaviorSubject.create<T>()
    val configListener = CurrentValueObservable<T>(configListenerSubject)

    var configJsonString: String?
        private set
    var config: T?
        private set

    init {
        configJsonString = preferences.getString("richieappconfig", null)
        // If the stored string can't be parsed, config stays null while configJsonString still
        // holds that string, and nothing is emitted.
        config = configJsonString?.let { parseConfig(it) }
        updateSubject(config)
    }

    private fun parseConfig(configJsonString: String): T? {
        return try {
            // Any Throwable from decoding is logged and mapped to null, which callers treat as
            // invalid input.
            jsonSerialization.decodeFromString(sdkConfigSerializer, configJsonString) as T?
        } catch (error: Throwable) {
            Log.warn(error)
            null
        }
    }

    private fun updateSubject(configData: T?) {
        // Null is never emitted, so subscribers only ever see parsed configs.
        configData?.let { configListenerSubject.onNext(it) }
    }

    /**
     * Registers SDK configuration.
     *
     * Returns false and keeps the current config if the given JSON can't be parsed.
     */
    fun setConfig(configJsonString: String): Boolean {
        // Parsing comes before any write, so rejected JSON leaves preferences, fields and
        // listeners unchanged.
        val config = parseConfig(configJsonString) ?: return false

        val editor = preferences.edit()
        editor.putString("richieappconfig", configJsonString)
        editor.apply()

        this.configJsonString = configJsonString
        this.config = config

        updateSubject(config)
        return true
    }
}
