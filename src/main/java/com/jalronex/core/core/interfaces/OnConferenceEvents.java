/*
 * Declares every callback a conference listener must implement, in addition to the inherited
 * breakout callbacks. Each method delivers one kind of update about connection, participants,
 * media, content sharing, chat, recording, streaming, locking or moderation, mostly as typed data
 * objects. None has a default body, so an implementer must provide all of them.
 */
package com.jalronex.core.core.interfaces;

import com.jalronex.core.breakout.interfaces.IOnBreakoutListner;
import com.jalronex.core.core.stat.NetworkStatMessage;
import com.jalronex.core.entity.data.Chat;
import com.jalronex.core.entity.data.CoHostTokenData;
import com.jalronex.core.entity.data.ConnectionData;
import com.jalronex.core.entity.data.ContentPermissionData;
import com.jalronex.core.entity.data.ContentPermissionResponseData;
import com.jalronex.core.entity.data.ContentStatusData;
import com.jalronex.core.entity.data.ContentUpdateData;
import com.jalronex.core.entity.data.CowatchData;
import com.jalronex.core.entity.data.LockedData;
import com.jalronex.core.entity.data.Mode;
import com.jalronex.core.entity.data.MuteData;
import com.jalronex.core.entity.data.MuteMeData;
import com.jalronex.core.entity.data.MutedStatusData;
import com.jalronex.core.entity.data.Participant;
import com.jalronex.core.entity.data.PendingData;
import com.jalronex.core.entity.data.PromoteData;
import com.jalronex.core.entity.data.RecordData;
import com.jalronex.core.entity.data.RtmpDataFromServer;
import com.jalronex.core.entity.data.WaitingRoom;

import java.util.List;

public interface OnConferenceEvents extends IOnBreakoutListner
{
        void onPromotedSuccess(PromoteData promoteData);
        /**
         * The layout type arrives as a free-form string together with a Participant.
         */
        void onLayoutChange(String type, Participant participant);
        void onPreviewReady();
        void onPeerVideoConnected();
        void onConferenceInfoUpdate(String message);
        void reconnectMeeting();
        /**
         * Both the event type and its data arrive as raw strings rather than typed objects.
         */
        void onCustomConferenceEvents(String type, String data);
        void onContentUpdate(ContentUpdateData contentUpdateData);
        void onWaitingRoom(WaitingRoom waitingRoom);
        /**
         * Keyed by peer id string rather than by a Participant object.
         */
        void onQualityUpdate(String peerId, NetworkStatMessage networkStatMessage);
        void onContentSettingsChanged(ContentPermissionData permissionData);
        void onUserSpeaks(Participant participant);
        void onInitParticipantList(List<Participant> list);
        /**
         * Delivers three separate lists in one call rather than one participant at a time.
         */
        void onParticipants(List<Participant> speakers, List<Participant> rasiedHands, List<Participant> viewers);
        void onKickout();
        /**
         * One method with a boolean flag instead of separate join and leave callbacks.
         */
        void onParticipant(Participant participant, boolean isJoined);
        void onVideoMuted(MutedStatusData mutedStatusData);
        void onAudioMuted(MutedStatusData mutedStatusData);
        void onMuteAll(MuteData muteAllData);
        void onConnectionSuccess(ConnectionData connectionData);
        void onContentShareRequest(List<Participant> list);
        /**
         * Both this and onContentStoped pass a content status object together with a Participant.
         */
        void onContentStarted(ContentStatusData contentStartData, Participant participant);
        void onCowatchEvents(CowatchData cowatchData);
        void onContentStoped(ContentStatusData contentStoped,Participant participant);
        void onContentPermissionResult(ContentPermissionResponseData contentPermissionResponseData);
        void onParticipantStatus(Participant participant);
        void onRTMPStoped(RtmpDataFromServer rtmpDataFromServer);
        void onRTMPStarted(RtmpDataFromServer rtmpDataFromServer);
        /**
         * The chat type is a plain int, and this interface defines no constants for it.
         */
        void onChat(int chatType, Chat chat);
        void onMode(Mode mode);
        void onCoHostToken(CoHostTokenData coHostTokenData);
        void onConfernceLocked(LockedData lockedData);
        void onConfernceExited();
        void onMuteFromServer(MuteMeData muteData);
        void onRecordStarted(RecordData recordData);
        void onRecordStoped(RecordData recordData);
        void onPendingAccept(PendingData pendingData);
}
