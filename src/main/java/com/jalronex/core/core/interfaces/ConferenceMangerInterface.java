/*
 * Declares conference control operations on top of the inherited breakout ones. They cover
 * starting and leaving a conference, hand raising, pinning, content permission, camera, audio and
 * video toggles, sending raw string events to the server, and pausing and resuming the app
 * preview. Only signatures are given, so the string initConfernce returns and the meaning of
 * exitType belong to implementers.
 */
package com.jalronex.core.core.interfaces;

import com.jalronex.core.breakout.interfaces.IBreakOut;
import com.jalronex.core.entity.data.Participant;
import com.jalronex.core.entity.params.ConferenceParams;
import com.jalronex.core.entity.params.ViewParams;

import java.util.List;

public interface ConferenceMangerInterface extends IBreakOut {

    String initConfernce(ConferenceParams params) throws IllegalAccessException;

    void exitConfernce(int exitType);

    void raiseHand(boolean raiseHand);

    Participant me();

    void contentPermission(final String peerId, final boolean allowRequest);

    void pinUsers(List<String> pinId);

    void onAppPause();

    void onAppResumes(ViewParams previewView);

    void drawVideoOnSurface(ViewParams viewParams);

    void toggleCamera();

    boolean enableVideo(boolean status);

    boolean enableAudio(boolean status);

    void makeCoHost(String CoHostId, String peerId);

    void sendDataToServer(String events, String data);

    void scaleDownVideoOnOrientation(boolean orientationLandScape);

    int getHandRaisedCount();
}
