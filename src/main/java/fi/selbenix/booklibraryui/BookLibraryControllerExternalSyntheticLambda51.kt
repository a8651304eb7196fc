/*
 * Hands a SerializersModuleBuilder to BookLibraryController.configureSerializersModule and returns
 * that call's result, so it can serve as a builder block.
 */
package fi.selbenix.booklibraryui

import kotlinx.serialization.modules.SerializersModuleBuilder

class BookLibraryControllerExternalSyntheticLambda51 : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        return BookLibraryController.configureSerializersModule(value as SerializersModuleBuilder)
    }
}
