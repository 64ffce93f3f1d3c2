/*
 * Carries the temporary AWS access key, secret key, session token and expiration read from a
 * credentials response.
 */
package com.bradalia.luna.system.videostream.eagle.credentials

import unnamed.g3f

data class AWSCredentialsResponse(
    @field:g3f("accessKeyId") val accessKeyId: String,
    @field:g3f("secretAccessKey")
    val secretAccessKey: String,
    @field:g3f("sessionToken") val sessionToken: String,
    @field:g3f("expiration")
    val expiration: String
)
