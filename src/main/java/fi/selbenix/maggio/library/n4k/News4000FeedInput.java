/*
 * Parses the renderer's input JSON and indexes the feed's loaded articles by original index,
 * depth-first. It then walks the input's "articles" array and any nested "children" arrays, and
 * replaces each matched article object with a copy carrying the loaded index and publisher id. A
 * position counter and a changed flag are shared by every level of the recursion. The patched
 * array goes back into the root object through News4000FeedInputKt.plus, and the result is
 * serialized afresh, but only when the flag is set.
 */
package fi.selbenix.maggio.library.n4k;

import fi.selbenix.common.Log;
import fi.selbenix.maggio.library.news.NewsFeed;
import fi.selbenix.maggio.library.news.NewsSectionFeedArticle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.text.StringsKt;
import kotlin.collections.MapsKt;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonArray;
import kotlin.jvm.internal.Ref;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonPrimitive;

/**
 * Patches the identities of the loaded feed's articles (`original_index` and
 * `publisher_id`) into the renderer's input JSON.
 */
public final class News4000FeedInput {
    public static final News4000FeedInput INSTANCE = new News4000FeedInput();

    private static final String ARTICLES = "articles";
    private static final String ORIGINAL_INDEX = "original_index";
    private static final String PUBLISHER_ID = "publisher_id";
    private static final String CHILDREN = "children";

    private News4000FeedInput() {
    }

    /**
     * Returns the input JSON with each article's `original_index` and `publisher_id` set from
     * the matching article of [feed], children included. When any loaded article has an
     * overridden index, articles are matched by their position in the input; otherwise by
     * their own `original_index`.
     *
     * Input that is not a JSON object with an "articles" array, or that needs no change, is
     * returned exactly as it was.
     */
    public final String withArticleIdentities(String json, NewsFeed feed) {
        // The getClass calls make a null json or feed fail at once with a NullPointerException.
        json.getClass();
        feed.getClass();
        JsonElement parsed;
        try {
            // Any parse failure is logged with its message, and the input string is returned
            // unchanged.
            parsed = Json.Default.parseToJsonElement(json);
        }
        catch (Exception e) {
            Log.warn("N4K: the input is not JSON: " + e.getMessage());

            return json;
        }
        // A JSON array, string, number or null at the top level is passed through as is.
        if (!(parsed instanceof JsonObject)) {
            return json;
        }

        JsonObject root = (JsonObject)parsed;

        JsonElement top = root.get(ARTICLES);

        // A missing "articles" key, or one holding anything but an array, also returns the input
        // untouched.
        if ((top instanceof JsonArray) == false) {
            return json;
        }

        JsonArray topArray = (JsonArray)top;

        // A null list counts as empty: byIndex is then empty, nothing matches, changed stays false
        // and the original string is returned.
        List<NewsSectionFeedArticle> articles = feed.getArticles();
        if (articles == null) {
            articles = CollectionsKt.emptyList();
        }

        Map<Integer, NewsSectionFeedArticle> byIndex = articlesByIndex(articles);

        // Only articles kept in byIndex are scanned, so an overridden article that lost its index
        // to an earlier duplicate does not switch matching to positions.
        boolean overridesExist = false;

        for (NewsSectionFeedArticle article : byIndex.values()) {
            if (article.getOverriddenOriginalIndex() != null) {
                overridesExist = true;

                break;
            }
        }

        // The counter starts at 0 and is shared across the recursion, so positions run depth-first
        // with a parent before its children: [A{children:[B,C]}, D] gives A=0, B=1, C=2, D=3 when
        // A matches. The children of an unmatched article are not visited, so D would get 1
        // instead.
        Ref.IntRef counter = new Ref.IntRef();

        Ref.BooleanRef changed = new Ref.BooleanRef();

        JsonElement identified =
            identifyArticles(
                topArray,
                counter,
                overridesExist,
                changed,
                byIndex
            );

        if (changed.element == false) {
            /* Nothing to change; hand back the input unreformatted. */
            return json;
        }

        // Only the "articles" entry is replaced; other root keys keep their values, and their
        // order too, since plus copies into a LinkedHashMap.
        Map<String, JsonElement> topChanged = Collections.singletonMap(ARTICLES, identified);

        Map<String, JsonElement> updatedRoot =
            News4000FeedInputKt.plus(
                root,
                topChanged
            );

        // The output is serialized fresh, so the spacing of the whole document can differ from the
        // input even where values did not change.
        return new JsonObject(updatedRoot).toString();
    }

