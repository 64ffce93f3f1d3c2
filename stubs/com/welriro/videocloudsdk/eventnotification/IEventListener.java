// Stand-in of the WelriRo video cloud SDK (not served by the Maven registry): a listener of SDK events (event type and its parameters).
package com.welriro.videocloudsdk.eventnotification;

public interface IEventListener {
    int onEvent(int event, Object params);
}
