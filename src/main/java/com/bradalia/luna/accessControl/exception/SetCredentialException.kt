/*
 * Exception for a credential that cannot be set, carrying its FailureReason.
 */
package com.bradalia.luna.accessControl.exception

class SetCredentialException(

    val reason: FailureReason

) : AccessControlException("Unable to set credential: $reason", null, reason.name) {

    enum class FailureReason {

        NO_KEYPAD_ASSOCIATED,

    }

}
