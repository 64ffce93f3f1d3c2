/*
 * Reports the download progress of OkHttp responses to an RxJava FlowableSubscriber.
 * ProgressNetworkInterceptor replaces each response body with a ProgressResponseBody. That body's
 * source wraps the original so that every read emits a pair of the bytes read so far and the
 * declared content length. Reaching the end of the stream completes the subscriber, and an
 * IOException during a read is forwarded as an error before being rethrown. Every response passing
 * through one interceptor shares the same subscriber.
 */
package com.bradalia.luna.utils.libextensions;

import androidx.core.util.Pair;

import io.reactivex.FlowableSubscriber;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import org.slf4j.LoggerFactory;

public class OkHttpProgress {

    static {
        LoggerFactory.getLogger(OkHttpProgress.class);
    }

    public static class ProgressResponseBody extends ResponseBody {

        public final FlowableSubscriber<Pair<Long, Long>> subscriber;
        public final ResponseBody body;
        public BufferedSource source;

        public ProgressResponseBody(ResponseBody body, FlowableSubscriber<Pair<Long, Long>> subscriber) {
            this.body = body;
            this.subscriber = subscriber;
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public BufferedSource source() {
            // The wrapped source is built lazily and cached, so repeated source() calls share one
            // byte counter.
            if (source == null) {
                source = Okio.buffer(wrapSource(body.source()));
            }
            return source;
        }

        // Reports the bytes read so far and the total length to the subscriber on every read
        public final Source wrapSource(Source source) {
            return new ForwardingSource(source) {
                long bytesRead = 0L;

                @Override
                @SuppressWarnings("ConstantConditions")
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read;
                    try {
                        read = super.read(sink, byteCount);
                    } catch (IOException e) {
                        if (subscriber != null) {
                            subscriber.onError(e);
                        }
                        throw e;
                    }
                    // An end-of-stream result of -1 adds nothing; for example, reads of 8192, then
                    // 1000, then -1 report 8192, 9192, and 9192 again just before onComplete.
                    bytesRead += read != -1 ? read : 0;
                    if (subscriber != null) {
                        // The second value comes from contentLength(), which OkHttp reports as -1
                        // when the length is unknown.
                        subscriber.onNext(Pair.create(bytesRead, body.contentLength()));
                        if (read == -1) {
                            subscriber.onComplete();
                        }
                    }
                    return read;
                }
            };
        }
    }

    public static class ProgressNetworkInterceptor implements Interceptor {

        public FlowableSubscriber<Pair<Long, Long>> subscriber;

        public ProgressNetworkInterceptor(FlowableSubscriber<Pair<Long, Long>> subscriber) {
            this.subscriber = subscriber;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);

            // Only the body is swapped; newBuilder keeps the status, headers and request of the
            // original response.
            return response.newBuilder()
                    .body(new ProgressResponseBody(response.body(), subscriber))
                    .build();
        }
    }
}
