package fi.selbenix.editions.reader.reflow;

import fi.selbenix.common.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonNull;
import kotlinx.serialization.json.JsonObject;

public final class EditionsReflowPlanKt
{
    public static final Integer access$integer(JsonElement element)
    {
        return integer(element);
    }

    static final Integer integer(JsonElement element)
    {
        Number number = ReflowJsonKt.jsonNumber(element);
        if (number != null) {
            return integer(number.doubleValue());
        }
        return null;
    }

    public static final Integer access$integer(double value)
    {
        return integer(value);
    }

    /**
     * Returns the element as an object, or null when it is missing, null or not an object.
     */
    static final JsonObject dictionary(JsonElement element, String name)
    {
        // A JsonNull element gives null without logging; only other non-JsonObject elements are logged.
        if (element != null && !(element instanceof JsonNull)) {
            if (!(element instanceof JsonObject)) {
                Log.error("reflow: " + name + " must be an object");
                return null;
            }
            return (JsonObject) element;
        }
        return null;
    }

    /**
     * Returns the value as an Int when it is a whole number within the Int range, otherwise null.
     */
    static final Integer integer(double value)
    {
        // NaN fails both range tests and infinities fail one, so both give null. Examples: 3.0
        // gives 3; 3.5 and 2147483648.0 give null.
        if (value != Math.floor(value) || !(value >= -2.147483648E9) || !(value <= 2.147483647E9)) {
            return null;
        }
        return (int) value;
    }

    /**
     * Returns the numbers of an array with exactly {@code count} numeric items, otherwise null.
     */
    static final List<Double> numbers(JsonElement element, int count)
    {
        if (!(element instanceof JsonArray)) {
            return null;
        }
        JsonArray array = (JsonArray) element;
        if (array.size() != count) {
            return null;
        }
        ArrayList<Double> values = new ArrayList<>();
        Iterator iterator = array.iterator();
        while (iterator.hasNext()) {
            Double value = ReflowJsonKt.jsonNumber((JsonElement) iterator.next());
            if (value != null) {
                values.add(value);
            }
        }
        // Non-numeric items are dropped, so [1, "x"] with count 2 ends with one value and returns
        // null.
        if (values.size() == count) {
            return values;
        }
        return null;
    }

    /**
     * Only spaces and tabs are trimmed. " #1A2b3C\t" gives 0x1A2B3C; anything else logs and gives
     * 0, the same result as "#000000".
     */
    public static final int reflowInkRGB(String color)
    {
        // Trim spaces and tabs from both ends.
        int start = 0;
        int end = color.length();
        while (start < end && (color.charAt(start) == ' ' || color.charAt(start) == '\t')) {
            start++;
        }
        while (end > start && (color.charAt(end - 1) == ' ' || color.charAt(end - 1) == '\t')) {
            end--;
        }
        String trimmed = color.substring(start, end);
        // Math.min keeps substring from throwing on an empty string.
        String digits = trimmed.substring(Math.min(1, trimmed.length()));
        if (trimmed.startsWith("#") && trimmed.length() == 7) {
            for (int index = 0; index < digits.length(); index++) {
                char digit = digits.charAt(index);
                // ':' follows '9' and 'g' follows 'f', so these tests accept 0-9 and a-f in either
                // case.
                if ('0' > digit || digit >= ':') {
                    char lowerCase = Character.toLowerCase(digit);
                    if ('a' > lowerCase || lowerCase >= 'g') {
                        Log.error("reflow: expected a six-digit RGB color");
                        return 0;
                    }
                }
            }
            return Integer.parseInt(digits, 16);
        }
        Log.error("reflow: expected a six-digit RGB color");
        return 0;
    }
}
