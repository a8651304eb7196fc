/*
 * Holds a titled list of editorial product strings, read by Gson from snake_case keys, with
 * editorial_products mapped to products.
 */
package fi.selbenix.maggio.library.ui.config

import com.google.gson.annotations.SerializedName
import fi.selbenix.common.appconfig.ColorGroup
import java.io.Serializable

/**
 * Java serialization of this class also needs every ColorGroup and list it holds to be
 * serializable at runtime.
 */
data class SpringboardEditorialProductsConfig(
    @SerializedName("title") val title: String,
    @SerializedName("title_color") val titleColor: ColorGroup,
    @SerializedName("editorial_products") val products: List<String>,
) : Serializable
