/*
 * Sets up a WebRTC viewer session for a doorbell over a Kinesis Video signaling channel, using
 * state inherited from the base controller. startPeerConnection resolves the signaling host and
 * ICE servers, converts the ICE servers for the peer client and connects a KinesisSignalingClient.
 * initiateCall creates the local offer, and the SDP callbacks pass the remote answer or offer to
 * the peer client.
 */
package com.bradalia.luna.system.videostream.eagle

import com.amazonaws.services.kinesisvideosignaling.model.IceServer
import com.bradalia.luna.model.doorbell.Doorbell
import com.bradalia.luna.system.videostream.eagle.signaling.KinesisEndpointsResolver
import com.bradalia.luna.system.videostream.eagle.signaling.KinesisSignalingClient
import com.bradalia.luna.system.videostream.eagle.signaling.SignalServerInfo
import com.bradalia.luna.ui.main.doorbell.TextureViewRenderer
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription
import unnamed.AnalyticsEvent
import unnamed.BaseStreamController
import unnamed.Injector
import unnamed.PeerConnectionClient
import unnamed.SessionIdGenerator
import unnamed.VideoStream
import unnamed.bk5
import unnamed.uja

class EagleVulcanController(
    events: VideoStream.Events,
    doorbell: Doorbell,
    dispatcher: CoroutineDispatcher,
    peerConnectionClient: PeerConnectionClient
) : BaseStreamController(events, doorbell, peerConnectionClient) {
    private val coroutineScope: CoroutineScope
    /**
     * A random UUID made once per controller, and the same value goes to the endpoint lookup and
     * to the signaling client.
     */
    private var mClientId: String

    @Inject
    lateinit var endpointsResolver: KinesisEndpointsResolver

    init {
        coroutineScope = CoroutineScope(dispatcher)
        mClientId = UUID.randomUUID().toString()
        // Fills endpointsResolver, which is lateinit, so reading it before this call throws.
        Injector.get().inject(this)
    }

    private suspend fun getAWSSignalEndpoints(): SignalServerInfo {
        return withContext(bk5.b()) {
            val kinesisEndpointsResolver = endpointsResolver
            // A null channel ARN or doorbell id throws here, and startPeerConnection's catch turns
            // that into an error event.
            val kinesisChannelARN = doorbell.kinesisChannelARN!!
            val clientId = mClientId
            val doorbellId = doorbell.id!!
            kinesisEndpointsResolver.getServerInfo(kinesisChannelARN, doorbellId, clientId, "VIEWER")
        }
    }

    override fun initiateCall() {
        super.initiateCall()
        // Each call starts a fresh session id before the offer is created.
        sessionId.set(SessionIdGenerator.generate())
        peerClient.createOffer()
        reconnecting.set(false)
        scheduleRemoteSdpTimeout()
        AnalyticsEvent("Vulcan").addProperty("Stream", "Step 2: Requested").log()
    }

    override fun onChannelOpen() {
        super.onChannelOpen()
        peerClient.setListener(this)
    }

    override fun onRemoteDescriptionSet(sdp: SessionDescription) {
    }

    override fun onSdpAnswerReceived(sessionDescription: SessionDescription) {
        // Marks the remote SDP as received before it is applied.
        remoteSdpReceived.set(true)
        peerClient.setRemoteDescription(sessionDescription, null)
    }

    override fun onSdpOfferReceived(sessionDescription: SessionDescription) {
        peerClient.setRemoteDescription(sessionDescription, null)
    }

    override fun replaceSurface(surface: TextureViewRenderer) {
        updateSurface(surface)
    }

    override fun startPeerConnection() {
        coroutineScope.launch(bk5.b()) {
            try {
                val signalServerInfo = getAWSSignalEndpoints()
                // Assigned to the inherited field, and given this controller and the shared client
                // id.
                signalingClient = KinesisSignalingClient(
                    signalServerInfo.host.toString(),
                    this@EagleVulcanController,
                    mClientId
                )

                val signalServerInfoList: List<IceServer> = signalServerInfo.iceServers

                val iceServerList = ArrayList<PeerConnection.IceServer>(signalServerInfoList.size)

                for (server in signalServerInfoList) {

                    // Copies each AWS ICE entry's URIs, username and password into a WebRTC
                    // IceServer, so two returned servers give a two-entry list.
                    val iceServer = PeerConnection.IceServer.builder(server.uris)
                        .setUsername(server.username)
                        .setPassword(server.password).createIceServer()

                    iceServerList.add(iceServer)
                }

                peerClient.setIceServers(iceServerList)
                peerClient.setSdpSemantics(PeerConnection.SdpSemantics.UNIFIED_PLAN)
                // Connect runs last, so the ICE servers and Unified Plan semantics are already set
                // on the peer client.
                signalingClient?.connect()
            } catch (e: Exception
            ) {
                // Any exception from resolving, converting or connecting ends here: it is reported
                // through events.onError with true and logged, not rethrown.
                events.onError("Error establishing socket connection to signalling server", true)
                LOG.a(e.message, e)
            }
        }
    }

    companion object {
        private val LOG = uja.k(EagleVulcanController::class.java)
    }
}
