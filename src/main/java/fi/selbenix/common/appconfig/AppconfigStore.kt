package fi.selbenix.common.appconfig

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import fi.selbenix.common.Log
import fi.selbenix.common.extensions.editAndApply
import fi.selbenix.common.rx.CurrentValueObservable
import fi.selbenix.rxjava.subjects.BehaviorSubject

/**
 * AppconfigStore stores parsed and unparsed appconfig
 * when setAppConfig is called, a valid appconfig json must be given
 * the appconfig is parsed with a given appconfig class, if successful, appconfig is persisted to cache (sharedPreferences)
 * if given json string is invalid, nothing gets persisted.
 */
class AppconfigStore<T : SdkConfig>(
        private val configClass: Class<out T>,
        private val sharedPreferences: SharedPreferences,
        nestedConfigKey: String? = null,
) {

    /**
     * Registers SdkConfigDeserializer for configClass so that nestedConfigKey unwrapping applies
     * to every top-level parse.
     */
    private val gson: Gson by lazy {
        GsonProvider.INSTANCE.defaultGson.newBuilder()
                .apply { registerTypeAdapter(configClass, SdkConfigDeserializer(configClass, nestedConfigKey)) }
                .create()
    }

    private val _appconfigListener = BehaviorSubject.create<T>()
    val appconfigListener: CurrentValueObservable<T> = CurrentValueObservable(_appconfigListener)

    private var _appconfigJson: String? = null
    val appconfigJsonString: String?
        get() = _appconfigJson

    private var _appconfig: T? = null
    val appconfig: T?
        get() = _appconfig

    /**
     * Restores the last persisted JSON. If it is absent or unparsable, appconfig stays null and
     * the subject emits nothing until setAppConfig succeeds.
     */
    init {
        _appconfigJson = sharedPreferences.getString("richieappconfig", null)
        _appconfig = parseAppconfig(appconfigJsonString)
        updateSubject(appconfig)
    }

    private fun parseAppconfig(appconfig: String?): T? {
        return try {
            // A null string yields null without throwing. Malformed JSON is logged and also yields
            // null.
            gson.fromJson(appconfig, configClass)
        } catch (e: Exception) {
            Log.error(e)
            null
        }
    }

    private fun updateSubject(appconfig: T?) {
        if (appconfig != null) {
            _appconfigListener.onNext(appconfig)
        }
    }

    /**
     * Only JSON that parses is persisted. On failure this returns false and the stored and
     * in-memory config stay unchanged. The subject emits last, so subscribers see appconfig
     * already updated.
     */
    fun setAppConfig(json: String): Boolean {
        val config = parseAppconfig(json)
        if (config != null) {
            sharedPreferences.editAndApply { putString("richieappconfig", json) }
            _appconfigJson = json
            _appconfig = config
            updateSubject(config)
            return true
        }
        return false
    }

}