    /**
     * All articles of the hierarchy, indexed by their `original_index`; for a repeated index
     * the first article in depth-first order wins.
     */
    private final Map<Integer, NewsSectionFeedArticle> articlesByIndex(List<NewsSectionFeedArticle> articles) {
        // A LinkedHashMap keeps the entries in depth-first insertion order.
        LinkedHashMap result = new LinkedHashMap();

        collectArticlesByIndex(result, articles);

        return result;
    }

    /**
     * Each article is stored before its children are visited. For example, a child with index 3
     * under the first top-level article is kept over a later top-level article that also has index
     * 3.
     */
    private static final void collectArticlesByIndex(Map<Integer, NewsSectionFeedArticle> target, List<NewsSectionFeedArticle> articles) {
        Iterator<NewsSectionFeedArticle> iterator = articles.iterator();

        while (iterator.hasNext()) {
            NewsSectionFeedArticle next = iterator.next();

            target.putIfAbsent(Integer.valueOf(next.getOriginalIndex()), next);

            List children = next.getChildren();

            if (children == null) {
                children = CollectionsKt.emptyList();
            }

            collectArticlesByIndex(target, children);
        }
    }

    /**
     * Reads the key only as a JSON number that fits an int: 3 gives 3, while "3", 3.5, null, an
     * object or a missing key give null. Because of this a string "3" never counts as equal to the
     * loaded index and is rewritten as the number 3.
     */
    private final Integer exactInt(JsonObject article, String key) {
        Object obj = article.get(key);

        JsonPrimitive primitive;
        if (obj instanceof JsonPrimitive) {
            primitive = (JsonPrimitive)obj;
        }
        else {
            primitive = null;
        }

        if (primitive != null) {
            // exactInt and stringOrNull accept opposite kinds of primitive, split by the same
            // isString test.
            if (primitive.isString()) {
                primitive = null;
            }

            if (primitive != null) {
                return JsonElementKt.getIntOrNull(primitive);
            }
        }

        return null;
    }

    /**
     * Reads the key from either a number or a string and is used to find the loaded article: 7,
     * "7" and 7.0 all give 7, while 7.5, "abc", JSON null and non-primitives give null.
     */
    private final Integer lenientInt(JsonObject article, String key) {
        Object obj = article.get(key);

        JsonPrimitive primitive;
        if (obj instanceof JsonPrimitive) {
            primitive = (JsonPrimitive)obj;
        }
        else {
            primitive = null;
        }

        if (primitive != null) {
            String content = primitive.getContent();
            if (content != null) {
                // Plain integer text is tried first; the double parse then accepts forms such as
                // 7.0 or 1e2, which gives 100.
                Integer asInt = StringsKt.toIntOrNull(content);
                if (asInt != null) {
                    return asInt;
                }

                Double asDouble = StringsKt.toDoubleOrNull(content);
                if (asDouble != null) {
                    double value = asDouble.doubleValue();

                    // Fractional values and values outside the int range are rejected before the
                    // cast, so 3.0E9 gives null rather than a clamped Integer.MAX_VALUE.
                    if (value % 1.0 != 0.0 || (-2.147483648E9 <= value ? value <= 2.147483647E9 : false) == false) {
                        asDouble = null;
                    }

                    if (asDouble != null) {
                        return Integer.valueOf((int)asDouble.doubleValue());
                    }
                }
            }
        }

        return null;
    }

    /**
     * Numbers, booleans and JSON null give null here, so a numeric publisher_id compares as null
     * against the loaded id.
     */
    private final String stringOrNull(JsonObject article, String key) {
        Object obj = article.get(key);

        JsonPrimitive primitive;
        if (obj instanceof JsonPrimitive) {
            primitive = (JsonPrimitive)obj;
        }
        else {
            primitive = null;
        }

        if (primitive != null) {
            if (primitive.isString() == false) {
                primitive = null;
            }

            if (primitive != null) {
                return primitive.getContent();
            }
        }

        return null;
    }

