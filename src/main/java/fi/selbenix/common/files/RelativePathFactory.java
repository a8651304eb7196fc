package fi.selbenix.common.files;

import java.io.File;

/**
 * Turns paths under one base directory into paths relative to it and back, so that stored paths
 * stay valid when the base directory moves.
 */
public class RelativePathFactory {
    private final String mBasePath;

    public RelativePathFactory(String basePath) {
        mBasePath = new File(basePath).getAbsolutePath();
    }

    /** The path relative to the base directory; a path outside it is kept absolute. */
    public String relativePath(String absolutePath) {
        String path = new File(absolutePath).getAbsolutePath();
        return path.startsWith(mBasePath + File.separator) ? path.substring(mBasePath.length() + 1) : path;
    }

    public String absolutePath(String relativePath) {
        return new File(relativePath).isAbsolute() ? relativePath : new File(mBasePath, relativePath).getAbsolutePath();
    }
}
