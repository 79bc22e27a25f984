/*
 * Serves as the app-facing entry point for a conference, forwarding media, layout and breakout
 * requests to a ConferenceManagerHelper that initConfernce creates. Before initConfernce, each
 * forwarding method does nothing or returns a fallback because the helper is null. The exiting
 * flag is set by exitConfernce and cleared only by initConfernce. It makes the same methods return
 * early, so after an exit the instance ignores calls until the next init.
 */
package com.jalronex.core.core;

import android.content.Context;

import com.jalronex.core.breakout.BreakOutJoinResponse;
import com.jalronex.core.core.interfaces.ConferenceMangerInterface;
import com.jalronex.core.entity.data.Participant;
import com.jalronex.core.entity.params.ConferenceParams;
import com.jalronex.core.entity.params.ViewParams;
import com.jalronex.core.log.VConsolLogger;
import com.jalronex.core.utils.LibrarySupport;

import java.util.ArrayList;
import java.util.List;

/**
 * The conference manager manages all conference tasks
 */


public class ConferenceManager implements ConferenceMangerInterface {
    private static final String TAG = "ConferenceManager";
    /**
     * Shared instance created lazily by getInstance. The public constructor still allows separate
     * instances that do not share it.
     */
    private static ConferenceManager conferenceManager;
    private Context context;
    private SignallingManager signallingMananger = null;
    private ConferenceParams conferenceParams = null;
    private ConferenceManagerHelper conferenceManagerHelper = null;
    /**
     * Checked first by every public instance method except initConfernce, which clears it, and
     * getConferenceParams.
     */
    private boolean exiting = false;

    public ConferenceManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is kept. Later calls return the existing instance and ignore
     * appContext.
     */
    public static ConferenceManager getInstance(Context appContext) {
        if (conferenceManager == null) {
            conferenceManager = new ConferenceManager(appContext);
            VConsolLogger.print(TAG, "creating  conference ...");

        }
        return conferenceManager;
    }

    @Override
    public void breakoutRejoinToParentRoom(String parentMeetingId) {
        // This logs at error level before the exit and helper checks, so the log appears even when
        // the call is ignored.
        VConsolLogger.printe(TAG, "breakoutRejoinToParentRoom ");
        if (exiting || conferenceManagerHelper == null) {
            return;
        }
        this.conferenceManagerHelper.rejoinParentRoom(parentMeetingId);
    }

    @Override
    public void breakoutRoomJoinResponse(BreakOutJoinResponse response) {
        if (exiting || conferenceManagerHelper == null) {
            return;
        }
        // Only ACCEPT leads to a join. REJECT and a null response both take the else branch and
        // are just logged.
        if (response == BreakOutJoinResponse.ACCEPT) {
            VConsolLogger.print(TAG, "Breakout room Accepted join");
            this.conferenceManagerHelper.joinBreakoutRoom();
        } else {
            VConsolLogger.printe(TAG, "Breakout room rejected join");

        }
    }

    @Override
    public void contentPermission(String participantId, boolean acceptInvite) {
        if (exiting) {
            return;
        }
        if (conferenceManagerHelper != null) {
            conferenceManagerHelper.sendContentPermissionResponse(participantId, acceptInvite);
        }
    }

    @Override
    public void drawVideoOnSurface(ViewParams viewParams) {
        if (exiting) {
            return;
        }
        if (conferenceManagerHelper != null) {
            conferenceManagerHelper.arrangeLayout(viewParams);
        }
    }

    @Override
    public boolean enableAudio(boolean enable) {
        if (exiting) {
            return false;
        }
        if (conferenceManagerHelper != null) {
            VConsolLogger.printe(TAG, "Enabling audio");
            // The helper's own result is returned. Since false also covers exiting and a missing
            // helper, false does not tell a failure apart from a no-op.
            return conferenceManagerHelper.enableAudio(enable);
        } else {
            VConsolLogger.printe(TAG, "Enabling audio failed. conferenceManagerHelper is null");

        }
        return false;
    }

    @Override
    public boolean enableVideo(boolean enable) {
        if (exiting) {
            return false;
        }
        if (conferenceManagerHelper != null) {
            VConsolLogger.printe(TAG, "Enabling video");
            // Video uses the helper's two-argument form, with true fixed as the second argument.
            return conferenceManagerHelper.enableVideo(enable, true);
        } else {
            VConsolLogger.printe(TAG, "Enabling video failed. conferenceManagerHelper is null");

        }


        return false;
    }

