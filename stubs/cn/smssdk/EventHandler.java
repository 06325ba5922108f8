// Stand-in for the SMS SDK's EventHandler: SMSSDK reports each finished step through afterEvent.
package cn.smssdk;

public abstract class EventHandler {
	public void afterEvent(int event, int result, Object data) {
	}
}
