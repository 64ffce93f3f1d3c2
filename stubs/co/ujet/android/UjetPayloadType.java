// Stand-in of the UJET support SDK (co.ujet.android, not served by the Maven registry): the kinds of payload the app is asked to sign.
package co.ujet.android;

public enum UjetPayloadType { AuthToken, CustomData }
