// Stand-in of the UJET support SDK (co.ujet.android, not served by the Maven registry): the state of the support session.
package co.ujet.android;

public enum UjetStatus { None, InProgress }
