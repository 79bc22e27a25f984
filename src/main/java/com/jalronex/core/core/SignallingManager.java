/*
 * Maintains a single Socket.IO signalling connection and turns server events into calls on one
 * OnSignallingEvents callback. connectSignalling creates a socket, attaches one listener per event
 * name, and then connects, in that order. Each listener sends its event name and the first
 * argument as text to onSignalReceived; ping and pong are only logged, and connect sends a fixed
 * text. sendMessage emits only while the shared socket field exists and reports connected.
 * disconnectSignalling closes that socket and sets the field to null, so the next
 * connectSignalling starts from a new socket.
 */
package com.jalronex.core.core;

import android.content.Context;

import com.jalronex.core.core.interfaces.OnSignallingEvents;
import com.jalronex.core.entity.params.SignalParams;
import com.jalronex.core.log.VConsolLogger;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

/**
 * Holds at most one socket at a time in the socket field. Incoming traffic arrives through the
 * listener fields, and outgoing traffic goes through sendMessage.
 */
class SignallingManager {

    /**
     * Receives every forwarded event. It is set only in the constructor and is never null-checked,
     * so a handler would throw a NullPointerException if the constructor was given null.
     */
    private OnSignallingEvents signallingEvents = null;
    /**
     * Holds the parameters from the latest connectSignalling call. Each new call overwrites it.
     */
    private SignalParams signalParams = null;
    private Context context = null;

    /**
     * Null before the first connectSignalling and again after disconnectSignalling. isSocketReady
     * and disconnectSignalling both check it for null before using it.
     */
    private Socket socket = null;

    /**
     * Only stores the callback and the context and opens no connection. connectSignalling has to
     * be called before any event can arrive or any message can be sent.
     */
    public SignallingManager(Context context, OnSignallingEvents _signallingEvents){
        VConsolLogger.print("SignallingMananger","creating signalling manager ...");
        this.signallingEvents = _signallingEvents;
        this.context = context;
    }

