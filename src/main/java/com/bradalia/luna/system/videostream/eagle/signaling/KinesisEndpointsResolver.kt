/*
 * Gathers what a viewer needs to join a Kinesis Video signaling channel. It loads session
 * credentials for a doorbell and asks the Kinesis Video service for the channel's HTTPS and WSS
 * endpoints. It then fetches the ICE servers from the HTTPS endpoint and signs the WSS URL. The
 * awsCredentials field is assigned first in getServerInfo and read by both client builders and the
 * signer, so those helpers only work after that assignment.
 */
package com.bradalia.luna.system.videostream.eagle.signaling

import com.amazonaws.auth.AWSSessionCredentials
import com.amazonaws.regions.Region
import com.amazonaws.services.kinesisvideo.AWSKinesisVideoClient
import com.amazonaws.services.kinesisvideo.model.ChannelRole
import com.amazonaws.services.kinesisvideo.model.GetSignalingChannelEndpointRequest
import com.amazonaws.services.kinesisvideo.model.SingleMasterChannelEndpointConfiguration
import com.amazonaws.services.kinesisvideosignaling.AWSKinesisVideoSignalingClient
import com.amazonaws.services.kinesisvideosignaling.model.GetIceServerConfigRequest
import com.bradalia.luna.system.videostream.eagle.credentials.CredentialsProvider
import com.bradalia.luna.system.videostream.eagle.util.AwsV4Signer
import java.net.URI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class KinesisEndpointsResolver(
	private val credentialsProvider: CredentialsProvider
) {
	private val region = "eu-west-1"

	/**
	 * Reading this before getServerInfo assigns it throws UninitializedPropertyAccessException.
	 * Each call to getServerInfo overwrites it.
	 */
	private lateinit var awsCredentials: AWSSessionCredentials

	private fun getAWSKinesisVideoClient(): AWSKinesisVideoClient {
		return AWSKinesisVideoClient(awsCredentials).apply {
			setRegion(Region.getRegion(region))
			setSignerRegionOverride(region)
			setServiceNameIntern("kinesisvideo")
		}
	}

	private fun getAWSKinesisVideoSignalingClient(endpoint: String): AWSKinesisVideoSignalingClient {
		return AWSKinesisVideoSignalingClient(awsCredentials).apply {
			setRegion(Region.getRegion(region))
			setServiceNameIntern("kinesisvideo")
			setSignerRegionOverride(region)
			// Sends signaling calls to the channel-specific HTTPS endpoint returned by
			// getSignalingChannelEndpoint instead of the regional default.
			setEndpoint(endpoint)
		}
	}

	private fun getSignedUri(viewerEndpoint: String, webSocketEndpoint: String): URI {
		val endpoint = URI.create(viewerEndpoint)
		val awsAccessKey = awsCredentials.awsAccessKeyId
		val awsSecretKey = awsCredentials.awsSecretKey
		val sessionToken = awsCredentials.sessionToken
		return AwsV4Signer.sign(
			endpoint,
			awsAccessKey,
			awsSecretKey,
			sessionToken,
			URI.create(webSocketEndpoint),
			region
		)
	}

	suspend fun getServerInfo(
		channelARN: String,
		doorbellId: String,
		clientId: String,
		role: String
	): SignalServerInfo {
		// The SDK calls below block the thread, so they run on the IO dispatcher.
		return withContext(Dispatchers.IO) {
			credentialsProvider.initializeForDoorbell(doorbellId)
			// The cast throws ClassCastException if the provider returns credentials without a
			// session token.
			awsCredentials = credentialsProvider.getCredentials() as AWSSessionCredentials

			val endpoints = getAWSKinesisVideoClient().getSignalingChannelEndpoint(
				GetSignalingChannelEndpointRequest()
					.withChannelARN(channelARN)
					.withSingleMasterChannelEndpointConfiguration(
						SingleMasterChannelEndpointConfiguration()
							.withProtocols("WSS", "HTTPS")
							.withRole(ChannelRole.VIEWER)
					)
			)

			// first throws NoSuchElementException if the response lists no endpoint with this
			// protocol.
			val httpsEndpoint =
				endpoints.resourceEndpointList.first { it.protocol == "HTTPS" }.resourceEndpoint
			val webSocketEndpoint =
				endpoints.resourceEndpointList.first { it.protocol == "WSS" }.resourceEndpoint

			val signalingClient = getAWSKinesisVideoSignalingClient(httpsEndpoint)

			val iceResponse = signalingClient.getIceServerConfig(
				GetIceServerConfigRequest()
					.withChannelARN(channelARN)
					.withClientId(role)
			)

			// The channel ARN and client ID travel as query parameters. Those parameters are part
			// of what getSignedUri signs.
			val endpoint = "$webSocketEndpoint?X-Amz-ChannelARN=$channelARN&X-Amz-ClientId=$clientId"
			val webSocketSignedUri = getSignedUri(endpoint, webSocketEndpoint)
			SignalServerInfo(webSocketSignedUri, iceResponse.iceServerList.toList())
		}
	}
}
