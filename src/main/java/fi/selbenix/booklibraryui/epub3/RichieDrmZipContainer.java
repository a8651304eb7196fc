/*
 * Readium Container decorator: listing entries and closing go straight to the wrapped container,
 * while each resource fetched by URL comes back wrapped in a RichieDrmResource carrying the key
 * and iv.
 */
package fi.selbenix.booklibraryui.epub3;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Set;

import org.readium.r2.shared.util.Url;
import org.readium.r2.shared.util.data.Container;
import org.readium.r2.shared.util.resource.Resource;

/**
 * Wraps a container and decodes its resources using the key and iv provided
 *
 * @see RichieDrmResource
 */
public final class RichieDrmZipContainer implements Container<Resource> {
    private final Container<Resource> readiumContainer;

    private final String iv;

    private final String key;

    public RichieDrmZipContainer(@NonNull Container<? extends Resource> readiumContainer, @NonNull String iv, @NonNull String key) {
        // The unchecked cast from a wildcard container holds because this class only reads
        // Resources out of it.
        this.readiumContainer = (Container<Resource>)readiumContainer;
        this.iv = iv;
        this.key = key;
    }

    @NonNull
    @Override
    public Set<Url> getEntries() {
        return readiumContainer.getEntries();
    }

    @Override
    public void close() {
        readiumContainer.close();
    }

    @Nullable
    @Override
    public Resource get(@NonNull Url url) {
        Resource resource = readiumContainer.get(url);
        // A missing entry stays null rather than being wrapped. The wrapper takes key before iv,
        // the reverse of this class's constructor order.
        if(resource == null) {
            return null;
        }
        return new RichieDrmResource(resource, key, iv);
    }
}