    /**
     * Each listener field wraps one private handler in an Emitter.Listener. Keeping them as fields
     * means registerSocketEvents attaches these same instances. Because they are instance
     * initialisers, they already exist before any socket is created.
     */
    Emitter.Listener connectListener                                 = args -> onConnected(args);
    Emitter.Listener waitingRoomListener                             = args -> onWaitingRoom(args);
    Emitter.Listener waitingRoomPermittedListener                    = args -> onWaitingRoomPermitted(args);
    Emitter.Listener meetingPendingStartListener                     = args -> onMeetingPendingStart(args);
    Emitter.Listener successListener                                 = args -> onConnectionSuccess(args);
    Emitter.Listener modeListener                                    = args -> onMode(args);
    Emitter.Listener statusListener                                  = args -> onStatus(args);
    Emitter.Listener errorListener                                   = args -> onError(args);
    Emitter.Listener offerListener                                   = args -> onOffer(args);
    Emitter.Listener iceListener                                     = args -> onIce(args);
    Emitter.Listener answerListener                                  = args -> onAnswer(args);
    Emitter.Listener lockedListener                                  = args -> onConferenceLocked(args);
    Emitter.Listener contentStartListener                            = args -> onContentStart(args);
    Emitter.Listener contentPictureUpdateListener                    = args -> onContentUpdate(args);
    Emitter.Listener contentCloseListener                            = args -> onContentStop(args);
    Emitter.Listener participantsListener                            = args -> onParticipants(args);
    Emitter.Listener participantJoinedListener                       = args -> onParticipantJoined(args);
    Emitter.Listener participantLeftListener                         = args -> onParticipantLeft(args);
    Emitter.Listener muteListener                                    = args -> onMute(args);
    Emitter.Listener muteAllListener                                 = args -> onMuteAll(args);
    Emitter.Listener disconnectListener                              = args -> onDisconnected(args);
    Emitter.Listener closeListener                                   = args -> onClose(args);
    Emitter.Listener activeChatListener                              = args -> onActiveChat(args);
    Emitter.Listener passiveChatListener                             = args -> onPassiveChat(args);
    Emitter.Listener waitingRoomChatListener                         = args -> onWaitingRoomChat(args);
    Emitter.Listener recordStartListener                             = args -> onRecordStart(args);
    Emitter.Listener recordCloseListener                             = args -> onRecordClose(args);
    Emitter.Listener rtmpStartListener                               = args -> onRtmpStart(args);
    Emitter.Listener rtmpCloseListener                               = args -> onRtmpClose(args);
    Emitter.Listener audioMutedListener                              = args -> onAudioMuted(args);
    Emitter.Listener videoMutedListener                              = args -> onVideoMuted(args);
    Emitter.Listener promotedSuccessListener                         = args -> onPromotedSuccess(args);
    Emitter.Listener userPinningListener                             = args -> onUserPinning(args);
    Emitter.Listener coWatchListener                                 = args -> onCoWatch(args);
    Emitter.Listener speakingListener                                = args -> onSpeaking(args);
    Emitter.Listener requestContentPermissionListener                = args -> onRequestContentPermission(args);
    Emitter.Listener contentPermissionResponseModeratorListener      = args -> onContentPermissionResponseModerator(args);
    Emitter.Listener coHostTokenListener                             = args -> onCoHostToken(args);
    Emitter.Listener contentPermissionResponseListener               = args -> onContentPermissionResponse(args);
    Emitter.Listener needsContentPermissionListener                  = args -> onNeedsContentPermission(args);
    Emitter.Listener handRaisedListener                              = args -> onHandRaised(args);
    Emitter.Listener contentViewOfferListener                        = args -> onContentViewOffer(args);
    Emitter.Listener customEventModeratorListener                    = args -> onCustomEventModerator(args);
    Emitter.Listener customEventActiveListener                       = args -> onCustomEventActive(args);
    Emitter.Listener customEventAllListener                          = args -> onCustomEventAll(args);
    Emitter.Listener conferenceInfoUpdatedListener                   = args -> onConferenceInfoUpdated(args);
    Emitter.Listener breakoutRoomMoveListener                        = args -> onBreakoutRoomMove(args);
    Emitter.Listener breakoutRoomEndListener                         = args -> onBreakoutRoomEnd(args);
    Emitter.Listener breakoutRoomLeaveListener                       = args -> onBreakoutRoomLeave(args);
    Emitter.Listener layoutListener                                  = args -> onLayout(args);
    /**
     * Method references to the static onPing and onPong handlers. These only log, so heartbeat
     * events are never passed to signallingEvents.
     */
    Emitter.Listener pingListener                                    = SignallingManager::onPing;
    Emitter.Listener pongListener                                    = SignallingManager::onPong;

    /**
     * Like most handlers here, this reads args[0], so it expects the server to send at least one
     * argument with the event. toString on a JSON payload gives its JSON text, so an object
     * payload with a field a set to 1 reaches the callback as the text {"a":1}.
     */
    private void onMeetingPendingStart(Object[] args) {
        VConsolLogger.print("SignallingMananger","onMeetingPendingStart "+args[0]);
        // The name passed to onSignalReceived matches the socket event name registered in
        // registerSocketEvents. The receiver can therefore switch on the same strings the server
        // uses.
        signallingEvents.onSignalReceived("meeting-pending-start", args[0].toString());
    }

    private void onVideoMuted(Object[] args) {
        signallingEvents.onSignalReceived("video-muted", args[0].toString());
    }

    private void onPromotedSuccess(Object[] args) {
        signallingEvents.onSignalReceived("promoted-success", args[0].toString());
    }

    private void onUserPinning(Object[] args) {
        signallingEvents.onSignalReceived("user-pinning", args[0].toString());
    }

    private void onCoWatch(Object[] args) {
        signallingEvents.onSignalReceived("co-watch", args[0].toString());
    }

    private void onSpeaking(Object[] args) {
        signallingEvents.onSignalReceived("speaking", args[0].toString());
    }

    private void onRequestContentPermission(Object[] args) {
        signallingEvents.onSignalReceived("request-content-permission", args[0].toString());
    }

    private void onContentPermissionResponseModerator(Object[] args) {
        signallingEvents.onSignalReceived("content-permission-response-moderator", args[0].toString());
    }

    private void onCoHostToken(Object[] args) {
        signallingEvents.onSignalReceived("co-host-token", args[0].toString());
    }

