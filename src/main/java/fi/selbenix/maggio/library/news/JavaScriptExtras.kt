package fi.selbenix.maggio.library.news

import fi.selbenix.common.sharedstate.SharedStateStorage
import java.util.UUID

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
