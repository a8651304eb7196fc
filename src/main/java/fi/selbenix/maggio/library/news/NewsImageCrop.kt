package fi.selbenix.maggio.library.news

import com.google.gson.annotations.SerializedName

/**
 * The shape the list image is cut to (feed value "image_crop").
 */
enum class NewsImageCrop {
    @SerializedName("circle") CIRCLE,
}
