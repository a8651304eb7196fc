/*
 * Holds the settings a news list is drawn with: a layout type kept as text, a background colour,
 * two on/off flags and a separate NewsListCellStyleConfiguration for each kind of list cell. The
 * class implements Parcelable so the whole set can be passed between Android components.
 * writeToParcel flattens the fields in a fixed order, and the secondary constructor, reached
 * through CREATOR.createFromParcel, reads them back in that same order. The layout text becomes a
 * NewsListColumnsLayoutStyle only when listLayoutColumnsStyle is read.
 */
package fi.selbenix.maggio.library.news.configuration

import android.os.Parcel
import android.os.Parcelable
import fi.selbenix.maggio.library.news.styles.NewsListColumnsLayoutStyle

/**
 * Being a data class, equals, hashCode, copy and toString cover every constructor parameter,
 * including the private listLayoutType, so two configurations that differ only in layout text are
 * not equal.
 */
data class NewsListDisplayConfiguration(
    private val listLayoutType: String,
    val listBackgroundColor: Int,
    val showSectionTitles: Boolean,
    val compactCellStyle: NewsListCellStyleConfiguration,
    val regularCellStyle: NewsListCellStyleConfiguration,
    val bigSuperwideImageCellStyle: NewsListCellStyleConfiguration,
    val bigSuperwideNoImageCellStyle: NewsListCellStyleConfiguration,
    val bigRegularImageCellStyle: NewsListCellStyleConfiguration,
    val bigRegularNoImageCellStyle: NewsListCellStyleConfiguration,
    val bigCompactImageCellStyle: NewsListCellStyleConfiguration,
    val bigCompactNoImageCellStyle: NewsListCellStyleConfiguration,
    val smallCompactCellStyle: NewsListCellStyleConfiguration,
    val smallCompactNoImageCellStyle: NewsListCellStyleConfiguration,
    val smallRegularCellStyle: NewsListCellStyleConfiguration,
    val smallSuperwideCellStyle: NewsListCellStyleConfiguration,
    val featuredCompactCellStyle: NewsListCellStyleConfiguration,
    val featuredRegularCellStyle: NewsListCellStyleConfiguration,
    val featuredSuperwideCellStyle: NewsListCellStyleConfiguration,
    val smallGroupItemCompactCellStyle: NewsListCellStyleConfiguration,
    val smallGroupItemRegularCellStyle: NewsListCellStyleConfiguration,
    val smallGroupItemSuperwideCellStyle: NewsListCellStyleConfiguration,
    val fullWidthTextItemCompactCellStyle: NewsListCellStyleConfiguration,
    val fullWidthTextItemRegularCellStyle: NewsListCellStyleConfiguration,
    val fullWidthTextItemSuperwideCellStyle: NewsListCellStyleConfiguration,
    val smallLeftRightItemCompactStyle: NewsListCellStyleConfiguration,
    val smallLeftRightItemRegularStyle: NewsListCellStyleConfiguration,
    val smallLeftRightItemSuperwideStyle: NewsListCellStyleConfiguration,
    val displayFullWidthImagesInSmallItemsSingleColumn: Boolean,
) : Parcelable {

    // Parcel reads are positional, so each read here must sit at the same index as its write in
    // writeToParcel; swapping two style lines on one side alone would hand each field the other's
    // style. A null string or nested style hits !! and throws NullPointerException. Booleans come
    // back from a single byte, where any nonzero value means true. The style class's own class
    // loader is passed so the nested objects can be rebuilt.
    constructor(parcel: Parcel) : this(
        listLayoutType = parcel.readString()!!,
        listBackgroundColor = parcel.readInt(),
        showSectionTitles = parcel.readByte().toInt() != 0,
        compactCellStyle = parcel.readParcelable(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        regularCellStyle = parcel.readParcelable(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        bigSuperwideImageCellStyle = parcel.readParcelable(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        bigSuperwideNoImageCellStyle = parcel.readParcelable(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        bigRegularImageCellStyle = parcel.readParcelable(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        bigRegularNoImageCellStyle = parcel.readParcelable(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        bigCompactImageCellStyle = parcel.readParcelable(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        bigCompactNoImageCellStyle = parcel.readParcelable(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        smallCompactCellStyle = parcel.readParcelable(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        smallCompactNoImageCellStyle = parcel.readParcelable(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        smallRegularCellStyle = parcel.readParcelable(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        smallSuperwideCellStyle = parcel.readParcelable(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        featuredCompactCellStyle = parcel.readParcelable(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        featuredRegularCellStyle = parcel.readParcelable(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        featuredSuperwideCellStyle = parcel.readParcelable(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        smallGroupItemCompactCellStyle = parcel.readParcelable(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        smallGroupItemRegularCellStyle = parcel.readParcelable(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        smallGroupItemSuperwideCellStyle = parcel.readParcelable(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        fullWidthTextItemCompactCellStyle = parcel.readParcelable(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        fullWidthTextItemRegularCellStyle = parcel.readParcelable(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        fullWidthTextItemSuperwideCellStyle = parcel.readParcelable(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        smallLeftRightItemCompactStyle = parcel.readParcelable(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        smallLeftRightItemRegularStyle = parcel.readParcelable(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        smallLeftRightItemSuperwideStyle = parcel.readParcelable(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        displayFullWidthImagesInSmallItemsSingleColumn = parcel.readByte().toInt() != 0,
    )

    // Recomputed on every read by upper-casing the stored text and looking up the enum constant of
    // that exact name, so the stored text must match a constant apart from letter case. For
    // example, "twoColumns" would look up "TWOCOLUMNS". Text with no matching constant makes
    // valueOf throw IllegalArgumentException. Kotlin's uppercase() does not depend on the device
    // locale, so the lookup gives the same result everywhere.
    val listLayoutColumnsStyle: NewsListColumnsLayoutStyle
        get() = NewsListColumnsLayoutStyle.valueOf(listLayoutType.uppercase())

    // Writes the fields in the exact order the parcel constructor reads them. A new field must be
    // added to both places at the same position, or every later field is read from the wrong slot.
    // The flags are passed on unchanged to each nested style.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(listLayoutType)
        parcel.writeInt(listBackgroundColor)
        // A Boolean is stored as a single byte, 1 or 0, and decoded in the constructor by testing
        // for a nonzero value.
        parcel.writeByte(if (showSectionTitles) 1 else 0)
        parcel.writeParcelable(compactCellStyle, flags)
        parcel.writeParcelable(regularCellStyle, flags)
        parcel.writeParcelable(bigSuperwideImageCellStyle, flags)
        parcel.writeParcelable(bigSuperwideNoImageCellStyle, flags)
        parcel.writeParcelable(bigRegularImageCellStyle, flags)
        parcel.writeParcelable(bigRegularNoImageCellStyle, flags)
        parcel.writeParcelable(bigCompactImageCellStyle, flags)
        parcel.writeParcelable(bigCompactNoImageCellStyle, flags)
        parcel.writeParcelable(smallCompactCellStyle, flags)
        parcel.writeParcelable(smallCompactNoImageCellStyle, flags)
        parcel.writeParcelable(smallRegularCellStyle, flags)
        parcel.writeParcelable(smallSuperwideCellStyle, flags)
        parcel.writeParcelable(featuredCompactCellStyle, flags)
        parcel.writeParcelable(featuredRegularCellStyle, flags)
        parcel.writeParcelable(featuredSuperwideCellStyle, flags)
        parcel.writeParcelable(smallGroupItemCompactCellStyle, flags)
        parcel.writeParcelable(smallGroupItemRegularCellStyle, flags)
        parcel.writeParcelable(smallGroupItemSuperwideCellStyle, flags)
        parcel.writeParcelable(fullWidthTextItemCompactCellStyle, flags)
        parcel.writeParcelable(fullWidthTextItemRegularCellStyle, flags)
        parcel.writeParcelable(fullWidthTextItemSuperwideCellStyle, flags)
        parcel.writeParcelable(smallLeftRightItemCompactStyle, flags)
        parcel.writeParcelable(smallLeftRightItemRegularStyle, flags)
        parcel.writeParcelable(smallLeftRightItemSuperwideStyle, flags)
        // The last field written, so it must also stay the last one read in the constructor.
        parcel.writeByte(if (displayFullWidthImagesInSmallItemsSingleColumn) 1 else 0)
    }

    // Returns 0, meaning none of the written contents need special handling such as file
    // descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Naming the companion object CREATOR gives the class the static CREATOR field that Android
    // looks up when it rebuilds a Parcelable.
    companion object CREATOR : Parcelable.Creator<NewsListDisplayConfiguration> {
        override fun createFromParcel(parcel: Parcel): NewsListDisplayConfiguration {
            return NewsListDisplayConfiguration(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null; the framework fills it
         * later.
         */
        override fun newArray(size: Int): Array<NewsListDisplayConfiguration?> {
            return arrayOfNulls(size)
        }
    }
}
