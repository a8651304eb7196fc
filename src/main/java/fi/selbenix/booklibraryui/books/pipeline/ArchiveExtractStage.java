/*
 * Pipeline stage that runs an extractor over one input stream and hands each extracted file to the
 * given receiver.
 */
package fi.selbenix.booklibraryui.books.pipeline;

import fi.selbenix.common.extraction.Extractor;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;

class ArchiveExtractStage extends PipelineProcessor.AbstractPipe {
    private Extractor mExtractor;
    private InputStream mInputStream;
    private Extractor.FileReceiver mOutputFileReceiver;

    public ArchiveExtractStage(Extractor extractor, InputStream inputStream,
            Extractor.FileReceiver outputFileReceiver) {
        mExtractor = extractor;
        mInputStream = inputStream;
        mOutputFileReceiver = outputFileReceiver;
    }

    @Override
    public Result process() throws Exception {
        try {
            mExtractor.extract(mInputStream, mOutputFileReceiver);
            return Result.success();
        } finally {
            // Closing in finally releases the stream even when extraction throws; the exception
            // still reaches AbstractPipe.call, which turns it into a failed Result.
            IOUtils.closeQuietly(mInputStream);
        }
    }
}
