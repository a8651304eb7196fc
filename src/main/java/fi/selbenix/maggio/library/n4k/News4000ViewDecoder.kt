/*
 * Turns JSON text into a tree of view objects. The public entry points parse the text with
 * kotlinx.serialization, then decodeView reads each object, picks a content variant from its kind
 * and recurses into subviews, alternatives and choices. The typed accessors at the end read every
 * field, so a missing, null or wrongly typed required value, or an unknown kind, raises
 * News4000DecodingException. Lists decoded through decodeEach, image placeholders and cap insets
 * catch those failures, log them through the injected callback and drop only the broken part, so a
 * bad subview removes itself while its parent survives. The decoder holds no state between calls
 * apart from that callback.
 */
package fi.selbenix.maggio.library.n4k

import fi.selbenix.common.Log
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull

/**
 * Decodes a News4000 (N4K) view tree from its JSON format.
 *
 * Unknown kinds and missing or invalid required fields throw [News4000DecodingException].
 * Malformed elements of tap target, alternative, choice, subview and video fallback image lists,
 * as well as malformed image placeholders and cap insets, are dropped and reported via [log].
 */
public class News4000ViewDecoder(
    private val log: (String) -> Unit = { Log.warn(it) },
) {

    /** Decodes a standalone [News4000Text] from JSON. */
    public fun decodeText(json: String): News4000Text =
        decodeText(Json.parseToJsonElement(json).asObject("text"))

    // Text that is not valid JSON makes the kotlinx parser throw before any decoding starts, and a
    // top level that is not an object also throws. Neither is caught here, so the root view is
    // never dropped and logged; it either decodes or throws.
    public fun decode(json: String): News4000View =
        decodeView(Json.parseToJsonElement(json).asObject("root"))

    // Decodes the content first, then the frame and styling fields. Any exception that escapes
    // fails this whole view: the caller's decodeEach drops it if it is a subview, alternative or
    // choice, and decode passes it out if it is the root.
    private fun decodeView(obj: JsonObject): News4000View {
        // A missing or null kind counts as a plain container, so an object with only a frame
        // decodes to Container, while an unknown string such as "grid" throws.
        val content = when (val kind = obj.optString("kind") ?: "view") {
            // A plain container without own content.
            "view" -> News4000Content.Container

            "textView" -> News4000Content.Text(
                text = decodeText(obj.obj("text")),
                verticalAlignment = obj.optString("verticalAlignment")?.let(::decodeAlignment)
                    ?: News4000Alignment.CENTER,
            )

            "imageView" -> News4000Content.Image(
                source = decodeImageSource(obj.obj("source")),
                mode = decodeImageMode(obj.optString("mode")),
                tint = obj.optObj("tintColor")?.let(::decodeColor),
                capInsets = try {
                    // Only cap insets are guarded here. A negative or incomplete inset object logs
                    // and becomes null, but a bad tintColor or source still fails the whole view.
                    obj.optObj("capInsets")?.let(::decodeCapInsets)
                } catch (e: Exception) {
                    log("N4K: dropping malformed image cap insets: ${e.message}"); null
                },
            )

            "videoView" -> News4000Content.Video(
                video = News4000Video(
                    url = obj.nonEmptyString("url"),
                    mode = decodeImageMode(obj.optString("mode")),
                    loop = obj.optBoolean("loop") ?: false,
                    controlsEnabled = obj.optBoolean("controlsEnabled") ?: true,
                    controlStyle = obj.optString("controlStyle"),
                    requireExclusivePlayback = obj.optBoolean("requireExclusivePlayback") ?: false,
                    fallbackImages = obj.optArray("fallbackImages").decodeEach("video fallback image") { decodeImageSource(it.asObject("video fallback image")) },
                ),
            )

            "htmlView" -> News4000Content.Html(
                News4000Html(
                    source = obj.string("html"),
                    sizesToContent = obj.optBoolean("sizesToContent") ?: false,
                    capturesTouches = obj.optBoolean("capturesTouches"),
                ),
            )

            "bannerAdView" -> News4000Content.BannerAd(decodeBannerAd(obj.obj("ad")))

            "alternatives" -> News4000Content.Alternatives(
                alternatives = obj.optArray("alternatives").decodeEach("alternative") { decodeAlternative(it.asObject("alternative")) },
            )

            "choices" -> News4000Content.Choices(
                choices = obj.optArray("choices").decodeEach("choice") { decodeChoice(it.asObject("choice")) },
            )

            else -> throw News4000DecodingException("Unknown view kind: $kind")
        }

        // The frame is required. Every other field here is optional: flags default to false and
        // lists default to empty.
        return News4000View(
            frame = decodeRect(obj.obj("frame")),
            content = content,
            id = obj.optString("id"),
            contentSize = obj.optObj("contentSize")?.let(::decodeSize),
            backgroundColor = obj.optObj("backgroundColor")?.let(::decodeColor),
            borderColor = obj.optObj("borderColor")?.let(::decodeColor),
            borderWidth = obj.optObj("borderWidth")?.let(::decodeMeasurement),
            cornerRadius = obj.optObj("cornerRadius")?.let(::decodeMeasurement),
            shadow = obj.optObj("shadow")?.let(::decodeShadow),
            gradient = obj.optObj("gradient")?.let(::decodeGradient),
            horizontalScrollEnabled = obj.optBoolean("horizontalScrollEnabled") ?: false,
            sticky = obj.optObj("sticky")?.let(::decodeSticky),
            tapTargets = decodeTapTargets(obj.optArray("tapTargets")),
            accessibilityLabel = obj.optString("accessibilityLabel"),
            accessibilityValue = obj.optString("accessibilityValue"),
            subviews = obj.optArray("subviews").decodeEach("subview") { decodeView(it.asObject("subview")) },
        )
    }

    // Spans are decoded with plain map, not decodeEach, so one malformed span throws and fails the
    // whole text, and with it the enclosing view. An absent spans array gives a text with no
    // spans.
    private fun decodeText(obj: JsonObject): News4000Text =
        News4000Text(spans = (obj.optArray("spans") ?: emptyList()).map { decodeSpan(it.asObject("span")) })

    // The text string may be empty. The style is required, so a span without one throws, and
    // through map that fails the whole text.
    private fun decodeSpan(obj: JsonObject): News4000TextSpan =
        News4000TextSpan(
            text = obj.string("text"),
            style = decodeTextStyle(obj.obj("style")),
            tapTargets = decodeTapTargets(obj.optArray("tapTargets")),
        )

    // Tap targets are dropped one at a time. An unknown kind such as "open_map" is logged and
    // removed, while the sibling targets and the view itself stay.
    private fun decodeTapTargets(array: JsonArray?): List<News4000TapTarget> =
        array.decodeEach("tap target") { decodeTapTarget(it.asObject("tap target")) }

    // Keys here are snake_case, such as publisher_id and original_index, unlike the camelCase view
    // fields. The url and share targets reject an empty url but accept any other text.
    private fun decodeTapTarget(obj: JsonObject): News4000TapTarget =
        when (val kind = obj.string("kind")) {
            "select_tab" -> News4000TapTarget.SelectTab(id = obj.string("id"))
            "url" -> News4000TapTarget.Url(url = obj.nonEmptyString("url"))
            "mark_article_as_read" -> News4000TapTarget.MarkArticleAsRead(publisherId = obj.string("publisher_id"))
            "article" -> News4000TapTarget.Article(
                publisherId = obj.string("publisher_id"),
                originalIndex = obj.int("original_index"),
                externalBrowserUrl = obj.optString("external_browser_url"),
                hideTopBar = obj.optBoolean("hide_top_bar") ?: false,
                swipeDisabled = obj.optBoolean("swipe_disabled") ?: false,
            )
            "change_alternative" -> News4000TapTarget.ChangeAlternative(
                container = obj.string("container"),
                target = obj.string("target"),
            )
            "share" -> News4000TapTarget.Share(
                url = obj.nonEmptyString("url"),
                title = obj.string("title"),
                publisherId = obj.string("publisher_id"),
                originalIndex = obj.int("original_index"),
            )
            "toggle_membership" -> News4000TapTarget.ToggleMembership(
                set = obj.string("set"),
                value = obj.string("value"),
            )
            "blueconic_set_profile_value" -> News4000TapTarget.BlueConicSetProfileValue(
                key = obj.string("key"),
                value = obj.string("value"),
            )
            "set_shared_state" -> News4000TapTarget.SetSharedState(key = obj.string("key"))
            else -> throw News4000DecodingException("Unknown tap target kind: $kind")
        }

    // The test is optional. The view is required and decoded recursively, so a broken nested view
    // fails this choice.
    private fun decodeChoice(obj: JsonObject): News4000Choice =
        News4000Choice(
            test = obj.optObj("test")?.let(::decodeTest),
            view = decodeView(obj.obj("view")),
        )

    // Only the contains test is known. Any other kind throws, which fails the enclosing choice and
    // drops it from the list.
    private fun decodeTest(obj: JsonObject): News4000Test =
        when (val kind = obj.string("kind")) {
            "contains" -> News4000Test.Contains(set = obj.string("set"), value = obj.string("value"))
            else -> throw News4000DecodingException("Unknown test kind: $kind")
        }

    private fun decodeAlternative(obj: JsonObject): News4000Alternative =
        News4000Alternative(id = obj.string("id"), view = decodeView(obj.obj("view")))

    // The data field is kept as the raw JsonObject without being read further; it only has to be
    // an object. slotIndex must be a whole number such as 3, because 3.0 is not accepted.
    private fun decodeBannerAd(obj: JsonObject): News4000BannerAd =
        News4000BannerAd(
            provider = obj.string("provider"),
            data = obj.obj("data"),
            staticHeight = obj.optDouble("staticHeight"),
            slotIndex = obj.int("slotIndex"),
        )

    // The slot must be exactly "top" or "bottom". Because sticky is not guarded, any other slot
    // fails the whole view.
    private fun decodeSticky(obj: JsonObject): News4000Sticky =
        News4000Sticky(
            slot = when (val slot = obj.string("slot")) {
                "top" -> News4000Sticky.Slot.TOP
                "bottom" -> News4000Sticky.Slot.BOTTOM
                else -> throw News4000DecodingException("Unknown sticky slot: $slot")
            },
            reserveSpace = obj.optBoolean("reserveSpace") ?: false,
        )

    /** Decodes each element of an optional array, logging and dropping the elements that fail. */
    private fun <T> JsonArray?.decodeEach(what: String, decode: (JsonElement) -> T?): List<T> =
        (this ?: emptyList<JsonElement>()).mapNotNull { element ->
            try {
                decode(element)
            } catch (e: Exception) {
                // This catches any Exception, not only decoding errors, and logs its message with
                // the label, for example "dropping a malformed subview: Missing frame". Returning
                // null lets mapNotNull skip the element and keep the others in their original
                // order.
                log("N4K: dropping a malformed $what: ${e.message}"); null
            }
        }

    // The kind is required, and a remote source needs a non-empty url. An asset source reads
    // asset.name leniently: a missing asset object, a missing name or a non-string name gives a
    // null name instead of throwing.
    private fun decodeImageSource(obj: JsonObject): News4000ImageSource =
        when (val kind = obj.string("kind")) {
            "remote" -> News4000ImageSource.Remote(
                url = obj.nonEmptyString("url"),
                placeholder = try {
                    // A broken placeholder logs and becomes null, and the remote image itself is
                    // kept.
                    obj.optObj("placeholder")?.let(::decodePlaceholder)
                } catch (e: Exception) {
                    log("N4K: dropping a malformed image placeholder: ${e.message}"); null
                },
            )
            "asset" -> News4000ImageSource.Asset(
                name = (obj["asset"] as? JsonObject)?.get("name")?.let { (it as? JsonPrimitive)?.takeIf { p -> p.isString }?.content },
            )
            else -> throw News4000DecodingException("Unknown image source kind: $kind")
        }

    private fun decodePlaceholder(obj: JsonObject): News4000ImagePlaceholder =
        News4000ImagePlaceholder(
            blurHash = obj.string("blurHash"),
            size = obj.optObj("size")?.let(::decodeSize),
            center = obj.optObj("center")?.let(::decodePoint),
        )

    private fun decodeTextStyle(obj: JsonObject): News4000TextStyle {
        // The font is read before the other fields, so a style that lacks both font and size
        // reports "Missing font".
        val font = obj.obj("font")
        // underline is true only for the string "single". Any other string or an absent key gives
        // false, while a non-string value throws.
        return News4000TextStyle(
            size = obj.double("size"),
            color = decodeColor(obj.obj("color")),
            font = decodeFont(font),
            lineHeightMultiplier = obj.optDouble("lineHeightMultiplier"),
            lineLimit = obj.optInt("lineLimit"),
            lineSpacing = obj.optDouble("lineSpacing"),
            alignment = obj.optString("alignment")?.let(::decodeAlignment),
            underline = obj.optString("underline") == "single",
            letterSpacing = obj.optDouble("letterSpacing"),
            lineHeight = obj.optDouble("lineHeight"),
        )
    }

    // The weight must be a whole JSON number: 400 passes, but 400.0 throws because intOrNull
    // parses the literal text.
    private fun decodeFont(obj: JsonObject): News4000Font =
        News4000Font(file = obj.string("file"), style = obj.string("style"), weight = obj.int("weight"))

    private fun decodeColor(obj: JsonObject): News4000Color {
        // containsKey finds a key even when its value is null. So {"dark": null} takes the
        // DarkLight branch with both variants null, rather than being read as a flat color.
        val hasBranches = obj.containsKey("dark") || obj.containsKey("light")
        return if (!hasBranches) {
            // A single flat RGBA color.
            News4000Color.Single(rgba = decodeRgba(obj))
        } else {
            // Separate dark and light variants, either of which may be absent.
            News4000Color.DarkLight(
                dark = obj.optObj("dark")?.let(::decodeRgba),
                light = obj.optObj("light")?.let(::decodeRgba),
            )
        }
    }

    // The red, green and blue channels are required numbers, and no range is checked here. Alpha
    // defaults to 1.0 when it is absent.
    private fun decodeRgba(obj: JsonObject): News4000Rgba =
        News4000Rgba(
            red = obj.double("red"),
            green = obj.double("green"),
            blue = obj.double("blue"),
            alpha = obj.optDouble("alpha") ?: 1.0,
        )

    // The frame expects nested origin {x, y} and size {width, height} objects, not flat fields.
    private fun decodeRect(obj: JsonObject): News4000Rect {
        val origin = obj.obj("origin")
        val size = obj.obj("size")
        return News4000Rect(
            x = origin.double("x"),
            y = origin.double("y"),
            width = size.double("width"),
            height = size.double("height"),
        )
    }

    private fun decodeSize(obj: JsonObject): News4000Size =
        News4000Size(width = obj.double("width"), height = obj.double("height"))

    private fun decodePoint(obj: JsonObject): News4000Point =
        News4000Point(x = obj.double("x"), y = obj.double("y"))

    private fun decodeInsets(obj: JsonObject): News4000Insets =
        News4000Insets(
            top = obj.double("top"),
            bottom = obj.double("bottom"),
            left = obj.double("left"),
            right = obj.double("right"),
        )

    private fun decodeCapInsets(obj: JsonObject): News4000Insets {
        val insets = decodeInsets(obj)
        // A single negative side rejects the whole set. With top 2 and left -1, the minimum is -1,
        // so it throws; zero is allowed.
        if (minOf(insets.top, insets.bottom, insets.left, insets.right) < 0) {
            throw News4000DecodingException("Negative cap insets: $insets")
        }
        return insets
    }

    private fun decodeMeasurement(obj: JsonObject): News4000Measurement {
        // Only the lowercase units pt, px and sp are accepted.
        val unit = when (val kind = obj.string("kind")) {
            "pt" -> News4000Measurement.MeasurementUnit.PT
            "px" -> News4000Measurement.MeasurementUnit.PX
            "sp" -> News4000Measurement.MeasurementUnit.SP
            else -> throw News4000DecodingException("Unknown measurement kind: $kind")
        }
        // The number is read from the key "val", not "value".
        return News4000Measurement(unit = unit, value = obj.double("val"))
    }

    private fun decodeShadow(obj: JsonObject): News4000Shadow =
        News4000Shadow(
            color = decodeColor(obj.obj("color")),
            radius = obj.double("radius"),
            offsetX = obj.double("offsetX"),
            offsetY = obj.double("offsetY"),
        )

    private fun decodeGradient(obj: JsonObject): News4000Gradient {
        // An absent kind means linear. Any other explicit kind, such as "radial", throws.
        val kind = obj.optString("kind") ?: "linear"
        if (kind != "linear") throw News4000DecodingException("Unknown gradient kind: $kind")
        // Without start or end, the gradient runs from (0.5, 0.0) to (0.5, 1.0). Either one may be
        // given alone, and the other keeps its default.
        val start = obj.optObj("start")?.let(::decodePoint) ?: News4000Point(x = 0.5, y = 0.0)
        val end = obj.optObj("end")?.let(::decodePoint) ?: News4000Point(x = 0.5, y = 1.0)
        // Stops keep their input order and are not sorted or range-checked. They use plain map, so
        // one bad stop fails the gradient and the view.
        val stops = (obj.optArray("stops") ?: emptyList()).map { element ->
            val stop = element.asObject("gradient stop")
            News4000Gradient.Stop(
                color = decodeColor(stop.obj("color")),
                position = stop.double("position"),
            )
        }
        return News4000Gradient(
            start = start,
            end = end,
            stops = stops,
        )
    }

    // Matching is case-sensitive, so "Center" throws.
    private fun decodeAlignment(string: String): News4000Alignment =
        when (string) {
            "center" -> News4000Alignment.CENTER
            "leading" -> News4000Alignment.LEADING
            "trailing" -> News4000Alignment.TRAILING
            else -> throw News4000DecodingException("Unknown alignment: $string")
        }

    /** `"fit"` fits, `"fill"` or an absent mode fills; any other value is rejected. */
    private fun decodeImageMode(string: String?): News4000ImageMode =
        when (string) {
            "fit" -> News4000ImageMode.FIT
            null, "fill" -> News4000ImageMode.FILL
            else -> throw News4000DecodingException("Unknown image mode: $string")
        }

    // Field access. A required field that is missing, null or of another type throws
    // News4000DecodingException; an optional one that is missing or null gives null, and one of
    // another type throws.
    private fun JsonElement.asObject(what: String): JsonObject =
        this as? JsonObject ?: throw News4000DecodingException("Expected an object for $what")

    // An explicit JSON null is treated like an absent key. Every optional accessor starts here,
    // which is why a null value never reaches a type check.
    private fun JsonObject.present(key: String): JsonElement? = get(key)?.takeUnless { it is JsonNull }

    private fun JsonObject.optPrimitive(key: String): JsonPrimitive? =
        present(key)?.let { it as? JsonPrimitive ?: throw News4000DecodingException("Expected a value for $key") }

    private fun JsonObject.optString(key: String): String? =
        optPrimitive(key)?.let { if (it.isString) it.content else throw News4000DecodingException("Expected a string for $key") }

    // Quoted numbers are refused. For "size": "14", the string check yields null, present still
    // finds the key, and the elvis branch throws "Expected a number".
    private fun JsonObject.optDouble(key: String): Double? =
        optPrimitive(key)?.let { if (it.isString) null else it.doubleOrNull }
            ?: present(key)?.let { throw News4000DecodingException("Expected a number for $key") }

    // intOrNull parses the literal text, so 2 decodes while 2.0 or 2.5 throws as not an integer.
    private fun JsonObject.optInt(key: String): Int? =
        optPrimitive(key)?.let { if (it.isString) null else it.intOrNull }
            ?: present(key)?.let { throw News4000DecodingException("Expected an integer for $key") }

    // Only a bare true or false is accepted; a quoted "true" or the number 1 throws.
    private fun JsonObject.optBoolean(key: String): Boolean? =
        optPrimitive(key)?.let { if (it.isString) null else it.booleanOrNull }
            ?: present(key)?.let { throw News4000DecodingException("Expected a boolean for $key") }

    // A value that is present but not an object throws, and the message names the key.
    private fun JsonObject.optObj(key: String): JsonObject? = present(key)?.asObject(key)

    private fun JsonObject.optArray(key: String): JsonArray? =
        present(key)?.let { it as? JsonArray ?: throw News4000DecodingException("Expected an array for $key") }

    private fun JsonObject.string(key: String): String = optString(key) ?: throw missing(key)

    // Only the empty string is refused; whitespace such as " " passes.
    private fun JsonObject.nonEmptyString(key: String): String =
        string(key).ifEmpty { throw News4000DecodingException("Empty string for $key") }

    private fun JsonObject.double(key: String): Double = optDouble(key) ?: throw missing(key)

    private fun JsonObject.int(key: String): Int = optInt(key) ?: throw missing(key)

    private fun JsonObject.obj(key: String): JsonObject = optObj(key) ?: throw missing(key)

    // This builds the exception without throwing it; each caller throws the result.
    private fun missing(key: String) = News4000DecodingException("Missing $key")
}
