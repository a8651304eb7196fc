package fi.selbenix.common.richiefetch.download;

import fi.selbenix.common.richiefetch.manifest.Manifest;

/**
 * Supplies the manifest that a download works through.
 */
public interface ManifestProvider {
    interface Completion {
        /** The manifest is null when none could be had. */
        void onComplete(Manifest manifest, boolean createdFile);
    }

    void start(Completion completion);

    void cancel();
}
