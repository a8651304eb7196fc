/*
 * Identifies a file by a root identifier plus a path under that root, with an absolute path that
 * can be attached later. Equality, hashing and the map form use only the root identifier and
 * relative path.
 */
package fi.selbenix.common.files;

import java.util.HashMap;

/**
 * Represents a relative path under a root directory.
 */
public class RelativePath {
    final private String ROOT_ID_KEY = "rootIdentifier";
    final private String RELATIVE_PATH_KEY = "relativePath";

    private final String mRootIdentifier;
    private final String mRelativePath;
    private String mAbsolutePath;

    public RelativePath(String rootIdentifier, String relativePath, String absolutePath) {
        mRootIdentifier = rootIdentifier;
        mRelativePath = relativePath;
        mAbsolutePath = absolutePath;
    }

    /**
     * Fields come from the same two keys that dictionaryRepresentation writes, and the absolute
     * path stays null until setAbsolutePath. Both keys must be present, because equals and
     * hashCode call methods on these fields.
     */
    public RelativePath(HashMap<String, String> dictionaryRepresentation) {
        mRootIdentifier = dictionaryRepresentation.get(ROOT_ID_KEY);
        mRelativePath = dictionaryRepresentation.get(RELATIVE_PATH_KEY);
    }

    public HashMap<String, String> dictionaryRepresentation() {
        HashMap<String, String> map = new HashMap<>();
        map.put(ROOT_ID_KEY, mRootIdentifier);
        map.put(RELATIVE_PATH_KEY, mRelativePath);
        return map;
    }

    // The absolute path is not part of the dictionary representation; set it once the file is on the device.
    public void setAbsolutePath(String absolutePath) {
        mAbsolutePath = absolutePath;
    }

    public String absolutePath() {
        return mAbsolutePath;
    }

    public String relativePath() {
        return mRelativePath;
    }

    /**
     * Two instances that differ only in absolute path compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RelativePath that = (RelativePath) o;

        if(!that.mRootIdentifier.equals(mRootIdentifier)) {
            return false;
        }

        return that.mRelativePath.equals(mRelativePath);
    }

    @Override
    public int hashCode() {
        // XOR keeps equal objects at equal hashes, though swapping the root and path strings also
        // gives the same hash.
        int result = mRootIdentifier.hashCode();
        result ^= mRelativePath.hashCode();
        return result;
    }
}
