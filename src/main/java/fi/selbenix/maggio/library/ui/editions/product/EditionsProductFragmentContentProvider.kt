/*
 * Builds a newest-first model of a product's editions, grouped into yearly or monthly sections,
 * and publishes it on contentFlow. Every build goes through updateContent under updateMutex, and
 * previousModel carries the last result between runs. A signal from the editions source, or an
 * empty request, rebuilds the model from per-year and per-month counts. An expansion request
 * refetches only matching sections that are still empty. Only the first two sections get editions
 * up front, and the UI loads the rest through the two public update methods.
 */
package fi.selbenix.maggio.library.ui.editions.product

import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.editions.Edition
import fi.selbenix.editions.EditionProvider
import fi.selbenix.editions.editionAsync
import fi.selbenix.editions.editionCountsAsync
import fi.selbenix.editions.nextAsync
import fi.selbenix.maggio.library.editions.EditionsStandalone
import fi.selbenix.maggio.library.util.DateUtilsKt.dateRangeForMonth
import fi.selbenix.maggio.library.util.DateUtilsKt.dateRangeForYear
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.Objects
import java.util.TreeMap
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class EditionsProductFragmentContentProvider(
    private val productTags: List<String>,
    private val editionsStandalone: EditionsStandalone,
    private val lifecycleScope: CoroutineScope,
    locale: Locale
) {
    /**
     * LLLL is the standalone month name, so monthly titles read like a month followed by the year.
     * Both formatters are only reached from inside updateMutex, so they are never called
     * concurrently.
     */
    private val dateFormatterMonths = SimpleDateFormat("LLLL yyyy", locale)
    private val dateFormatterYears = SimpleDateFormat("yyyy", locale)

    /**
     * Only replaced by a non-null result, so a failed rebuild leaves the older model in place for
     * later expansions.
     */
    private var previousModel: EditionsProductModel? = null

    /**
     * Serializes rebuilds, so a flow-triggered rebuild and a section expansion cannot interleave
     * their reads and writes of previousModel.
     */
    private val updateMutex = Mutex()

    /**
     * Has no replay or buffer, so emit suspends until current collectors take the update, and an
     * update emitted with no collector is lost.
     */
    private val contentMutableFlow = MutableSharedFlow<EditionsProductModelUpdate>()
    val contentFlow = contentMutableFlow.asSharedFlow()

    init {
        // Each signal triggers a full rebuild with no expanded sections, emitted as New.
        // Collection stops when lifecycleScope is cancelled.
        editionsStandalone.updateFlow.onEach {
            updateContent()
        }.launchIn(lifecycleScope)
    }

    // Fetches the model in two parts: first, get the number of editions for each month in the product.
    // Then, depending on how many editions there are in each month, group them either
    // in yearly sections if there are only a few, or month-by-month if there are many.
    // Only the first two sections load their editions up front.
    // After that, one edition of the first (latest) section is set as a bestEdition, and
    // rest of the editions as monthed/yearlies editions.
    // If there are no editions, return null.
    private suspend fun createModel(editionProvider: EditionProvider): EditionsProductModel? {
        // Outer keys are years and inner keys are months, both as strings parsed with toInt below;
        // the values are edition counts.
        val editionCounts = editionProvider.editionCountsAsync(productTags)
        if (editionCounts.isEmpty()) {
            Log.warn { "Got an empty edition count map" }
            return null
        }

        // Runs across all years, so only the first two sections created overall load editions,
        // whichever years they belong to.
        var editionsSectionsInsertCounter = 0

        // Descending string order puts the latest year first.
        val editionCountsSorted = TreeMap<String, Map<String, Int>> { o1, o2 ->
            o2.compareTo(o1)
        }

        editionCountsSorted.putAll(editionCounts)

        val allSections = mutableListOf<EditionsSection>()

        editionCountsSorted.entries.forEach { countEntry ->
            val monthCounts = TreeMap<String, Int> { o1, o2 ->
                o2.compareTo(o1)
            }
            monthCounts.putAll(countEntry.value)

            // Integer average per month that has a count. Counts 7, 4 and 6 give 17 / 3 = 5, which
            // is not above 5, so that year becomes one yearly section. Counts 8 and 6 give 7,
            // which splits the year into monthly sections.
            var average = 0
            monthCounts.values.forEach {
                average += it
            }
            val monthCount = monthCounts.keys.size
            // A year with no months aborts the whole model. updateContent then emits New(null).
            if (monthCount == 0) {
                Log.error { "Got zero month count" }
                return null
            }
            average /= monthCount

            val shouldGroupByMonth = average > 5

            if (shouldGroupByMonth) {
                // map runs sequentially and suspends for each month's fetch. The shared counter
                // means that with three monthly sections, only the first two load.
                val monthsSections = monthCounts.entries.map { monthCountEntry ->
                    val isVisible = editionsSectionsInsertCounter < 2

                    val section = sectionForMonth(
                        countEntry.key.toInt(),
                        monthCountEntry.key.toInt(),
                        editionProvider,
                        isVisible
                    )
                    editionsSectionsInsertCounter++
                    section
                }
                allSections.addAll(monthsSections)
            } else {
                val section = sectionForYear(
                    countEntry.key.toInt(),
                    editionProvider,
                    editionsSectionsInsertCounter < 2
                )
                editionsSectionsInsertCounter++
                allSections.add(section)
            }
        }

        // If the first section's fetch failed or returned nothing, there is no best edition and
        // the whole model becomes null.
        val firstSection = allSections.firstOrNull() ?: return null
        val firstSectionEditionsMutable = firstSection.editions.toMutableList()
        val bestEdition = firstSectionEditionsMutable.removeFirstOrNull() ?: return null
        val sections = allSections.toMutableList()
        if (firstSectionEditionsMutable.isNotEmpty()) {
            // The best edition is removed from its section so it is not shown twice. A section
            // emptied by this is dropped entirely.
            sections[0] = firstSection.copy(editions = firstSectionEditionsMutable)
        } else {
            sections.removeFirstOrNull()
        }
        return EditionsProductModel(
            bestEdition,
            sections
        )
    }

    private suspend fun sectionForMonth(
        year: Int,
        month: Int,
        editionProvider: EditionProvider,
        isVisible: Boolean = true
    ): EditionsSection {
        var editions = emptyList<Edition>()
        val (startCal, endCal) = dateRangeForMonth(year, month)
        // Hidden sections keep an empty list, and updateModel later treats that empty list as the
        // signal to fetch them.
        if (isVisible) {
            try {
                // Only the first page from nextAsync is used, re-sorted newest first.
                val editionPage = editionProvider.editions(productTags, startCal, endCal)
                    .nextAsync()
                editions = editionPage.editions.sortedByDescending {
                    it.date
                }
            } catch (e: Throwable) {
                // A failed fetch is logged and leaves the section empty, so a later expansion can
                // retry it.
                Log.warn(e)
            }
        }

        return EditionsSection(
            Objects.requireNonNull(dateFormatterMonths.format(startCal)),
            editions,
            year,
            month
        )
    }

    private suspend fun sectionForYear(
        year: Int,
        editionProvider: EditionProvider,
        isVisible: Boolean = true
    ): EditionsSection {
        var editions = emptyList<Edition>()
        val (startCal, endCal) = dateRangeForYear(year)

        if (isVisible) {
            try {
                val editionPage = editionProvider.editions(productTags, startCal, endCal)
                    .nextAsync()
                editions = editionPage.editions.sortedByDescending {
                    it.date
                }
            } catch (e: Throwable) {
                Log.warn(e)
            }
        }

        // A null month marks a yearly section. updateModel relies on this to match any expansion
        // request in that year.
        return EditionsSection(
            Objects.requireNonNull(dateFormatterYears.format(startCal)),
            editions,
            year,
            null
        )
    }

    private suspend fun updateContent(params: List<ExpandedSection> = emptyList()): Unit = updateMutex.withLock {
        val editionProvider = editionsStandalone.editions.editionProvider
        val previousModel = this@EditionsProductFragmentContentProvider.previousModel
        // An expansion that arrives before any model exists falls back to a full build.
        val model = if (params.isEmpty() || previousModel == null) {
            createModel(editionProvider)
        } else {
            updateModel(previousModel, params, editionProvider)
        }
        if (model != null) {
            this@EditionsProductFragmentContentProvider.previousModel = model
            // New tells collectors the whole model was rebuilt. Update tells them sections were
            // filled in. A fallback build from an expansion is still sent as Update.
            val update = if (params.isEmpty())
                EditionsProductModelUpdate.New(model)
            else
                EditionsProductModelUpdate.Update(model)
            contentMutableFlow.emit(update)
        } else {
            // New(null) lets collectors show an empty state. previousModel is kept.
            contentMutableFlow.emit(EditionsProductModelUpdate.New(null))
        }
    }

    private suspend fun updateModel(
        model: EditionsProductModel,
        params: List<ExpandedSection>,
        editionProvider: EditionProvider
    ): EditionsProductModel {
        val sectionsUpdated = model.sections.map { section ->
            val hasNoEditions = section.editions.isEmpty()
            val month = section.month

            // ExpandedSection(2021, 3) matches the yearly section 2021 or the monthly section for
            // 2021 and month 3. A request with a null month matches only yearly sections.
            val showSectionForUpdate = params.any {
                it.year == section.year && (month == null || it.month == month)
            }

            // Sections that are already loaded are kept as the same instance, so repeated
            // expansions cost no fetch.
            if (hasNoEditions && showSectionForUpdate) {
                if (month != null) {
                    // The default isVisible of true forces the fetch.
                    sectionForMonth(section.year, month, editionProvider)
                } else {
                    sectionForYear(section.year, editionProvider)
                }
            } else {
                section
            }
        }

        return model.copy(sections = sectionsUpdated)
    }

    /**
     * Identifies a section by year and by month, with a null month for a yearly section. This
     * matches the fields of EditionsSection.
     */
    data class ExpandedSection(
        val year: Int,
        val month: Int?
    ) {
        companion object {
            fun fromEditionsSection(editionsSection: EditionsSection): ExpandedSection {
                return ExpandedSection(editionsSection.year, editionsSection.month)
            }
        }
    }

    /**
     * Runs asynchronously and returns the launched job. The result arrives later on contentFlow.
     */
    fun updateWithExpandedSection(section: EditionsSection) = lifecycleScope.launchWithOuterScope {
        updateContent(listOf(ExpandedSection.fromEditionsSection(section)))
    }

    fun updateWithSectionContainingEdition(id: UUID) = lifecycleScope.launchWithOuterScope {
        val editionProvider = editionsStandalone.editions.editionProvider
        // An unknown id ends the job silently, with no emission.
        val edition = editionProvider.editionAsync(id) ?: return@launchWithOuterScope

        val calendar = GregorianCalendar()
        calendar.time = edition.date
        val year = calendar[Calendar.YEAR]
        // Calendar.MONTH is zero-based, so March gives 2 + 1 = 3, matching the month numbers used
        // for sections. The calendar uses the device's default time zone.
        val month = calendar[Calendar.MONTH] + 1

        updateContent(listOf(ExpandedSection(year, month)))
    }
}
