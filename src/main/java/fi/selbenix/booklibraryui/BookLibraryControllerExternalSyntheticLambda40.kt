/*
 * One captured value serves two interfaces. As an OutputConsumer it treats the value as a
 * FragmentedMp4Extractor and passes each buffer and its time to CeaUtil.consume on that
 * extractor's ceaTrackOutputs. As a LogMessage it treats the value as a CompositionAvailability
 * and builds the text from it, so only the method matching the captured type passes its cast.
 */
package fi.selbenix.booklibraryui

import androidx.media3.common.util.ParsableByteArray
import androidx.media3.container.ReorderingBufferQueue
import androidx.media3.extractor.CeaUtil
import androidx.media3.extractor.mp4.FragmentedMp4Extractor
import fi.selbenix.common.Log

class BookLibraryControllerExternalSyntheticLambda40(
    @JvmField val captured: Any?
) : ReorderingBufferQueue.OutputConsumer,
  Log.LogMessage {
    override fun consume(presentationTimeUs: Long, buffer: ParsableByteArray) {
        CeaUtil.consume(presentationTimeUs, buffer, (captured as FragmentedMp4Extractor).ceaTrackOutputs)
    }

    override fun message(): String {
        return BookLibraryController.compositionAvailabilityLogMessage(
            captured as AppContentDownload.CompositionAvailability
        )
    }
}
