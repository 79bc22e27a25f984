package factory;

import java.io.IOException;
import java.net.Socket;
import java.nio.channels.ByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketListener;
import org.java_websocket.drafts.Draft;

/**
 * Makes the channel a websocket client talks through, and the websocket on it.
 */
public interface ChannelFactory {
    ByteChannel createChannel(SocketChannel channel, SelectionKey key, String host, int port) throws IOException;

    WebSocket createWebSocket(WebSocketListener listener, Draft draft, Socket socket);
}
