/*
 * Only afterEvent exists; the real handler has more callbacks.
 */
package cn.smssdk;

/** Stand-in for the SMS sign-in service's callback; SMSSDK calls it on a background thread. */
public class EventHandler {
	public void afterEvent(int event, int result, Object data) {
	}
}
