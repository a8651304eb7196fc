/*
 * Links NewsSectionFeedArticle items into parent-child trees by publisher id, then drops top-level
 * copies of items that became children. collectChildren mutates sections in place and returns the
 * same list, so deduplication must follow it.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.Log
import fi.selbenix.maggio.library.news.NewsItem
import fi.selbenix.maggio.library.news.NewsSectionFeedArticle

fun collectChildren(news: List<NewsItem>): List<NewsItem> {
    val newsSections = news.mapNotNull { it as? NewsSectionFeedArticle }
    // Several sections may share a publisherId, so each id maps to all of them and a child is
    // appended to every match.
    val sectionsById = HashMap<String, MutableList<NewsSectionFeedArticle>>().apply {
        newsSections.forEach { section ->
            getOrPut(section.publisherId) { mutableListOf() }.add(section)
        }
    }
    news.map { it as? NewsSectionFeedArticle }.forEach { child ->
        val parent = child?.parent
        val parents = parent?.let { sectionsById[it] }
        if (child == null || parent == null || parents == null) return@forEach
        // Skips a child whose own subtree already contains the parent id; linking it would form a
        // cycle that containsChild would recurse through endlessly.
        if (child.containsChild(parent)) {
            Log.warn("Circular parent-child relationship between ${child.publisherId} and $parent, breaking it")
            return@forEach
        }
        parents.forEach { someParent ->
            if (someParent.children?.any { it == child } != true) {
                someParent.appendChild(child)
            }
        }
    }
    return news
}

fun NewsSectionFeedArticle.containsChild(targetID: String): Boolean {
    if (publisherId == targetID) return true
    children?.forEach { child ->
        if (child.containsChild(targetID)) return true
    }
    return false
}

fun List<NewsItem>.removeTopLevelDuplicatesOfChildItems(): List<NewsItem> {
    val allChildren = flatMap { item -> item.childrenOfTopLevelItem() }
    val allChildrenIndices = allChildren.map { it.originalIndex }.toSet()
    // Non-section items always survive; sections are matched by originalIndex, not identity.
    return filter { item -> (item as? NewsSectionFeedArticle == null) || !allChildrenIndices.contains(item.originalIndex) }
}

/**
 * Recursively flat-maps over the children of a news item.
 */
private fun NewsItem.descendants(): List<NewsSectionFeedArticle> {
    return (this as? NewsSectionFeedArticle)?.children?.flatMap { it.descendants() } ?: emptyList()
}

/**
 * Combines the recursively collected items with the direct children of the item.
 */
private fun NewsItem.childrenOfTopLevelItem(): List<NewsSectionFeedArticle> {
    return descendants() + ((this as? NewsSectionFeedArticle)?.children ?: emptyList())
}
