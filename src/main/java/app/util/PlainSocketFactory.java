/*
 * Channel factory for unencrypted connections: the socket channel is passed through unwrapped, and
 * each socket object is built around the listener given at construction.
 */
package app.util;

import java.net.Socket;
import java.nio.channels.ByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.WebSocketListener;
import org.java_websocket.drafts.Draft;

import factory.ChannelFactory;

public class PlainSocketFactory implements ChannelFactory {
    private final WebSocketListener listener;

    public PlainSocketFactory(WebSocketListener listener) {
        this.listener = listener;
    }

    @Override
    public ByteChannel createChannel(SocketChannel channel, SelectionKey key, String host, int port) {
        // No wrapping layer, so bytes go straight over the raw channel.
        return channel;
    }

    @Override
    public WebSocket createWebSocket(WebSocketListener connectReadThread, Draft draft, Socket socket) {
        // Events of every socket made here go to the listener stored by the constructor.
        return new WebSocketImpl(this.listener, draft);
    }


}
