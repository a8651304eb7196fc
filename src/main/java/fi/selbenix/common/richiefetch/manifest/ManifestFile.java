/*
 * Holds one manifest file entry as immutable data: the URL it is fetched from, the path it goes to
 * relative to some root, a hash id, a size in bytes as a long, and an encryption type code.
 */
package fi.selbenix.common.richiefetch.manifest;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ManifestFile {

  /**
   * The annotation is kept only in source, so it marks which int values are meant here for tooling
   * but is gone after compiling.
   */
  @Retention(RetentionPolicy.SOURCE)
  @interface FetchEncryptionType {}
  /**
   * NONE and V1 are the codes meant for the encryption type; plain ints, so any int is accepted.
   */
  public static final int NONE = 0;
  public static final int V1 = 1;

  /**
   * Content we want on disk
   */
  private final String mRemoteUrl;
  private final String mRelativePath;
  private final String mHashId;
  private final long mSize;
  private final @FetchEncryptionType int mEncryptionType;

  /**
   * Stores every argument as given, with no null or range checks.
   */
  public ManifestFile(String remoteUrl, String relativePath, String hashId,
                      long size,@FetchEncryptionType int encryptionType) {
    super();
    mRemoteUrl = remoteUrl;
    mRelativePath = relativePath;
    mHashId = hashId;
    mSize = size;
    mEncryptionType = encryptionType;
  }

  public @FetchEncryptionType int getEncryptionType() {
    return mEncryptionType;
  }

  public String getHashId() {
    return mHashId;
  }

  public String getRelativePath() {
    return mRelativePath;
  }

  public String getRemoteUrl() {
    return mRemoteUrl;
  }

  public long getSize() {
    return mSize;
  }
}
