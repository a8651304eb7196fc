package fi.selbenix.ads;

import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Helper class for handling MRAID file references.
 * The file uses a fixed naming convention, including suffix, making it possible to distinguish
 * between the current active one and older ones that can be deleted.
 *
 * Most functionality deals with getting a single File to work with, which is also where the file
 * naming convention kicks in.
 */
class MraidFiles {
    // fields

    private final File mBaseDirectory;
    private final File mMraidFile;
    private final String mFilenameSuffix;

    // methods

    public MraidFiles(File baseDirectory, String filenameBase, String filenameSuffix) {
        mBaseDirectory = baseDirectory;
        mMraidFile = new File(baseDirectory, filenameBase + filenameSuffix);
        mFilenameSuffix = filenameSuffix;
    }

    public File getMraidFile() {
        return mMraidFile;
    }

    /**
     * Deletes every file in the base directory whose name ends with the suffix, except the current
     * MRAID file. Any file with that suffix counts as old. A failed delete is only logged.
     */
    public void removeOldMraidFiles() {

        FilenameFilter filenameFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(mFilenameSuffix);
            }
        };

        File[] files = mBaseDirectory.listFiles(filenameFilter);
        // listFiles gives null when the directory is missing or cannot be read.
        if (files == null || files.length <= 0) {
            return;
        }

        for (File file : files) {
            if (file.getName().equals(mMraidFile.getName())) {
                continue;
            }

            Log.debug("Deleting old MRAID file: " + file.getName());

            if (file.delete()) {
                continue;
            }

            Log.error("Could not delete file: " + file.getName());
        }
    }

    public void saveMraid(String mraid) {
        Helpers.saveStringToDisk(mMraidFile, mraid);
    }

}
