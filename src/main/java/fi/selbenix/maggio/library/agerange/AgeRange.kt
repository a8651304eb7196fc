package fi.selbenix.maggio.library.agerange

import org.json.JSONException
import org.json.JSONObject

sealed class AgeRange(val status: String) {

    /*
    Verification is required, age range is not available
     */
    data object VerificationRequired : AgeRange("verification_required")

    /*
    Age range status is shared but no age attributes available
     */
    data object SharedWithoutAge : AgeRange("shared_without_age")

    /*
    Age range status is shared with age attributes
    A null upperBound is written as JSON null.
     */
    data class Sharing(
        val lowerBound: Int,
        val upperBound: Int?,
    ) : AgeRange("sharing")

    /*
    User is not eligible
    */
    data object NotEligible : AgeRange("not_eligible")

    /*
    Reading age range failed
    */
    data object Error : AgeRange("error")

    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        val jsonObject = JSONObject()

        jsonObject.put("status", status)

        /**
         * Only Sharing carries bounds; every other case serializes to a single status field.
         */
        if (this is Sharing) {
            jsonObject.put("lower_bound", lowerBound)
            // put with a null value would remove the key, so JSONObject.NULL keeps upper_bound
            // present, e.g. {"status":"sharing","lower_bound":18,"upper_bound":null}.
            jsonObject.put("upper_bound", upperBound ?: JSONObject.NULL)
        }

        return jsonObject
    }
}
