// Stand-in for the billing channel's text message: holds the payload that sendSms sets.
import javax.wireless.messaging.TextMessage;

public class XMessage implements TextMessage {
	private String payload;

	public void setPayloadText(String data) {
		payload = data;
	}
}
