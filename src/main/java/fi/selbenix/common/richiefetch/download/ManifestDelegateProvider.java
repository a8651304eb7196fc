/*
 * Passes each start and cancel call unchanged to the delegate it was built with. The completion
 * reaches that delegate as given, which then reports the manifest, or null, itself.
 */
package fi.selbenix.common.richiefetch.download;

/**
 * A ManifestProvider whose work is done by its delegate.
 */
public class ManifestDelegateProvider implements ManifestProvider {
    public interface Delegate {
        void start(ManifestProvider.Completion completion);

        void cancel();
    }

    private final Delegate mDelegate;

    public ManifestDelegateProvider(Delegate delegate) {
        mDelegate = delegate;
    }

    @Override
    public void start(Completion completion) {
        mDelegate.start(completion);
    }

    @Override
    public void cancel() {
        mDelegate.cancel();
    }
}
