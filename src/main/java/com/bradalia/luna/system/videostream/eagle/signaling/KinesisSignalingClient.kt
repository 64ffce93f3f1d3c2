/*
 * Connects to a signaling server through a Tyrus WebSocket client and implements jvh by sending
 * offers, answers and ICE candidates as KinesisSignalMessage JSON text. Incoming text frames go
 * from the endpoint's message handler straight to KinesisSignalMessageProcessor. That processor
 * reports to the same jvh.a listener that also receives channel-open and error events. The mutable
 * session is the shared state: connect sets it, while send, isOpen and disconnect read it, so
 * calls made before a successful connect find no session. Connection and send work both run
 * through ec2.d on coroutineScope with an inner ec2.g(bk5.b()) block.
 */
package com.bradalia.luna.system.videostream.eagle.signaling

import androidx.annotation.WorkerThread

import com.bradalia.luna.system.videostream.eagle.model.KinesisSignalMessage
import com.google.gson.Gson

import jakarta.websocket.ClientEndpointConfig
import jakarta.websocket.CloseReason
import jakarta.websocket.Endpoint
import jakarta.websocket.EndpointConfig
import jakarta.websocket.MessageHandler
import jakarta.websocket.Session

import java.io.IOException
import java.net.URI

import org.glassfish.tyrus.client.ClientManager
import org.webrtc.IceCandidate
import org.webrtc.SessionDescription

import unnamed.bk5
import unnamed.ec2
import unnamed.jvh
import unnamed.l44
import unnamed.t44
import unnamed.uja
import unnamed.zs8

internal class KinesisSignalingClient(internal val host: String,
                                      internal val events: jvh.a,
                                      private val clientId: String,
                                      private val dispatcher: l44 = bk5.a()) : jvh {

    private val coroutineScope = t44.a(dispatcher)
    private val messageProcessor = KinesisSignalMessageProcessor(events)
    private val gson = Gson()

    /**
     * Stays null until connect succeeds, and a failed connect leaves the earlier value in place.
     */
    private var session: Session? = null

    internal val endpoint = object : Endpoint() {
        // onChannelOpen is called before the message handler is added, so the listener hears of
        // the open channel before any frame is processed.
        override fun onOpen(session: Session, endpointConfig: EndpointConfig) {
            LOG.b("Registering message handler")
            events.onChannelOpen()
            session.addMessageHandler(object : MessageHandler.Whole<String> {
                override fun onMessage(message: String) {
                    messageProcessor.processIncomingSocketMessage(message)
                }
            })
        }

        override fun onClose(session: Session, closeReason: CloseReason) {
            super.onClose(session, closeReason)
            LOG.b("Session ${session.requestURI} closed with reason ${closeReason.reasonPhrase}")
        }

        // Only the throwable's message, which may be null, reaches events.onError.
        override fun onError(session: Session, thr: Throwable) {
            super.onError(session, thr)
            LOG.d(thr.message)
            events.onError(thr.message)
        }
    }

    /**
     * sessionId and tid are ignored, and unlike the offer, the answer is built without clientId.
     */
    override fun answer(sdp: SessionDescription, sessionId: Long, tid: Int) {
        LOG.b("sending answer: ")
        send(KinesisSignalMessage.createAnswerMessage(sdp))
    }

    override fun connect() {
        ec2.d(coroutineScope, dispatcher) {
            ec2.g(bk5.b()) {
                try {
                    // Each call creates a new ClientManager. An invalid host string makes the URI
                    // constructor throw, and that error lands in the catch below and goes to
                    // events.onError.
                    session = ClientManager().connectToServer(
                        endpoint,
                        ClientEndpointConfig.Builder.create().build(),
                        URI(host)
                    )
                } catch (e: Exception) {
                    events.onError(e.message)
                    LOG.d(e.message)
                }
            }
        }
    }

    override fun disconnect() {
        t44.e(coroutineScope, "Disconnecting from signaling service")
        // isOpen is false whenever session is null, so disconnecting before a successful connect
        // only logs.
        if (isOpen()) {
            LOG.b("disconnect: Closing connection")
            try {
                session?.close()
            } catch (e: IOException) {
                LOG.d("Exception" + e.message);
            }
        } else LOG.b("Connection already closed for ${session?.requestURI}")
    }

    override fun offer(sdp: SessionDescription, wakeUpTid: Int) {
        LOG.b("Sending Offer")
        send(KinesisSignalMessage.createOfferMessage(sdp, clientId));
    }

    /**
     * sessionId and tid are ignored, and the candidate message carries clientId like the offer
     * does.
     */
    override fun sendCandidate(candidate: IceCandidate, sessionId: Long, tid: Int) {
        sendCandidate(KinesisSignalMessage.createIceCandidateMessage(candidate, clientId))
    }

    override fun sendCandidateComplete(sessionId: Long, tid: Int) {
        LOG.b("sendCandidateComplete: NO-OP for Eagle Signaling client")
    }

    override fun sendCandidates(iceBuffer: MutableCollection<IceCandidate>, sessionId: Long, tid: Int) {}

    override fun wakeUp(wakeUpTid: Int) {
        LOG.b("wakeUp: This is a NO-OP for Eagle Signaling Client")
    }

    /**
     * Serializes with Gson and passes the text to the String overload; Kotlin picks between the
     * two send overloads by argument type.
     */
    private fun send(message: KinesisSignalMessage) {
        val jsonMessage = gson.toJson(message)
        LOG.b("Sending JSON Message= $jsonMessage")
        send(jsonMessage)
        LOG.b("Sent JSON Message= $jsonMessage")
    }

    fun isOpen(): Boolean = session?.isOpen == true

    @WorkerThread
    private fun send(message: String): zs8 = ec2.d(coroutineScope, dispatcher) {
        ec2.g(bk5.b()) {
            try {
                // With no session the safe calls skip sending and the text is silently dropped,
                // and an IOException is only logged, never reported to events.
                session?.basicRemote?.sendText(message)
            } catch (e: IOException) {
                LOG.d("Exception" + e.message);
            }
        }
    }

    private fun sendCandidate(candidate: KinesisSignalMessage) {
        LOG.b("Sending Ice candidate message")
        send(candidate)
    }

    companion object {
        private val LOG = uja.k(KinesisSignalingClient::class.java)
    }
}
