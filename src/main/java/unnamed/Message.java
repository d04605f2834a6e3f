package unnamed;

/**
 * Plain holder for a title, a body and a mutable StringBuffer, with no behavior.
 */
final class Message {
	public String title;
	public String body;
	public StringBuffer builder;
}
