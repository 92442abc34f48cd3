// Stand-in for JSR 120's TextMessage (no registry serves the Wireless Messaging API):
// only the member the game calls.
package javax.wireless.messaging;

public interface TextMessage {
	void setPayloadText(String data);
}
