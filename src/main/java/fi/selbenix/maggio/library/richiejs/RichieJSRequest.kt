package fi.selbenix.maggio.library.richiejs

import org.json.JSONException
import org.json.JSONObject

/**
 * An action that RichieJS can ask Maggio to carry out on its behalf.
 */
sealed interface RichieJSRequest {
  data class GetUserToken(val type: RichieJSUserTokenType) : RichieJSRequest

  companion object {
    /**
     * Parses a request from a JSON string.
     *
     * The token type defaults to [RichieJSUserTokenType.RICHIE] when `args.type` is not a string.
     *
     * @throws RichieJSException if the message is not a recognised request.
     */
    @Throws(
      RichieJSException.InvalidArgument::class,
      RichieJSException.MalformedMessage::class,
      RichieJSException.UnsupportedMethod::class,
    )
    fun parse(json: String): RichieJSRequest {
      val message = try {
        JSONObject(json)
      } catch (e: JSONException) {
        throw RichieJSException.MalformedMessage()
      }
      // A missing or non-string "method" is malformed. "args" may be absent or not an object,
      // which leaves arguments null.
      val method = message.opt("method") as? String
        ?: throw RichieJSException.MalformedMessage()
      val arguments = message.optJSONObject("args")
      return when (method) {
        "getUserToken" -> {
          // Missing args or a non-string type falls back to "richie". A string naming no known
          // type is rejected rather than defaulted.
          val rawType = arguments?.opt("type") as? String ?: RichieJSUserTokenType.RICHIE.rawValue
          val type = RichieJSUserTokenType.from(rawType)
            ?: throw RichieJSException.InvalidArgument("Unknown token type '$rawType'")
          GetUserToken(type = type)
        }
        else -> throw RichieJSException.UnsupportedMethod(method)
      }
    }
  }
}
