/*
 * Caches a manifest as a small JSON object that holds the raw manifest text and its root URL, and
 * later rebuilds a Manifest by passing both strings to ManifestParser.parseManifest. Both methods
 * use the same two keys, so a file written by writeManifestData is what parseManifestFromPath
 * reads. JSON and write errors are printed and turned into a false or null result.
 */
package fi.selbenix.common.richiefetch.manifest;

import fi.selbenix.common.Helpers;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

public class ManifestPersistence {

  /**
   * Reads the a particular manifest from a caching location.
   */
  public static Manifest parseManifestFromPath(String cachedManifestPath) {
    File file = new File(cachedManifestPath);
    // A missing cache file is an expected case and gives null, not an error.
    if (!file.exists()) {
      return null;
    }

    JSONObject cachedManifest = Helpers.loadJsonObject(file);
    if (cachedManifest == null) {
      return null;
    }
    try {
      // getString throws if either key is absent, so a cache file written with other keys gives
      // null here.
      return ManifestParser.parseManifest(cachedManifest.getString(MANIFEST_JSON_KEY),
          cachedManifest.getString(MANIFEST_ROOT_URL_KEY));
    } catch (JSONException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Writes manifest data to a particular caching location.
   */
  public static boolean writeManifestData(String manifestData, String rootUrl,
                                          String cachedManifestPath) {
    JSONObject manifest = new JSONObject();
    try {
      manifest.put(MANIFEST_JSON_KEY, manifestData);
      manifest.put(MANIFEST_ROOT_URL_KEY, rootUrl);
    } catch (JSONException e) {
      e.printStackTrace();
      return false;
    }
    File out = new File(cachedManifestPath);
    try {
      // Replaces any existing file at the path, encoding the JSON text as UTF-8.
      FilesKt.writeText(out, manifest.toString(), Charsets.UTF_8);
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Renaming these keys makes caches written earlier unreadable, since the lookups above would
   * fail.
   */
  private static final String MANIFEST_JSON_KEY = "json";
  private static final String MANIFEST_ROOT_URL_KEY = "root_url";
}
