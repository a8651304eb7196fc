/*
 * Helpers for request strings: an HTTP Basic Authorization value and a query string built from
 * ordered key-value pairs.
 */
package fi.selbenix.common.networking;

import android.util.Base64;

import fi.selbenix.common.extensions.QueryKeyValuePair;

import java.nio.charset.Charset;
import java.util.List;

import kotlin.text.Charsets;

public final class NetworkUtils {

	public static final String BASIC_AUTH_PREFIX = "Basic ";

	public static final String encodeBasicAuthorization(String user, String password) {
		// For user "a" and password "b" the credentials are "a:b", which Base64 turns into "YTpi",
		// giving "Basic YTpi".
		String credentials = new StringBuilder(user).append(":").append(password).toString();
		Charset utf8Charset = Charsets.UTF_8;
		byte[] bytes = credentials.getBytes(utf8Charset);
		byte[] data = bytes;
		// NO_WRAP keeps the output on one line, as a header value needs.
		String base64String = Base64.encodeToString(data, Base64.NO_WRAP);

		return BASIC_AUTH_PREFIX + base64String;
	}

	public static final String queryStringFromQueryParams(List<QueryKeyValuePair> queryParams) {
		String query = "";

		for (QueryKeyValuePair queryParam : queryParams) {
			String key = queryParam.component1();
			String value = queryParam.component2();
			// "&" goes before every pair but the first, and a null value writes the bare key. So
			// [(a,1),(b,null)] gives "a=1&b", and an empty list gives "".
			query = query + (query.length() > 0 ? "&" : "") + key;
			if (value != null) {
				query = query + "=" + value;
			}
		}
		return query;
	}

}
