package fi.selbenix.maggio.library.news

import fi.selbenix.common.javascript.JavaScriptEngine
import fi.selbenix.common.sharedstate.SharedStateStorage
import java.util.UUID

/**
 * The script's "console.log", with the calling site as its prefix.
 */
interface Console {
    fun log(vararg os: Any?)
}

/**
 * The script's "sharedState": string values kept in the app's shared state storage.
 */
interface SharedStateAccess {
    fun getString(key: String): String?
    fun keys(): Array<String>
    fun removeValue(key: String)
    fun setString(key: String, value: String)
}

/**
 * The script's "uuid.make()", a new random UUID string on each call.
 */
interface UUIDFactory {
    fun make(): String
}

object JavaScriptExtras {
    /**
     * Gives a script run by the app its console, its shared state and a UUID maker.
     */
    @JvmStatic
    fun installExtras(engine: JavaScriptEngine, consolePrefix: String, sharedStateStorage: SharedStateStorage) {
        engine.set("console", Console::class.java, makeConsole(consolePrefix))
        engine.set("sharedState", SharedStateAccess::class.java, makeSharedStateAccess(sharedStateStorage))
        engine.set("uuid", UUIDFactory::class.java, makeUUIDFactory(UUID::randomUUID))
    }
}

internal fun makeConsole(prefix: String) = object : Console {
    override fun log(vararg os: Any?) {
        // Arguments are joined with ", ". The prefix appears in parentheses only when it is not
        // empty.
        val data = os.joinToString()
        val output = "JS Console${ if (prefix.isNotEmpty()) " ($prefix)" else ""}: $data"
        println(output)
    }
}

internal fun makeSharedStateAccess(sharedStateStorage: SharedStateStorage) = object : SharedStateAccess {
    override fun getString(key: String): String? {
        // Bytes are decoded as UTF-8, matching toByteArray in setString, so values round-trip.
        return sharedStateStorage[key]?.let { String(it) }
    }

    override fun keys(): Array<String> {
        return sharedStateStorage.keys
    }

    override fun removeValue(key: String) {
        sharedStateStorage.remove(key)
    }

    override fun setString(key: String, value: String) {
        sharedStateStorage[key] = value.toByteArray()
    }
}

/**
 * Each make() call invokes the supplied generator.
 */
internal fun makeUUIDFactory(uuidGen: () -> UUID) = object : UUIDFactory{
    override fun make(): String {
        return uuidGen().toString()
    }
}
