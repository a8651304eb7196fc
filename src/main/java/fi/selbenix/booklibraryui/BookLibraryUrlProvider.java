/*
 * Supplies the URL prefixes and the podcast query URL for books, albums, compositions, playlists
 * and podcasts, plus a license URL. The prefix and query getters read the current BooksConfig from
 * the injected ConfigStore on every call. The license URL comes from a separately held book
 * library config value. Only the store and the provider wrapper are kept, so each getter reflects
 * whatever they hold at call time, and each getter returns null when its config is not available.
 */
package fi.selbenix.booklibraryui;

import fi.selbenix.booklibraryui.audiobooks.ExternalUrlProvider;
import fi.selbenix.common.Optional;
import fi.selbenix.common.appconfig.BooksConfig;
import fi.selbenix.common.appconfig.ConfigStore;
import fi.selbenix.common.promise.ProviderCurrentValueWrapper;

import java.net.URL;

public final class BookLibraryUrlProvider implements ExternalUrlProvider {
    /**
     * Obtained once at construction from the shared Provider singleton; getLicenseUrl reads its
     * current value on each call, so the config can become available after this object is built.
     */
    private final ProviderCurrentValueWrapper<Optional<BookLibraryConfig>> bookLibraryConfig;
    private final ConfigStore<BooksConfig> configStore;

    public BookLibraryUrlProvider(ConfigStore<BooksConfig> booksConfigStore) {
        this.configStore = booksConfigStore;
        this.bookLibraryConfig = Provider.INSTANCE.getBookLibraryConfig();
    }

    /**
     * The same pattern applies to every prefix getter here: a null config yields null rather than
     * an exception, so callers must handle a missing URL.
     */
    public final URL getAlbumAccessPrefixUrl() {
        BooksConfig config = this.configStore.getConfig();
        if (config != null) {
            return config.getAlbumAccessPrefixUrl();
        }
        return null;
    }

    public final URL getAlbumPrefixUrl() {
        BooksConfig config = this.configStore.getConfig();
        if (config != null) {
            return config.getAlbumPrefixUrl();
        }
        return null;
    }

    public final URL getBookAccessPrefixUrl() {
        BooksConfig config = this.configStore.getConfig();
        if (config != null) {
            return config.getBookAccessPrefixUrl();
        }
        return null;
    }

    public final URL getBookPrefixUrl() {
        BooksConfig config = this.configStore.getConfig();
        if (config != null) {
            return config.getBookPrefixUrl();
        }
        return null;
    }

    public final URL getCompositionPrefixUrl() {
        BooksConfig config = this.configStore.getConfig();
        if (config != null) {
            return config.getCompositionPrefixUrl();
        }
        return null;
    }

    @Override
    public URL getLicenseUrl() {
        // Two levels can be absent: the wrapper may hold no Optional, and the Optional may hold no
        // config; either case returns null.
        Optional<BookLibraryConfig> optional = this.bookLibraryConfig.getValue();
        if (optional == null) {
            return null;
        }
        BookLibraryConfig config = optional.getValue();
        if (config == null) {
            return null;
        }
        return config.getLicenseUrl();
    }

    public final URL getPlaylistPrefixUrl() {
        BooksConfig config = this.configStore.getConfig();
        if (config != null) {
            return config.getPlaylistPrefixUrl();
        }
        return null;
    }

    public final URL getPodcastPrefixUrl() {
        BooksConfig config = this.configStore.getConfig();
        if (config != null) {
            return config.getPodcastPrefixUrl();
        }
        return null;
    }

    public final URL getPodcastQueryUrl() {
        BooksConfig config = this.configStore.getConfig();
        if (config != null) {
            return config.getPodcastQueryUrl();
        }
        return null;
    }
}
