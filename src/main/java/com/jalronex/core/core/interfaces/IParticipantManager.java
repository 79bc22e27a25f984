/*
 * Declares participant bookkeeping: initialization from connection data, updates for single
 * participants or serialized data, pin, speaking, cowatch and hand-raise state, and lookup by peer
 * id or of the local user.
 */
package com.jalronex.core.core.interfaces;

import com.jalronex.core.entity.data.ConnectionData;
import com.jalronex.core.entity.data.CowatchData;
import com.jalronex.core.entity.data.Participant;
import com.jalronex.core.entity.data.SpeakingData;

import java.util.ArrayList;

public interface IParticipantManager {
    void init(ConnectionData connectionData);
    ArrayList<String> pinUser(ArrayList<String> pinIds);
    void updateParticipantStatus(Participant participant);
    int getRaisedHandCount();
    void onParticipant(Participant participant);
    /**
     * Takes participants as a raw string, unlike onParticipant, which takes a parsed object.
     */
    void onParticipants(String data);
    Participant getParticipant(final String peerId);
    void updateSpeakingStatus(SpeakingData speakingData);
    void onUserPinned(ArrayList<String> participantIds);
    void updateCowatch(CowatchData cowatchStatus);
    Participant getMe();
    void contentPermissionRequest(String peerId, boolean permission, boolean isAllowKey);
}
