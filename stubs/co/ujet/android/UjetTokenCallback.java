// Stand-in of the UJET support SDK (co.ujet.android, not served by the Maven registry): the answer to a signing request.
package co.ujet.android;

public interface UjetTokenCallback {
    void onToken(String token);
}
