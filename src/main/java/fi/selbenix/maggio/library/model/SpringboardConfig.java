package fi.selbenix.maggio.library.model;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * A tab's "springboard": the product tags whose tabs it gathers, and optional column counts per
 * device size (null lets the grid fit columns to the width).
 */
public class SpringboardConfig {
    @SerializedName("product_tags")
    private List<String> productTags;

    @SerializedName("columns_large_landscape")
    private Integer columnsLargeLandscape;

    @SerializedName("columns_large_portrait")
    private Integer columnsLargePortrait;

    @SerializedName("columns_compact_portrait")
    private Integer columnsCompactPortrait;

    public List<String> getProductTags() {
        return productTags != null ? productTags : Collections.emptyList();
    }

    public Integer getColumnsLargeLandscape() {
        return columnsLargeLandscape;
    }

    public Integer getColumnsLargePortrait() {
        return columnsLargePortrait;
    }

    public Integer getColumnsCompactPortrait() {
        return columnsCompactPortrait;
    }
}
