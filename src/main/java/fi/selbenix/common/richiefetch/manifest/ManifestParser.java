package fi.selbenix.common.richiefetch.manifest;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a manifest's JSON: an object whose "files" array lists, for each file, its "url" (absolute,
 * or relative to the manifest's base URL), its "path" relative to the destination folder, its
 * content "hash" (files with the same hash are downloaded once), its "size" in bytes (-1 or absent
 * when unknown) and its "encryption" type (absent for none).
 */
public class ManifestParser {

  /**
   * Returns null when the text is not a manifest.
   */
  public static Manifest parseManifest(String json, String baseUrl) {
    try {
      JSONArray files = new JSONObject(json).getJSONArray("files");
      URI base = baseUrl == null ? null : new URI(baseUrl);
      List<ManifestFile> manifestFiles = new ArrayList<>();
      for (int i = 0; i < files.length(); i++) {
        JSONObject file = files.getJSONObject(i);
        String url = file.getString("url");
        String remoteUrl = base == null ? url : base.resolve(url).toString();
        manifestFiles.add(new ManifestFile(remoteUrl, file.getString("path"), file.getString("hash"),
            file.optLong("size", -1), file.optInt("encryption", ManifestFile.NONE)));
      }
      return new Manifest(manifestFiles);
    } catch (JSONException | java.net.URISyntaxException | IllegalArgumentException e) {
      return null;
    }
  }
}
