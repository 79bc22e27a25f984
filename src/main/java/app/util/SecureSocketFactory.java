/*
 * Channel factory for TLS connections. Each new socket channel is wrapped in an encrypting
 * channel, driven by a client-mode engine from the given SSL context and handed the shared
 * executor. Both constructors end in the two-argument one, which rejects a missing context or
 * executor.
 */
package app.util;

import java.io.IOException;
import java.net.Socket;
import java.nio.channels.ByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import org.java_websocket.SSLSocketChannel2;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.WebSocketListener;
import org.java_websocket.drafts.Draft;

import factory.ChannelFactory;

public class SecureSocketFactory implements ChannelFactory {

    protected SSLContext sslContext;
    protected ExecutorService executor;

    public SecureSocketFactory(SSLContext sslContext) {
        // Without an explicit executor, a single-thread scheduled executor is created for this
        // factory.
        this(sslContext, Executors.newSingleThreadScheduledExecutor());
    }

    @Override
    public ByteChannel createChannel(SocketChannel channel, SelectionKey key, String host, int port) throws IOException {
        // Giving the engine the host and port tells the TLS layer which peer this connection is
        // for.
        SSLEngine engine = this.sslContext.createSSLEngine(host, port);
        // Client mode makes this side start the handshake.
        engine.setUseClientMode(true);
        return new SSLSocketChannel2(channel, engine, this.executor, key);
    }

    @Override
    public WebSocketImpl createWebSocket(WebSocketListener connectReadThread, Draft draft, Socket socket) {
        // Unlike the plain factory, this passes the caller's listener and socket through.
        return new WebSocketImpl(connectReadThread, draft, socket);
    }

    public SecureSocketFactory(SSLContext sslContext, ExecutorService executor) {
        if(sslContext != null && executor != null) {
            this.sslContext = sslContext;
            this.executor = executor;
        } else {
            // Thrown when either argument is null.
            throw new IllegalArgumentException();
        }
    }
}
