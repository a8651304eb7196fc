package fi.selbenix.editions.reader.model;

/**
 * Thrown when a JSON dictionary does not hold what a model needs, such as a required key.
 */
public class JSONParsingException extends Exception {
	public JSONParsingException(String message) {
		super(message);
	}

	public JSONParsingException(String message, Throwable cause) {
		super(message, cause);
	}
}
