package fi.selbenix.editions.reader.model;

/**
 * Thrown when issue metadata XML cannot be read or does not describe a valid issue.
 */
public class XMLParsingException extends Exception {
	public XMLParsingException(String message, Throwable cause) {
		super(message, cause);
	}
}
