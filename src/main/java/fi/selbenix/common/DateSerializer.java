/*
 * Kotlinx serialization of java.util.Date as a plain string. Formats are fetched once per
 * serializer instance from the shared date-format configuration. Output always uses the first
 * format in that list. Input is handed to the date parser with the whole list, and a null result
 * is raised as a parse failure.
 */
package fi.selbenix.common;

import fi.selbenix.common.appconfig.DateFormats;
import fi.selbenix.common.appconfig.DateParserKt;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

// Serializes dates with the first configured format; deserializing tries all configured formats.
public final class DateSerializer implements KSerializer<Date>
{
    /**
     * List order matters: index 0 decides the written form, so reordering the configuration
     * changes serialized output.
     */
    private final List<DateFormat> formats = DateFormats.INSTANCE.formats();

    private final SerialDescriptor descriptor = SerialDescriptorsKt.PrimitiveSerialDescriptor("Date",
            PrimitiveKind.STRING.INSTANCE);

    @Override
    public SerialDescriptor getDescriptor()
    {
        return descriptor;
    }

    @Override
    public Date deserialize(Decoder decoder)
    {
        String dateString = decoder.decodeString();
        // A null result means the string matched none of the formats.
        Date date = DateParserKt.parseDate(formats, dateString);
        if (date != null)
        {
            return date;
        }
        // sneakyThrow never returns; the throw here only tells the compiler the method ends, and
        // the checked Exception escapes deserialize undeclared.
        throw sneakyThrow(new Exception("Could not parse date string: " + dateString));
    }

    @Override
    public void serialize(Encoder encoder, Date value)
    {
        // CollectionsKt.first throws NoSuchElementException if the format list is empty.
        String dateString = CollectionsKt.first(formats).format(value);
        encoder.encodeString(dateString);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // Generic casts are erased, so nothing checks the cast at run time, and the call site
        // infers T as RuntimeException, which frees it from declaring the checked type.
        throw (T) thrown;
    }
}
