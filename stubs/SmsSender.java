import java.util.Vector;

/**
 * Stand-in for the SMS billing SDK (not rebuilt): sends nothing and answers unpaid (1). Only a
 * test's own call may set answer to 0 (sent). Each send is kept in outbox as "address:text".
 */
public final class SmsSender {
	static int answer = 1;
	static Vector outbox = new Vector();

	public static void send(String address, String text, int priceInFen, SendCallback callback) {
		outbox.addElement(address + ":" + text);
		callback.onSendResult(answer);
	}
}
