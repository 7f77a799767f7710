package kr.co.seltetro.f3render;

/**
 * Title and text of a message box, carried to the main thread in a Message.
 */
class DialogMessage {
	public final String title;
	public final String message;

	public DialogMessage(String title, String message) {
		this.title = title;
		this.message = message;
	}
}
