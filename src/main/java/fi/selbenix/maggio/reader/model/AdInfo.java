/*
 * Holds an ad package's identifier, download URL and byte size, and converts it to and from a JSON
 * object. Reading goes through the BaseModel constructor, which checks the keys listed in
 * requiredJSONKeys before the fields are parsed. Writing adds the fields to the base object, and
 * BaseModel checks the result against the same keys.
 */
package fi.selbenix.maggio.reader.model;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdInfo extends BaseModel {
    private String mIdentifier;
    private URL mPackageURL;
    private long mByteSize;

    public AdInfo() {
        super();
    }

    /**
     * The super call has already checked that all three keys exist, but a value of the wrong type
     * can still fail here as JSONException from getString or getLong.
     */
    public AdInfo(JSONObject fromJSONRepresentation) throws JSONParsingException, JSONException {
        super(fromJSONRepresentation);

        mIdentifier = fromJSONRepresentation.getString("identifier");

        try {
            mPackageURL = new URL(fromJSONRepresentation.getString("packageURL"));
        } catch (MalformedURLException e) {
            // A string that is present but not a URL is reported as JSONParsingException, with the
            // MalformedURLException as its cause.
            throw new JSONParsingException("Malformed URL", e);
        }

        mByteSize = fromJSONRepresentation.getLong("byteSize");
    }

    // Public methods

    public long getByteSize() {
        return mByteSize;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public URL getPackageURL() {
        return mPackageURL;
    }

    // Setters

    public void setByteSize(long byteSize) {
        mByteSize = byteSize;
    }

    public void setIdentifier(String identifier) {
        mIdentifier = identifier;
    }

    public void setPackageURL(URL packageURL) {
        mPackageURL = packageURL;
    }

    // Inherited methods

    public JSONObject jsonRepresentationInternal() throws JSONException {
        // A null identifier or URL is left out, so jsonRepresentation then rejects the object
        // because both keys are required; byteSize is always written, as 0 on a model made with
        // the no-arg constructor.
        JSONObject result = super.jsonRepresentationInternal();

        if (mIdentifier != null) {
            result.put("identifier", mIdentifier);
        }
        if (mPackageURL != null) {
            result.put("packageURL", mPackageURL.toString());
        }
        result.put("byteSize", mByteSize);

        return result;
    }

    /**
     * This runs from the BaseModel constructor before this class's fields are set, so it must rely
     * only on constant keys.
     */
    public ArrayList<String> requiredJSONKeys() {
        ArrayList<String> result = super.requiredJSONKeys();

        result.add("identifier");
        result.add("packageURL");
        result.add("byteSize");

        return result;
    }

    public String toString() {
        StringBuilder result = new StringBuilder();

        // A null field is printed as the word null, for example identifier='null'.
        result.append("AdInfo")
                .append("@")
                .append(Integer.toHexString(super.hashCode()))
                .append("{ identifier='")
                .append(mIdentifier)
                .append("', url='")
                .append(mPackageURL)
                .append("', size=")
                .append(mByteSize)
                .append(" }");

        return result.toString();
    }
}
