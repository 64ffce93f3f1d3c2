// Stand-in of the WebRTC library (org.webrtc, native code not available here): a sink that records the frames it gets to a Y4M file of a fixed size.
package org.webrtc;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class VideoFileRenderer implements VideoSink {
    private final FileOutputStream out;
    private final int frameSize;

    public VideoFileRenderer(String outputFile, int outputFileWidth, int outputFileHeight, EglBase.Context sharedContext) throws IOException {
        out = new FileOutputStream(outputFile);
        frameSize = outputFileWidth * outputFileHeight * 3 / 2;
        out.write(("YUV4MPEG2 C420 W" + outputFileWidth + " H" + outputFileHeight + " Ip F30:1 A1:1\n").getBytes(StandardCharsets.US_ASCII));
    }

    /** Frames carry no pixels in this stand-in: each is written as a black I420 frame. */
    @Override
    public synchronized void onFrame(VideoFrame frame) {
        byte[] data = new byte[frameSize];
        java.util.Arrays.fill(data, frameSize * 2 / 3, frameSize, (byte) 128);
        try {
            out.write("FRAME\n".getBytes(StandardCharsets.US_ASCII));
            out.write(data);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public synchronized void release() {
        try {
            out.close();
        } catch (IOException ignored) {
        }
    }
}
