package fi.selbenix.editions.reader.reflow;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Reader for the .mdf page-atlas format: a fixed-length header starting with
 * the magic bytes, a little-endian tile count, then per tile its seat
 * coordinates (two u16) and its byte length (u32), followed by the bytes of
 * every tile back to back. Only the requested tile's bytes are kept.
 */
public final class EditionsReflowMDF
{
    public static final int $stable = 0;
    /**
     * The tile count is read after all 39 header bytes, not right after the magic; the magic is
     * only the first four of them.
     */
    private static final int HEADER_LENGTH = 39;
    public static final EditionsReflowMDF INSTANCE = new EditionsReflowMDF();
    private static final byte[] MAGIC = {77, 82, 73, 83};

    private EditionsReflowMDF()
    {
        super();
    }

    private final void skipFully(InputStream stream, long byteCount) throws IOException
    {
        // Ends with EOFException if the stream runs out before byteCount bytes are passed.
        long remaining = byteCount;
        while (remaining > 0L) {
            final long skipped = stream.skip(remaining);
            if (skipped > 0L) {
                remaining -= skipped;
            } else {
                // skip() may skip nothing without being at the end; a one-byte
                // read tells the two apart.
                if (stream.read() < 0) throw new EOFException();
                remaining -= 1L;
            }
        }
    }

    private final byte[] readBytes(InputStream stream, long byteCount) throws IOException
    {
        // A tile is returned as one byte array, so lengths above Integer.MAX_VALUE are refused.
        if (byteCount < 0L || byteCount > Integer.MAX_VALUE) {
            throw new IOException("tile length out of range: " + byteCount);
        }
        // Grow with the bytes actually read rather than the declared length.
        final ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.min(byteCount, 8192L));
        final byte[] buffer = new byte[8192];
        long remaining = byteCount;
        while (remaining > 0L) {
            final int read = stream.read(buffer, 0, (int) Math.min(buffer.length, remaining));
            if (read < 0) throw new EOFException();
            out.write(buffer, 0, read);
            remaining -= read;
        }
        return out.toByteArray();
    }

    private static final boolean seatMatches(int[] seats, int index, int x, int y)
    {
        final int base = index << 1;
        return (seats[base] == x) && (seats[base + 1] == y);
    }

    /**
     * Little-endian: bytes 0x34 then 0x12 give 0x1234.
     */
    private final int readU16(DataInputStream stream) throws IOException
    {
        final int low = stream.readUnsignedByte();
        final int high = stream.readUnsignedByte();
        return low | (high << 8);
    }

    /**
     * Low half first: 0x5678 then 0x1234 give 0x12345678. Built in a long so values at or above
     * 2^31 stay positive.
     */
    private final long readU32(DataInputStream stream) throws IOException
    {
        final long low = (long) readU16(stream);
        final long high = (long) readU16(stream);
        return low | (high << 16);
    }

    public final byte[] tileData(InputStream stream, int index, int x, int y)
    {
        try {
            final DataInputStream data = new DataInputStream(stream);
            final byte[] header = new byte[HEADER_LENGTH];
            data.readFully(header);

            final byte[] magic = MAGIC;
            if (!Arrays.equals(Arrays.copyOf(header, magic.length), magic)) {
                return null;
            }

            final int count = readU16(data);

            // Two ints per tile, x then y; a u16 count keeps this at most 131070 entries.
            final int[] seats = new int[count << 1];
            final long[] lengths = new long[count];
            for (int tile = 0; tile < count; tile++) {
                final int base = tile << 1;
                seats[base] = readU16(data);
                seats[base + 1] = readU16(data);
                lengths[tile] = readU32(data);
            }

            // Use the given index when its seat matches; otherwise take the
            // first tile whose seat is the requested one.
            final Integer slot;
            // The index is only a hint: it is used when it is in range and its seat matches.
            if ((index >= 0) && (index < count) && seatMatches(seats, index, x, y)) {
                slot = index;
            } else {
                Integer found = null;
                for (int candidate = 0; candidate < count; candidate++) {
                    if (seatMatches(seats, candidate, x, y)) {
                        found = candidate;
                        break;
                    }
                }
                slot = found;
            }

            if (slot == null) {
                return null;
            }

            // Skip the bytes of every tile before the requested one.
            long offset = 0L;
            // Sum of the lengths of earlier tiles; at most 65535 u32 values, which a long holds.
            for (int tile = 0; tile < slot; tile++) {
                offset += lengths[tile];
            }
            skipFully(data, offset);

            return readBytes(data, lengths[slot.intValue()]);
        } catch (Throwable t) {
            return null;
        }
    }
}
