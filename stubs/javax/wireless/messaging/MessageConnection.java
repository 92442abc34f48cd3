// Stand-in for JSR 120's MessageConnection (no registry serves the Wireless Messaging API):
// only what the game calls, close() from Connection.
package javax.wireless.messaging;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
}
