/*
 * Turns issue metadata XML into the JSON dictionary that Issue's constructor reads, then builds
 * the Issue from it. parse walks the root's element children once and sorts page, spread, article
 * and ad elements into four arrays. page builds each page's portrait and landscape dictionaries
 * from its orientation children. The static helpers convert attributes: attributes copies the
 * present ones as strings, putNumber and size parse doubles, words splits space-separated lists,
 * and children yields only element nodes in document order. Failures from the XML parser, a number
 * parse or the Issue constructor all surface as one XMLParsingException.
 */
package fi.selbenix.editions.reader.model;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Reads the issue metadata XML into an {@link Issue}, through the same JSON form as issue.json:
 * <pre>
 * &lt;issue id title productName productTag adSlotName maximumZoomFactor nativeRenderVariant commonBitmapStorePath&gt;
 *   &lt;page indexInIssue guid analyticsID noAdsAfter adSlotNames="a b"&gt;
 *     &lt;orientation orientation="1|2" width height filePath mdfPath bitmapStorePath textStorePath&gt;
 *       &lt;thumbnail width height filePath/&gt;
 *       &lt;link x y width height url/&gt;
 *       &lt;crosswords&gt;the JSON array of the page's crosswords and sudokus&lt;/crosswords&gt;
 *   &lt;spread leftPageIndex rightPageIndex forcedPageOrientation/&gt;
 *   &lt;article title author kicker shortDescription pageIndexes="0 1"/&gt;
 *   &lt;ad identifier/&gt;
 * </pre>
 */
public class IssueXMLParser {

	public Issue parse(InputStream inputStream) throws XMLParsingException {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// External entities, such as a referenced DTD, are answered by this resolver instead
			// of being loaded from their system ids.
			builder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			Element root = builder.parse(inputStream).getDocumentElement();
			// Only attributes present on the root are copied, so a missing one leaves its key out
			// of the dictionary.
			JSONObject issue = attributes(root, "id", "title", "productName", "productTag", "adSlotName",
					"commonBitmapStorePath");
			putNumber(issue, root, "maximumZoomFactor");
			// parseBoolean is true only for the text true, ignoring case, so an absent or other
			// value gives false.
			issue.put("nativeRenderVariant", Boolean.parseBoolean(root.getAttribute("nativeRenderVariant")));
			JSONArray pages = new JSONArray();
			JSONArray spreads = new JSONArray();
			JSONArray articles = new JSONArray();
			JSONArray ads = new JSONArray();
			for (Element child : children(root)) {
				// Tags other than these four are skipped, and each array keeps its elements in
				// document order.
				switch (child.getTagName()) {
					case "page":
						pages.put(page(child));
						break;
					case "spread":
						JSONObject spread = new JSONObject();
						putNumber(spread, child, "leftPageIndex");
						putNumber(spread, child, "rightPageIndex");
						putNumber(spread, child, "forcedPageOrientation");
						spreads.put(spread);
						break;
					case "article":
						JSONObject article = attributes(child, "title", "author", "kicker", "shortDescription");
						// For example, pageIndexes="0 1" becomes the array [0, 1]; a word that is
						// not an integer throws and fails the whole parse.
						article.put("pageIndexes", words(child.getAttribute("pageIndexes"), true));
						articles.put(article);
						break;
					case "ad":
						ads.put(child.getAttribute("identifier"));
						break;
				}
			}
			// All four arrays are put even when they are empty.
			issue.put("pages", pages).put("spreads", spreads).put("articles", articles).put("adIdentifiers", ads);
			return new Issue(issue);
		} catch (Exception e) {
			// Every exception, including NumberFormatException and JSONException, is wrapped and
			// kept as the cause.
			throw new XMLParsingException("Invalid issue XML", e);
		}
	}

	private static JSONObject page(Element element) throws Exception {
		JSONObject page = attributes(element, "guid", "analyticsID");
		// indexInIssue is required: when it is missing, parseInt throws and the whole parse fails.
		page.put("indexInIssue", Integer.parseInt(element.getAttribute("indexInIssue")));
		page.put("noAdsAfter", Boolean.parseBoolean(element.getAttribute("noAdsAfter")));
		if (element.hasAttribute("adSlotNames")) {
			page.put("adSlotNames", words(element.getAttribute("adSlotNames"), false));
		}
		// Every element child of a page is read as an orientation, whatever its tag.
		for (Element orientationElement : children(element)) {
			int orientation = Integer.parseInt(orientationElement.getAttribute("orientation"));
			JSONObject json = new JSONObject();
			json.put("orientation", orientation);
			json.put("pageFileReference", attributes(orientationElement, "filePath", "mdfPath", "bitmapStorePath", "textStorePath"));
			json.put("pageSize", size(orientationElement));
			JSONArray thumbnails = new JSONArray();
			JSONArray links = new JSONArray();
			for (Element child : children(orientationElement)) {
				if (child.getTagName().equals("thumbnail")) {
					thumbnails.put(new JSONObject().put("size", size(child)).put("fileReference", attributes(child, "filePath")));
				} else if (child.getTagName().equals("link")) {
					JSONArray area = new JSONArray();
					for (String name : new String[] {"x", "y", "width", "height"}) {
						area.put(Double.parseDouble(child.getAttribute(name)));
					}
					links.put(new JSONObject().put("area", area).put("url", child.getAttribute("url")));
				} else if (child.getTagName().equals("crosswords")) {
					// The text must parse as a JSON array; a later crosswords child replaces an
					// earlier one.
					json.put("crosswords", new JSONArray(child.getTextContent()));
				}
			}
			json.put("thumbnails", thumbnails);
			// Unlike thumbnails, the links key is left out when the orientation has no links.
			if (links.length() > 0) {
				json.put("links", links);
			}
			// Only orientation 2 is landscape, so 1 or any other number goes to portrait, and a
			// later orientation of the same kind replaces an earlier one.
			page.put(orientation == 2 ? "landscapePageOrientation" : "portraitPageOrientation", json);
		}
		return page;
	}

	private static JSONObject size(Element element) throws Exception {
		return new JSONObject().put("width", Double.parseDouble(element.getAttribute("width")))
				.put("height", Double.parseDouble(element.getAttribute("height")));
	}

	private static JSONObject attributes(Element element, String... names) throws Exception {
		JSONObject json = new JSONObject();
		for (String name : names) {
			if (element.hasAttribute(name)) {
				json.put(name, element.getAttribute(name));
			}
		}
		return json;
	}

	private static void putNumber(JSONObject json, Element element, String name) throws Exception {
		if (element.hasAttribute(name)) {
			json.put(name, Double.parseDouble(element.getAttribute(name)));
		}
	}

	/**
	 * Example: " 3 7 " trims to "3 7" and gives [3, 7] when numbers is true. Blank text splits
	 * into a single empty piece, which is skipped, so the result is an empty array.
	 */
	private static JSONArray words(String text, boolean numbers) {
		JSONArray array = new JSONArray();
		for (String word : text.trim().split("\\s+")) {
			if (!word.isEmpty()) {
				array.put(numbers ? (Object) Integer.parseInt(word) : word);
			}
		}
		return array;
	}

	/**
	 * Copies only element nodes into a new list, so text, whitespace and comment nodes between
	 * elements are skipped.
	 */
	private static Iterable<Element> children(Element element) {
		java.util.List<Element> elements = new java.util.ArrayList<Element>();
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				elements.add((Element) nodes.item(i));
			}
		}
		return elements;
	}
}