    private void onContentPermissionResponse(Object[] args) {
        signallingEvents.onSignalReceived("content-permission-response", args[0].toString());
    }

    private void onNeedsContentPermission(Object[] args) {
        signallingEvents.onSignalReceived("needs-content-permission", args[0].toString());
    }

    /**
     * The event named success is forwarded as "success". This is separate from the transport-level
     * "connect" event that onConnected handles.
     */
    private void onConnectionSuccess(Object[] args) {
        VConsolLogger.print("SignallingMananger","onConnectionSuccess ... "+args[0]);
        signallingEvents.onSignalReceived("success", args[0].toString());
    }

    private void onHandRaised(Object[] args) {
        signallingEvents.onSignalReceived("hand-raised", args[0].toString());
    }

    private void onContentViewOffer(Object[] args) {
        signallingEvents.onSignalReceived("content-view-offer", args[0].toString());
    }

    private void onCustomEventModerator(Object[] args) {
        signallingEvents.onSignalReceived("custom-event-moderator", args[0].toString());
    }

    private void onCustomEventActive(Object[] args) {
        signallingEvents.onSignalReceived("custom-event-active", args[0].toString());
    }

    private void onCustomEventAll(Object[] args) {
        signallingEvents.onSignalReceived("custom-event-all", args[0].toString());
    }

    private void onConferenceInfoUpdated(Object[] args) {
        signallingEvents.onSignalReceived("conference-info-updated", args[0].toString());
    }

    private void onBreakoutRoomMove(Object[] args) {
        signallingEvents.onSignalReceived("breakout-room-move", args[0].toString());
    }

    private void onBreakoutRoomEnd(Object[] args) {
        signallingEvents.onSignalReceived("breakout-room-end", args[0].toString());
    }

    private void onBreakoutRoomLeave(Object[] args) {
        signallingEvents.onSignalReceived("breakout-room-leave", args[0].toString());
    }

    /**
     * Logs the payload with an extra tag, so layout traffic can be filtered in the console. It
     * then forwards the payload unchanged.
     */
    private void onLayout(Object[] args) {
        VConsolLogger.print("SignallingMananger","SOCK_EVENT_LAYOUT onLayout : "+args[0].toString());
        signallingEvents.onSignalReceived("layout", args[0].toString());
    }

    /**
     * Forwards the server's mode payload as text under the name "mode".
     */
    private void onMode(Object[] args) {
        VConsolLogger.print("SignallingMananger","onMode ... "+args[0]);
        signallingEvents.onSignalReceived("mode", args[0].toString());
    }

    /**
     * Static because it uses no instance state. It logs without the payload and does not call
     * signallingEvents.
     */
    private static void onPing(Object[] args) {
        VConsolLogger.print("SignallingMananger","Event_PING_PONG onPing : ");
    }

    private static void onPong(Object[] args) {
        VConsolLogger.print("SignallingMananger","Event_PING_PONG onPong : ");
    }

    /**
     * Forwards status updates as text under the name "status" after logging them.
     */
    private void onStatus(Object[] args) {
        VConsolLogger.print("SignallingMananger","onStatus ... "+args[0]);
        signallingEvents.onSignalReceived("status", args[0].toString());

    }

    /**
     * Builds a socket but does not connect it; IO.socket only sets up the client. forceNew asks
     * for a new Manager instead of sharing one cached for the same URL. With reconnection false, a
     * dropped link stays down until connectSignalling runs again. Limiting transports to websocket
     * skips HTTP long-polling. The query becomes "auth=" followed by the token, so a token abc
     * gives auth=abc.
     */
    private Socket createSocket(SignalParams signalParams) {
        try
        {
            IO.Options options = new IO.Options();
            options.forceNew = true;
            options.reconnection = false;
            options.path = signalParams.getSignalPath();
            options.transports = new String[]{"websocket"};
            options.query = "auth="+signalParams.getToken();

            Socket socket = IO.socket(signalParams.getSignalUrl(),options);

            // the query carries the auth token, so it is not logged
            VConsolLogger.print("SignallingMananger", "createSocket: QParams : auth=*** \n url : "+signalParams.getSignalUrl()+"\npath" + signalParams.getSignalPath());
            return socket;
        } catch (URISyntaxException e) {
            // A malformed signal URL raises URISyntaxException, which is turned into an unchecked
            // IllegalStateException. The caller only gets the fixed text "Signalling failed",
            // without the URL.
            throw new IllegalStateException(new StringBuilder(50).append("Signalling failed").toString());
        }
    }

