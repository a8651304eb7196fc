package fi.selbenix.common.richiefetch.manifest;

import java.util.List;

/**
 * The files that one download puts on disk, in the order given.
 */
public class Manifest {
  private final List<ManifestFile> mFiles;

  public Manifest(List<ManifestFile> files) {
    mFiles = files;
  }

  public List<ManifestFile> getFiles() {
    return mFiles;
  }
}
