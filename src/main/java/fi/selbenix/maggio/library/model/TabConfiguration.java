package fi.selbenix.maggio.library.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import fi.selbenix.maggio.library.books.BooksTab;
import fi.selbenix.maggio.library.books.BooksTabConfig;
import fi.selbenix.maggio.library.news.configuration.NewsFeedClientConfiguration;
import fi.selbenix.maggio.library.news.configuration.NewsFeedClientConfigurationDeserializer;
import fi.selbenix.maggio.library.util.RawJsonAdapter;

/**
 * One entry of the appconfig's "tabs_configuration" array. What the tab shows follows from which
 * of its configurations is present: main product tags, a news feed, URL content, books, product
 * tags or a springboard. urlContent has no JSON name of its own: UserProfile reads it from the
 * tab's url_content keys.
 */
public class TabConfiguration {
    @SerializedName("identifier")
    public String identifier;

    @SerializedName("name")
    public String name;

    @SerializedName("type")
    public String type;

    @SerializedName("product_tag")
    public String productTag;

    @SerializedName("product_tags")
    public String[] productTags;

    @SerializedName("main_product_tags")
    public String[] mainProductTags;

    @SerializedName("secondary_product_tags")
    public String[] secondaryProductTags;

    @SerializedName("publish_date_additional_secondary_product_tags")
    public String[] publishDateAdditionalSecondaryProductTags;

    @SerializedName("publish_date_timezone")
    public String publishDateTimezone;

    /** Where the tab list pins the tab: 1 left, 2 right, anything else the center (0 when absent). */
    @SerializedName("pinning")
    public int pinning;

    @SerializedName("springboard")
    public SpringboardConfig springboardConfig;

    @JsonAdapter(NewsFeedClientConfigurationDeserializer.class)
    @SerializedName("news_feed")
    public NewsFeedClientConfiguration newsFeedConfig;

    @SerializedName("books_tab")
    public BooksTab booksTab;

    @SerializedName("books_config")
    public BooksTabConfig booksTabConfig;

    @JsonAdapter(RawJsonAdapter.class)
    @SerializedName("analytics_data")
    public String analyticsData;

    public transient UrlContent urlContent;

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    /**
     * The tab's title is its name.
     */
    public String getTitle() {
        return name;
    }

    public void setTitle(String title) {
        this.name = title;
    }

    public String[] getProductTags() {
        return productTags;
    }

    public SpringboardConfig getSpringboardConfig() {
        return springboardConfig;
    }

    public boolean isNewsTab() {
        return newsFeedConfig != null;
    }

    /**
     * A tab of type "books" shows the whole books library, with the tabs of booksTabConfig.
     */
    public boolean isFullBooksTab() {
        return "books".equals(type);
    }
}