    /**
     * Forwards the payload of the socket's "error" event as text under the name "error".
     */
    private void onError(Object[] args) {
        VConsolLogger.print("SignallingMananger","onError ... "+args[0]);
        signallingEvents.onSignalReceived("error", args[0].toString());
    }

    /**
     * Passes the offer payload on as text. Any parsing of it is left to the callback.
     */
    private void onOffer(Object[] args) {
        VConsolLogger.print("SignallingMananger","onOffer ... "+args[0]);
        signallingEvents.onSignalReceived("offer", args[0].toString());

    }

    /**
     * Passes ICE candidate payloads on as they arrive, one call per event.
     */
    private void onIce(Object[] args) {
            VConsolLogger.print("SignallingMananger","onIce ... "+args[0]);
            signallingEvents.onSignalReceived("ice", args[0].toString());
    }

    /**
     * Ignores args and always sends the fixed payload "Connected". This handler therefore works
     * even when the event carries no arguments.
     */
    private void onConnected(final Object[] args) {
            VConsolLogger.print("SignallingMananger","onConneted ... ");
            signallingEvents.onSignalReceived("connect", "Connected");
    }

    /**
     * Must run before socket.connect() so that events fired during the handshake, such as
     * "connect", already have listeners. Emitter.on adds a listener rather than replacing one, so
     * calling this twice on the same socket would deliver every event twice.
     */
    private void registerSocketEvents(Socket socket) {
        if (socket == null) {
            throw new IllegalStateException(new StringBuilder(50).append("No socket connection exist").toString());
        }

        // Socket.on returns the emitter, which lets every registration be chained. Each event name
        // is paired with the listener whose handler sends the same name, so adding an event takes
        // a listener field, a handler and one entry here.
        socket.on("connect", connectListener)
                .on("disconnect", disconnectListener)
                .on("error", errorListener)
                .on("ping", pingListener)
                .on("pong", pongListener)

                .on("waiting-room",waitingRoomListener)
                .on("waiting-room-permitted",waitingRoomPermittedListener)
                .on("meeting-pending-start",meetingPendingStartListener)
                .on("success", successListener)
                .on("mode", modeListener)
                .on("answer", answerListener)
                .on("offer", offerListener)
                .on("ice", iceListener)
                .on("status", statusListener)
                .on("content-start", contentStartListener)
                .on("content-picture-update", contentPictureUpdateListener)
                .on("content-close", contentCloseListener)
                .on("participants", participantsListener)
                .on("participant-joined", participantJoinedListener)
                .on("participant-left", participantLeftListener)
                .on("locked", lockedListener)
                .on("muteall", muteAllListener)
                .on("mute", muteListener)
                .on("close",closeListener)
                .on("active-chat",activeChatListener)
                .on("passive-chat",passiveChatListener)
                .on("waiting-room-chat",waitingRoomChatListener)
                .on("record-start",recordStartListener)
                .on("record-close",recordCloseListener)
                .on("rtmp-start",rtmpStartListener)
                .on("rtmp-close",rtmpCloseListener)
                .on("audio-muted",audioMutedListener)

                .on("video-muted",videoMutedListener)
                .on("promoted-success",promotedSuccessListener)
                .on("user-pinning",userPinningListener)
                .on("co-watch",coWatchListener)
                .on("speaking",speakingListener)


                .on("hand-raised",handRaisedListener)
                .on("request-content-permission",requestContentPermissionListener)
                .on("content-permission-response-moderator",contentPermissionResponseModeratorListener)
                .on("content-permission-response",contentPermissionResponseListener)
                .on("needs-content-permission",needsContentPermissionListener)

                .on("content-view-offer",contentViewOfferListener)
                .on("co-host-token",coHostTokenListener)
                .on("conference-info-updated",conferenceInfoUpdatedListener)

                .on("custom-event-moderator",customEventModeratorListener)
                .on("custom-event-active",customEventActiveListener)
                .on("custom-event-all",customEventAllListener)

                .on("breakout-room-move",breakoutRoomMoveListener)
                .on("breakout-room-end",breakoutRoomEndListener)
                .on("breakout-room-leave",breakoutRoomLeaveListener)
                .on("layout",layoutListener);
}

