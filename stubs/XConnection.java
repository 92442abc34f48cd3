// Stand-in for the billing SMS channel that BaseCanvas.sendSms sends through. It answers
// unpaid: close(), which sends, fails with an IOException. Only a test's own call to
// answerPaid(true) makes it answer paid.
import java.io.IOException;

import javax.wireless.messaging.MessageConnection;

public class XConnection implements MessageConnection {
	private static boolean paid;

	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	public void close() throws IOException {
		if (!paid) {
			throw new IOException("billing refused: unpaid");
		}
	}
}
