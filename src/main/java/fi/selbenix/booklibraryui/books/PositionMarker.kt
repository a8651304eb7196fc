/*
 * Addresses a point in a book by chapter, paragraph, span and character indexes plus a progress
 * value. It orders positions by those indexes and can be written to a Parcel.
 */
package fi.selbenix.booklibraryui.books

import android.os.Parcel
import android.os.Parcelable

public data class PositionMarker(
    public val chapterIndex: Long,
    public val paragraphIndex: Long,
    public val spanIndex: Long,
    public val characterIndex: Long,
    public val progress: Double
) : Comparable<PositionMarker>, Parcelable {

    /**
     * Java callers get overloads from this constructor; an omitted characterIndex becomes -1 and
     * progress is 0.0.
     */
    @JvmOverloads
    public constructor(
        chapterIndex: Long,
        paragraphIndex: Long,
        spanIndex: Long,
        characterIndex: Long = -1L
    ) : this(chapterIndex, paragraphIndex, spanIndex, characterIndex, 0.0)

    /**
     * Marks a whole paragraph, with span and character both set to -1.
     */
    private constructor(chapterIndex: Long, paragraphIndex: Long) : this(chapterIndex, paragraphIndex, -1L, -1L)

    /**
     * Compares the indexes in order from chapter down to character. Progress is ignored, so two
     * markers that differ only in progress compare as 0, while the data-class equals still tells
     * them apart.
     */
    override fun compareTo(other: PositionMarker): Int {
        if (chapterIndex != other.chapterIndex) return chapterIndex.compareTo(other.chapterIndex)
        if (paragraphIndex != other.paragraphIndex) return paragraphIndex.compareTo(other.paragraphIndex)
        if (spanIndex != other.spanIndex) return spanIndex.compareTo(other.spanIndex)
        if (characterIndex != other.characterIndex) return characterIndex.compareTo(other.characterIndex)
        return 0
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the read order in CREATOR.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(chapterIndex)
        dest.writeLong(paragraphIndex)
        dest.writeLong(spanIndex)
        dest.writeLong(characterIndex)
        dest.writeDouble(progress)
    }

    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<PositionMarker> = object : Parcelable.Creator<PositionMarker> {
            override fun createFromParcel(source: Parcel): PositionMarker {
                return PositionMarker(
                    source.readLong(),
                    source.readLong(),
                    source.readLong(),
                    source.readLong(),
                    source.readDouble()
                )
            }

            override fun newArray(size: Int): Array<PositionMarker?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        public fun beginningPositionMarker(): PositionMarker {
            // Paragraph -1 sorts before every paragraph index of 0 or more in chapter 0.
            return PositionMarker(0L, -1L)
        }

        @JvmStatic
        public fun pastBookEndPositionMarker(): PositionMarker {
            // Int.MAX_VALUE in chapter and paragraph makes this compare after any marker with a
            // smaller chapter index.
            return PositionMarker(Int.MAX_VALUE.toLong(), Int.MAX_VALUE.toLong())
        }
    }
}