    /**
     * Reports that the client is being held in a waiting room, passing the server's payload
     * through as text.
     */
    private void onWaitingRoom(Object[] args) {
        VConsolLogger.print("SignallingMananger","onWaitingRoom "+args[0]);

        signallingEvents.onSignalReceived("waiting-room", args[0].toString());
    }

    /**
     * Forwards the answer payload as text under the name "answer".
     */
    private void onAnswer(Object[] args) {
        VConsolLogger.print("SignallingMananger","onAnswer ... "+args[0]);
        signallingEvents.onSignalReceived("answer",args[0].toString());
    }

    /**
     * Guard for sendMessage. A null socket is logged with printe.
     * A socket that fails the second check is logged with print.
     */
    private boolean isSocketReady() {
        // The socket is null before any connectSignalling and after disconnectSignalling. Both
        // cases are logged at error level through printe.
        if (socket == null) {
            VConsolLogger.printe("SignallingMananger","sendMessage Sent message to server Failed 'socket' null");
            return false;
        }
        // connected() stays false from the connect() call until the handshake finishes. A
        // sendMessage made right after connectSignalling therefore returns here, and the message
        // is dropped rather than queued.
        if (!socket.connected()) {
            VConsolLogger.print("SignallingMananger","sendMessage Failed 'socket' not connected!");
            return false;
        }
        return true;
    }

    /**
     * Forwards the conference lock event as "locked", the same name as the socket event.
     */
    private void onConferenceLocked(Object[] args) {
        VConsolLogger.print("SignallingMananger","onConferenceLocked ... "+args[0]);

        signallingEvents.onSignalReceived("locked",args[0].toString());
    }

    /**
     * Forwards content-start, the first of the three content events; the others are picture
     * updates and close.
     */
    private void onContentStart(Object[] args) {
        VConsolLogger.print("SignallingMananger","onContentStart ... "+args[0]);
        signallingEvents.onSignalReceived("content-start",args[0].toString());
    }

    /**
     * The method name differs from the event, but the forwarded name is still the socket event
     * name, content-picture-update.
     */
    private void onContentUpdate(Object[] args) {
        VConsolLogger.print("SignallingMananger","onContentUpdate ... "+args[0]);
        signallingEvents.onSignalReceived("content-picture-update",args[0].toString());
    }

    /**
     * The method is named onContentStop, but it forwards the name "content-close", matching the
     * socket event.
     */
    private void onContentStop(Object[] args) {
        VConsolLogger.print("SignallingMananger","onContentStop ... "+args[0]);
        signallingEvents.onSignalReceived("content-close",args[0].toString());
    }

    /**
     * Forwards the participants payload as text and leaves its parsing to the callback.
     */
    private void onParticipants(Object[] args) {
        VConsolLogger.print("SignallingMananger","onParticipants ... "+args[0]);
        signallingEvents.onSignalReceived("participants",args[0].toString());
    }

    private void onParticipantJoined(Object[] args) {
        VConsolLogger.print("SignallingMananger","onParticipantJoined ... "+args[0]);
        signallingEvents.onSignalReceived("participant-joined",args[0].toString());
    }

    /**
     * Forwards participant-left as text. The log line has no separator before the payload.
     */
    private void onParticipantLeft(Object[] args) {
        VConsolLogger.print("SignallingMananger","onParticipantLeft"+args[0]);
        signallingEvents.onSignalReceived("participant-left",args[0].toString());
    }

    private void onMute(Object[] args) {
        VConsolLogger.print("SignallingMananger","onMute "+args[0]);
        signallingEvents.onSignalReceived("mute",args[0].toString());
    }

    /**
     * Kept separate from onMute because the server uses two event names, "muteall" and "mute", and
     * each is forwarded under its own name.
     */
    private void onMuteAll(Object[] args) {
        VConsolLogger.print("SignallingMananger","onMuteAll "+args[0]);
        signallingEvents.onSignalReceived("muteall",args[0].toString());

    }