    @Override
    public void exitConfernce(int exitCode) {
        if (exiting) {
            return;
        }
        // Set before the helper call, so any manager method invoked while the helper shuts down
        // returns early. A second exit is ignored until initConfernce runs again.
        exiting = true;
        if (conferenceManagerHelper != null) {
            VConsolLogger.printe(TAG, "Exiting conference.");
            conferenceManagerHelper.exitConference(exitCode);
        } else {
            VConsolLogger.printe(TAG, "Enabling audio failed. conferenceManagerHelper is null");


        }
    }

    public ConferenceParams getConferenceParams() {
        return conferenceParams;
    }

    @Override
    public int getHandRaisedCount() {

        // Returns 0 while exiting or before initConfernce has created the helper.
        if (exiting || conferenceManagerHelper == null) {
            return 0;
        }
        return conferenceManagerHelper.getRaisedHandCount();
    }

    @Override
    public String initConfernce(ConferenceParams conferenceParams) throws IllegalAccessException {
        VConsolLogger.print(TAG, "initializing  conference ...");
        // Clears the exit flag so an instance that was exited can be reused, and replaces the
        // params from any previous session.
        exiting = false;
        this.conferenceParams = conferenceParams;
        conferenceManagerHelper = new ConferenceManagerHelper(context, conferenceParams);
        // The helper and the signalling manager refer to each other. The signalling manager gets
        // the helper at construction and the helper gets the signalling manager next, both before
        // connectSignalling starts the connection.
        signallingMananger = new SignallingManager(context, conferenceManagerHelper);
        conferenceManagerHelper.setSignalling(signallingMananger);
        signallingMananger.connectSignalling(conferenceParams.getSignalParams());
        VConsolLogger.print(TAG, "Conference initlized successfully.");


        // Returns the library version string rather than any session identifier.
        return LibrarySupport.Companion.libraryVersion();

    }

    @Override
    public void makeCoHost(String participantId, String token) {
        if (exiting) {
            return;
        }
        if (conferenceManagerHelper != null) {
            conferenceManagerHelper.sendCoHostToken(participantId, token);
        }
    }

    @Override
    public Participant me() {
        if (exiting) {
            // While exiting, a new Participant built from an empty string is returned instead of
            // null. Before initConfernce the result is null, so callers see two different
            // fallbacks.
            return new Participant("");
        }
        if (conferenceManagerHelper != null) {
            return conferenceManagerHelper.getMe();
        }
        return null;
    }

    @Override
    public void onAppPause() {
        if (exiting) {
            return;
        }
        if (conferenceManagerHelper != null) {
            conferenceManagerHelper.pauseApp();
        }
    }

    @Override
    public void onAppResumes(ViewParams viewParams) {
        if (exiting) {
            return;
        }
        if (conferenceManagerHelper != null) {
            conferenceManagerHelper.resumeApp(viewParams);
        }
    }

    @Override
    public void pinUsers(List<String> pinnedUseres) {

        if (exiting) {
            return;
        }
        // A null list reaches the helper as null because the null check precedes the instanceof
        // test. An ArrayList is passed by reference, so the helper sees the caller's own list.
        if (conferenceManagerHelper != null) {
            // Lists that are not an ArrayList are copied into one.
            conferenceManagerHelper.pinUsers(pinnedUseres == null || pinnedUseres instanceof ArrayList
                    ? (ArrayList<String>) pinnedUseres : new ArrayList<>(pinnedUseres));
        }
    }

    @Override
    public void raiseHand(boolean raise) {
        if (exiting) {
            return;
        }
        VConsolLogger.printe(TAG, "Raise hand");
        if (conferenceManagerHelper != null) {
            conferenceManagerHelper.raiseHand(raise);

        }
    }

    @Override
    public void scaleDownVideoOnOrientation(boolean adapt) {
        if (exiting) {
            return;
        }
        if (conferenceManagerHelper != null) {
            conferenceManagerHelper.adaptVideo(adapt);
        }
    }


    @Override
    public void sendDataToServer(String event, String data) {
        if (exiting) {
            return;
        }
        if (conferenceManagerHelper != null) {
            conferenceManagerHelper.sendEvent(event, data);
        }
    }

    @Override
    public void toggleCamera() {
        if (exiting) {
            return;
        }
        if (conferenceManagerHelper != null) {
            VConsolLogger.printe(TAG, "toggling camera");
            conferenceManagerHelper.toggleCamera();
        }
    }

}
