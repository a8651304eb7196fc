/*
 * Holds an ordered list of placement items and moves it through an Android Parcel. Each item is
 * either content, which carries the slot names that come after it, or a dynamic ad, which wraps a
 * flight. The model writes a count and then each item. Each item writes its UUID and its kind, and
 * each kind writes its own fields. Every CREATOR must read in exactly the order its writeToParcel
 * wrote.
 */
package fi.selbenix.editions.reader.editions.ads

import android.os.Parcel
import android.os.Parcelable
import fi.selbenix.editions.reader.editions.ads.EditionsAdPlacementModel.Item
import java.util.UUID

data class EditionsAdPlacementModel(val items: List<Item>) : Parcelable {
    data class Item(
        val id: UUID,
        val kind: Kind,
    ) : Parcelable {

        /**
         * Dynamic ads give no slot names, so callers always get a list: possibly empty, never
         * null.
         */
        val slotNamesAfter: List<String>
            get() =
                when (val k = kind) {
                    is Kind.Content -> k.slotNamesAfter
                    is Kind.DynamicAd -> emptyList()
                }

        val isContent: Boolean
            get() = kind is Kind.Content

        val isDynamicAd: Boolean
            get() = kind is Kind.DynamicAd

        override fun describeContents(): Int = 0

        override fun writeToParcel(
            dest: Parcel,
            flags: Int,
        ) {
            dest.writeSerializable(id)
            // writeParcelable writes the concrete Kind class name before its fields, so reading
            // can pick the Content or DynamicAd CREATOR.
            dest.writeParcelable(kind, flags)
        }

        companion object {
            /**
             * The readParcelable overload that takes only a class loader is deprecated on newer
             * API levels.
             */
            @Suppress("DEPRECATION")
            @JvmField
            val CREATOR =
                object : Parcelable.Creator<Item> {
                    // Reads the UUID first, matching writeToParcel; the `!!` makes a missing kind
                    // throw here.
                    override fun createFromParcel(parcel: Parcel): Item =
                        Item(
                            id = parcel.readSerializable() as UUID,
                            kind = parcel.readParcelable<Kind>(Item::class.java.classLoader)!!,
                        )

                    override fun newArray(size: Int): Array<Item?> = arrayOfNulls(size)
                }
        }
    }

    sealed interface Kind : Parcelable {
        data class Content(
            val slotNamesAfter: List<String>,
        ) : Kind {
            override fun describeContents(): Int = 0

            override fun writeToParcel(
                dest: Parcel,
                flags: Int,
            ) {
                // Pairs with createStringArrayList below; changing one side without the other
                // breaks reading.
                dest.writeStringList(slotNamesAfter)
            }

            companion object {
                @JvmField
                val CREATOR =
                    object : Parcelable.Creator<Content> {
                        override fun createFromParcel(parcel: Parcel): Content =
                            Content(
                                slotNamesAfter = parcel.createStringArrayList()!!,
                            )

                        override fun newArray(size: Int): Array<Content?> = arrayOfNulls(size)
                    }
            }
        }

        data class DynamicAd(
            val flight: EditionsDynamicAdFlight,
        ) : Kind {
            override fun describeContents(): Int = 0

            override fun writeToParcel(
                dest: Parcel,
                flags: Int,
            ) {
                // Writes the flight's fields inline with no class name, so createFromParcel must
                // call EditionsDynamicAdFlight.CREATOR directly.
                flight.writeToParcel(dest, flags)
            }

            companion object {
                @JvmField
                val CREATOR =
                    object : Parcelable.Creator<DynamicAd> {
                        override fun createFromParcel(parcel: Parcel): DynamicAd =
                            DynamicAd(
                                flight = EditionsDynamicAdFlight.CREATOR.createFromParcel(parcel),
                            )

                        override fun newArray(size: Int): Array<DynamicAd?> = arrayOfNulls(size)
                    }
            }
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(
        dest: Parcel,
        flags: Int,
    ) {
        // The count lets createFromParcel know how many items follow. Two items give the int 2,
        // then the first item's fields, then the second's.
        dest.writeInt(items.size)
        for (item in items) {
            // Items are written inline with no class name, so reading uses Item.CREATOR directly.
            item.writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR =
            object : Parcelable.Creator<EditionsAdPlacementModel> {
                override fun createFromParcel(parcel: Parcel): EditionsAdPlacementModel {
                    val size = parcel.readInt()
                    // Presized to the count read above; a corrupt or negative count fails here.
                    val items: MutableList<Item> = ArrayList(size)
                    repeat(size) {
                        items += Item.CREATOR.createFromParcel(parcel)
                    }
                    return EditionsAdPlacementModel(items = items)
                }

                override fun newArray(size: Int): Array<EditionsAdPlacementModel?> = arrayOfNulls(size)
            }
    }
}
