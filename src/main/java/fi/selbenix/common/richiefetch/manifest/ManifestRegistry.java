package fi.selbenix.common.richiefetch.manifest;

import fi.selbenix.common.files.AtomicFileDataStore;
import fi.selbenix.common.files.RelativePathFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Knows which manifests have been downloaded into which folders, so a file that one of them already
 * holds is copied instead of downloaded again. Manifests registered from a stored manifest file are
 * remembered across runs in the data store (paths relative to the base directory); ephemeral ones
 * only while the process lives.
 */
public class ManifestRegistry {
  private final AtomicFileDataStore mDataStore;
  private final RelativePathFactory mRelativePathFactory;
  /** Destination folder of each registered manifest, keyed by the manifest. */
  private final Map<Manifest, String> mManifestFolders = new LinkedHashMap<>();
  private boolean mLoaded = false;

  public ManifestRegistry(AtomicFileDataStore dataStore, RelativePathFactory relativePathFactory) {
    mDataStore = dataStore;
    mRelativePathFactory = relativePathFactory;
  }

  public synchronized void registerEphemeralManifest(Manifest manifest, String folderPath) {
    mManifestFolders.put(manifest, folderPath);
  }

  public synchronized void registerManifestFromPath(String manifestPath, String folderPath) {
    loadStoredManifests();
    JSONObject stored = storedManifests();
    try {
      stored.put(mRelativePathFactory.relativePath(manifestPath), mRelativePathFactory.relativePath(folderPath));
    } catch (JSONException e) {
      return;
    }
    mDataStore.write(stored.toString());
    Manifest manifest = ManifestPersistence.parseManifestFromPath(manifestPath);
    if (manifest != null) {
      mManifestFolders.put(manifest, folderPath);
    }
  }

  /**
   * The paths where registered manifests put a file with this hash, whether or not it is on disk.
   */
  public synchronized List<String> pathsForHash(String hashId) {
    loadStoredManifests();
    List<String> paths = new ArrayList<>();
    for (Map.Entry<Manifest, String> entry : mManifestFolders.entrySet()) {
      for (ManifestFile file : entry.getKey().getFiles()) {
        if (hashId != null && hashId.equals(file.getHashId())) {
          paths.add(new File(entry.getValue(), file.getRelativePath()).getAbsolutePath());
        }
      }
    }
    return paths;
  }

  private JSONObject storedManifests() {
    String stored = mDataStore.read();
    try {
      return stored == null ? new JSONObject() : new JSONObject(stored);
    } catch (JSONException e) {
      return new JSONObject();
    }
  }

  private void loadStoredManifests() {
    if (mLoaded) {
      return;
    }
    mLoaded = true;
    JSONObject stored = storedManifests();
    for (java.util.Iterator<String> keys = stored.keys(); keys.hasNext(); ) {
      String manifestPath = keys.next();
      Manifest manifest = ManifestPersistence.parseManifestFromPath(mRelativePathFactory.absolutePath(manifestPath));
      if (manifest != null) {
        mManifestFolders.put(manifest, mRelativePathFactory.absolutePath(stored.optString(manifestPath)));
      }
    }
  }
}
