/*
 * A no-argument function that returns whatever the static EditionsReaderKt helper returns.
 */
package fi.selbenix.editions.reader.editions.compose

class `EditionsReaderKt$$ExternalSyntheticLambda3` : () -> Any? {

    override fun invoke(): Any? {
        return EditionsReaderKt.`$r8$lambda$NdY7SK95DuYtF_vURFbSjFRRyOE`()
    }
}
