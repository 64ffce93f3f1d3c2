// STAND-IN for the lock maker's SDK (not available): the kinds of credential a lock takes.
package com.augustsdk.device.communication.model

enum class CredentialType { Pin, Fingerprint }