    /**
     * Forwards the server's permission to leave the waiting room, as "waiting-room-permitted".
     */
    private void onWaitingRoomPermitted(Object[] args) {
        VConsolLogger.print("SignallingMananger","onWaitingRoomPermitted "+args[0]);

        signallingEvents.onSignalReceived("waiting-room-permitted",args[0].toString());
    }

    /**
     * Forwards the payload of the socket's "disconnect" event under the name "disconnect".
     * Reconnection is turned off in createSocket, so after this event the link stays closed until
     * connectSignalling runs again.
     */
    private void onDisconnected(Object[] args) {
        VConsolLogger.print("SignallingMananger","onDisconnected ... "+args[0]);

        signallingEvents.onSignalReceived("disconnect",args[0].toString());
    }

    /**
     * This handler and the ones that follow it, up to onAudioMuted, forward without logging. Each
     * still reads args[0].
     */
    private void onClose(Object[] args) {
        signallingEvents.onSignalReceived("close",args[0].toString());
    }

    private void onActiveChat(Object[] args) {
        signallingEvents.onSignalReceived("active-chat",args[0].toString());
    }

    private void onPassiveChat(Object[] args) {
        signallingEvents.onSignalReceived("passive-chat",args[0].toString());
    }

    private void onWaitingRoomChat(Object[] args) {
        signallingEvents.onSignalReceived("waiting-room-chat",args[0].toString());
    }

    private void onRecordStart(Object[] args) {
        signallingEvents.onSignalReceived("record-start",args[0].toString());
    }

    private void onRecordClose(Object[] args) {
        signallingEvents.onSignalReceived("record-close",args[0].toString());
    }

    private void onRtmpStart(Object[] args) {
        signallingEvents.onSignalReceived("rtmp-start",args[0].toString());
    }

    private void onRtmpClose(Object[] args) {
        signallingEvents.onSignalReceived("rtmp-close",args[0].toString());
    }

    private void onAudioMuted(Object[] args) {
        signallingEvents.onSignalReceived("audio-muted",args[0].toString());
    }

    /**
     * Does nothing when the socket is null. Otherwise the socket is disconnected and cleared,
     * whether or not it has finished connecting.
     */
    protected void disconnectSignalling() {
        VConsolLogger.print("SignallingMananger","disconnectSignalling Trying to disconnect socket.");

        // The early return means repeated calls, or a call before any connect, do nothing beyond
        // the first log line.
        if (socket == null) return;

        // disconnect() closes the socket whether it is connected or still in its handshake.
        socket.disconnect();
        // Clearing the field makes later sendMessage calls fail the null check. It also lets a
        // following connectSignalling put a new socket in this field.
        socket = null;

        VConsolLogger.print("SignallingMananger","disconnectSignalling socket disconnect fired");
    }

    /**
     * Runs createSocket, then registerSocketEvents, then connect; that order is required. A
     * malformed URL throws before any socket is stored, because createSocket throws before the
     * socket field is assigned.
     */
    protected void connectSignalling(SignalParams  _signalParams) {

        VConsolLogger.print("SignallingMananger","initlizing signalling manager ...");

        signalParams = _signalParams;

        // The socket field is replaced here, before any listener is attached.
        socket = createSocket(_signalParams);

        registerSocketEvents(socket);
        VConsolLogger.print("SignallingMananger","Registering socket events..");

        // connect() returns the same socket instance, so this assignment leaves the field
        // unchanged. The connection then completes in the background.
        socket = socket.connect();
        VConsolLogger.print("SignallingMananger","Connecting socket  ...");
    }

    /**
     * Fails silently when isSocketReady returns false, so callers get no signal that the message
     * was dropped. The message is emitted as one plain string, so any JSON must already be
     * serialised by the caller.
     */
    protected void sendMessage(String event, String message) {
        VConsolLogger.print("SignallingMananger","sendMessage " + "Trying to commnicate with server event '"+event+"' message "+message);
        if (!isSocketReady()) return;
        // Emits a single string argument on the given event name, with no acknowledgement
        // callback.
        socket.emit(event, message);
        VConsolLogger.print("SignallingMananger","sendMessage message sent to server.");
    }
}
