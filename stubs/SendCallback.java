/**
 * Stand-in for the SMS billing SDK (not rebuilt): the callback that receives a send's result,
 * 0 sent, 1 and 2 failed.
 */
public interface SendCallback {
	void onSendResult(int result);
}