    /**
     * Rebuilds one array level with the same length and order: matched objects become patched
     * copies, and every other element stays the same instance.
     */
    private static final JsonArray identifyArticles(JsonArray articles, Ref.IntRef indexInParent, boolean overridesExist, Ref.BooleanRef changed, Map<Integer, NewsSectionFeedArticle> byIndex) {
        ArrayList result = new ArrayList(CollectionsKt.collectionSizeOrDefault(articles, 10));

        Iterator<JsonElement> iterator = articles.iterator();

        while (iterator.hasNext()) {
            JsonElement next = iterator.next();

            // The position is taken before any recursion, and non-object elements use one up as
            // well, so in [1, {...}] the object has position 1.
            int itemIndex = indexInParent.element;

            indexInParent.element += 1;

            boolean isObject = next instanceof JsonObject;

            JsonObject article;
            if (isObject) {
                article = (JsonObject)next;
            }
            else {
                article = null;
            }

            if (article != null) {
                Integer originalIndex;
                // When overrides exist, the stored original_index values are ignored and the
                // depth-first position becomes the lookup key.
                if (overridesExist) {
                    originalIndex = Integer.valueOf(itemIndex);
                }
                else {
                    originalIndex =
                        INSTANCE.lenientInt(
                            article,
                            ORIGINAL_INDEX
                        );
                }

                // Articles whose key is null or has no loaded article are kept unchanged, and
                // their children are skipped.
                if (originalIndex != null) {
                    NewsSectionFeedArticle loaded =
                        byIndex.get(Integer.valueOf(originalIndex.intValue()));

                    if (loaded != null) {
                        Object childrenValue = article.get(CHILDREN);

                        JsonArray children;
                        if (childrenValue instanceof JsonArray) {
                            children = (JsonArray)childrenValue;
                        }
                        else {
                            children = null;
                        }

                        JsonElement updatedChildren = null;

                        // Children are handled first with the same counter and flag, so they take
                        // the positions that directly follow their parent.
                        if (children != null) {
                            updatedChildren =
                                identifyArticles(
                                    children,
                                    indexInParent,
                                    overridesExist,
                                    changed,
                                    byIndex
                                );
                        }

                        /* The loaded identity's values are patched over whatever the
                         * article has, but keys already at the loaded values are left
                         * alone. Keys missing from the article are added regardless. */
                        Map<String, JsonElement> overrides = new LinkedHashMap<>();

                        News4000FeedInput inst = INSTANCE;

                        Integer articleIndex =
                            inst.exactInt(
                                article,
                                ORIGINAL_INDEX
                            );

                        int targetIndex = loaded.getOriginalIndex();

                        // An original_index that is missing, is a string or differs from the
                        // loaded value is rewritten as the loaded number.
                        if (articleIndex == null || articleIndex.intValue() != targetIndex) {
                            overrides.put(ORIGINAL_INDEX, JsonElementKt.JsonPrimitive(loaded.getOriginalIndex()));
                        }

                        String articlePublisherId =
                            inst.stringOrNull(
                                article,
                                PUBLISHER_ID
                            );

                        // areEqual treats two nulls as equal, so a missing publisher_id is left
                        // alone when the loaded one is null too.
                        if (Intrinsics.areEqual(
                            articlePublisherId,
                            loaded.getPublisherId()
                        ) == false) {
                            overrides.put(PUBLISHER_ID, JsonElementKt.JsonPrimitive(loaded.getPublisherId()));
                        }

                        Map<String, JsonElement> overridesFrozen = overrides;

                        // Only this article's own keys set the flag here; changes inside its
                        // children already set it during the recursion.
                        changed.element =
                            changed.element || (overridesFrozen.isEmpty() == false);

                        Map<String, JsonElement> patched =
                            News4000FeedInputKt.plus(
                                article,
                                overridesFrozen
                            );

                        // The children key gets the rebuilt array even when nothing in it changed;
                        // whether any of this is used depends only on the changed flag.
                        Map<String, JsonElement> childrenChanged = new LinkedHashMap<>();

                        if (updatedChildren != null) {
                            childrenChanged.put(CHILDREN, updatedChildren);
                        }

                        Map<String, JsonElement> updatedContent =
                            MapsKt.plus(
                                patched,
                                childrenChanged
                            );

                        next = new JsonObject(updatedContent);
                    }
                }
            }

            result.add(next);
        }

        return new JsonArray(result);
    }
}
