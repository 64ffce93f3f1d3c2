/*
 * Turns raw text frames from the signaling socket into WebRTC events for the jvh.a listener. Each
 * frame is read into a KinesisSignalEvent with Gson and checked for a type and a payload. Its
 * Base64 payload is then decoded into a SessionDescription or an IceCandidate.
 * processIncomingSocketMessage is the only entry point, and the class keeps no state between
 * messages apart from the injected listener and Gson instance.
 */
package com.bradalia.luna.system.videostream.eagle.signaling

import android.util.Base64

import com.bradalia.luna.system.videostream.eagle.model.KinesisSignalEvent
import com.google.gson.Gson

import org.webrtc.IceCandidate
import org.webrtc.SessionDescription

import unnamed.aw8
import unnamed.jvh
import unnamed.uja

internal class KinesisSignalMessageProcessor(
    private val events: jvh.a,
    private val gson: Gson = Gson()
){
    fun processIncomingSocketMessage(message: String) {
        // This substring test runs on the raw text before parsing, so a frame that mentions the
        // key anywhere, even outside the payload, still goes on to Gson.
        if (!message.contains(MESSAGE_PAYLOAD)) {
            LOG.b("onMessage: No Message payload found")
            return
        }
        // Malformed JSON makes Gson throw here, and this method does not catch the exception.
        val message = gson.fromJson(message, KinesisSignalEvent::class.java)
        if (message.messageType == null || message.messagePayload.isNullOrEmpty() || message.messagePayload == null) {
            LOG.b("onMessage:  Invalid Message received")
            return
        }
        // A messageType that matches none of the three constants falls through every branch, and
        // the message is dropped without a log line.
        when (message.messageType) {
            SDP_OFFER -> {
                LOG.b("onMessage: Offer received: SenderClientId=${message.senderClientId}")
                // The offer payload, like an answer payload, is Base64-encoded JSON that needs
                // decoding first.
                val sdpMsg = extractSdpMessage(message.messagePayload)
                val sdp = SessionDescription(SessionDescription.Type.OFFER, sdpMsg)
                events.onSdpOfferReceived(sdp)
            }

            SDP_ANSWER -> {
                LOG.b("onMessage: Answer received: SenderClientId=${message.senderClientId}")
                val sdpMsg = extractSdpMessage(message.messagePayload)
                val sdp = SessionDescription(SessionDescription.Type.ANSWER, sdpMsg)
                events.onSdpAnswerReceived(sdp)
            }

            ICE_CANDIDATE -> {
                LOG.b("onMessage: Ice Candidate received: SenderClientId=${message.senderClientId}")
                val iceCandidate = extractIceCandidate(message.messagePayload)
                events.onRemoteIceCandidate(iceCandidate)
            }
        }
    }

    /**
     * Invalid Base64 makes Base64.decode throw IllegalArgumentException. Offers and answers both
     * take the "sdp" field from the decoded UTF-8 text.
     */
    private fun extractSdpMessage(offerEvent: String): String {
        val decodeSdpOffer = String(Base64.decode(offerEvent, Base64.DEFAULT), Charsets.UTF_8)
        val sdpOfferString = aw8.c(decodeSdpOffer).q().F("sdp").u()
        return sdpOfferString
    }

    private fun extractIceCandidate(message: String): IceCandidate? {
        val decoded = Base64.decode(message, Base64.DEFAULT)
        val payload = aw8.c(String(decoded, Charsets.UTF_8)).q()
        // toString() of a JSON string element keeps its surrounding quotes, so they are stripped here
        val sdpMid = payload.F("sdpMid").toString()
            .let { if (it.length > 2) it.substring(1, it.length - 1) else it }
        // No quote stripping happens here, so text that is not a plain integer throws
        // NumberFormatException and the whole candidate becomes null. processIncomingSocketMessage
        // still forwards that null to onRemoteIceCandidate.
        val sdpMLineIndex = try {
            payload.F("sdpMLineIndex").toString().toInt()
        } catch (e: NumberFormatException) {
            LOG.d("Invalid sdpMLineIndex")
            return null
        }
        // The trim applies only above two characters: a quoted 0 is three characters long and
        // becomes 0, while two bare quote marks stay as they are.
        val candidate = payload.F("candidate").toString()
            .let { if (it.length > 2) it.substring(1, it.length - 1) else it }
        return IceCandidate(sdpMid, sdpMLineIndex, candidate)
    }
    companion object {
        private val LOG = uja.k(KinesisSignalMessageProcessor::class.java)
        private const val MESSAGE_PAYLOAD = "messagePayload"
        private const val SDP_OFFER = "SDP_OFFER"
        private const val SDP_ANSWER = "SDP_ANSWER"
        private const val ICE_CANDIDATE = "ICE_CANDIDATE"
    }
}
