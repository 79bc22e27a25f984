/*
 * Shows an incoming video call over the lock screen and, once answered, joins the meeting inside a
 * fragment. The launch intent carries one of two payloads. An answer payload joins at once,
 * preferring the doctor token over the patient token. A full-screen payload shows the caller with
 * answer and decline buttons. Joining shows a non-cancelable connecting dialog, cancels the
 * notification, parses the token into a `PreAuthResponse`, and requests meeting parameters with a
 * bearer header. It then puts a `MeetingFragment` built from the resulting `RoomParams` into the
 * container; failures only dismiss the dialog. Leaving the app, or pressing Back during a meeting,
 * enters picture-in-picture.
 */
package om.gov.moh.phr.activities;

import app.resources.AppLayouts;
import app.resources.AppResourceIds;
import app.resources.AppStrings;
import app.resources.AppStyles;

import app.compat.PipParamsCompat;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Rational;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.jalronex.core.utils.Constants;
import com.wang.avi.AVLoadingIndicatorView;

import app.callbacks.MeetingCallback;

import app.util.AppUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import app.network.ApiUtils;
import om.gov.moh.phr.apimodels.VideoCallNotification;
import om.gov.moh.phr.network.ApiService;
import om.gov.moh.phr.vconsol.entity.MeetingDataFromServer;
import om.gov.moh.phr.vconsol.entity.PreAuthResponse;
import om.gov.moh.phr.vconsol.entity.RoomParams;
import om.gov.moh.phr.vconsol.ui.meeting.MeetingFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoCallActivity extends AppCompatActivity implements MeetingCallback {
    /**
     * Holds the activity for use inside the anonymous callbacks and the dialog builder.
     */
    private final Context context = this;
    private ApiService apiService;
    /**
     * -1 means no notification to cancel; otherwise it is read from the "CANCEL_NOTIFICATION_ID"
     * extra.
     */
    private int notificationId = -1;
    private Dialog loadingDialog;
    /**
     * These two values are set only from an answer payload that asks for feedback, and are handed
     * to the meeting fragment.
     */
    private boolean needFeedback = false;
    private String appointmentId;
    private ConstraintLayout callLayout;
    private FrameLayout fragmentContainer;
    /**
     * Kept so a picture-in-picture change can tell the running meeting to leave.
     */
    private MeetingFragment meetingFragment = null;
    private PreAuthResponse preAuthResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppLayouts.activity_video_call);

        Window window = getWindow();
        // These flags let the call screen appear and be used while the device is locked.
        window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Created once here and reused by `requestMeetingParams`.
        apiService = ApiUtils.retrofit("https://video.example", context).create(ApiService.class);

        callLayout = findViewById(AppResourceIds.call_layout);
        ConstraintLayout videoLayout = findViewById(AppResourceIds.video_layout);
        fragmentContainer = findViewById(AppResourceIds.fragment_container);
        TextView callerHandle = findViewById(AppResourceIds.caller_handle_text);
        Button answerBtn = findViewById(AppResourceIds.answer_button);

        // All setup, including the swipe listener, happens only when the intent has extras;
        // otherwise only the bare layout shows.
        if (getIntent() != null && getIntent().getExtras() != null) {
            notificationId = getIntent().getIntExtra("CANCEL_NOTIFICATION_ID", -1);
            if (getIntent().getSerializableExtra("VIDEO_CALL_ANSWER_PAYLOAD_NOTIFICATION") != null) {
                VideoCallNotification payload = (VideoCallNotification) getIntent().getSerializableExtra("VIDEO_CALL_ANSWER_PAYLOAD_NOTIFICATION");
                if (payload.isNeedFeedback()) {
                    needFeedback = true;
                    appointmentId = payload.getAppointmentId();
                }
                // An answer payload skips the ringing layout and goes straight to the fragment
                // container.
                showFragmentContainer(callLayout, fragmentContainer);
                // The doctor token wins when present and non-empty; for example, an empty doctor
                // token falls back to the patient token.
                if (payload.getDrToken() != null && !payload.getDrToken().isEmpty())
                    handleIncomingCall(notificationId, payload.getDrToken());
                else
                    handleIncomingCall(notificationId, payload.getPatientToken());

            } else if (getIntent().getSerializableExtra("VIDEO_CALL_FULL_SCREEN_PAYLOAD_NOTIFICATION") != null) {
                VideoCallNotification payload = (VideoCallNotification) getIntent().getSerializableExtra("VIDEO_CALL_FULL_SCREEN_PAYLOAD_NOTIFICATION");
                // With "en" selected the handle is shown, otherwise its localized form, followed
                // by a smaller subtitle line added through HTML.
                callerHandle.setText(Html.fromHtml((AppUtils.getSelectedLanguage(context).equalsIgnoreCase("en") ? payload.getHandle() : payload.getHandleNls()) + "<br><small>" + getString(AppStrings.incoming_call_subtitle) + "</small>"));
                String patientToken = payload.getPatientToken();
                // Answering from the ringing screen always uses the patient token.
                answerBtn.setOnClickListener(v -> answerCall(patientToken, v));
                Button declineBtn = findViewById(AppResourceIds.decline_button);
                declineBtn.setOnClickListener(this::declineCall);
            }

            GestureDetector gestureDetector = new GestureDetector(this,
                    new GestureDetector.SimpleOnGestureListener() {

                        @Override
                        public boolean onDown(MotionEvent e) {
                            // Returning true for the down event keeps the touch stream coming, so
                            // later move events can be recognized as a fling.
                            return true;
                        }

                        @Override
                        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                            float diffX = e2.getX() - e1.getX();
                            // Both the horizontal travel and the horizontal speed must exceed 100.
                            // For example, a 150-pixel swipe at 80 pixels per second is ignored. A
                            // qualifying swipe only shows a toast.
                            if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                                if (diffX > 0) {
                                    // Swipe right
                                    Toast.makeText(VideoCallActivity.this, "Swiped right: Call", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Swipe left
                                    Toast.makeText(VideoCallActivity.this, "Swiped left: Message", Toast.LENGTH_SHORT).show();
                                }
                            }
                            return true;
                        }
                    });

            videoLayout.setOnTouchListener((v, event) -> onGestureTouch(gestureDetector, v, event));
        }
    }

    /**
     * The dialog is shown first so it stays visible while the token is parsed and the network call
     * runs. A null or empty token closes it at once and nothing else happens.
     */
    private void handleIncomingCall(int notificationId, String token) {
        showConnectingDialog();
        // `cancelNotification` also requires an ID above 0, so an ID of 0 passes this check but is
        // not cancelled.
        if (notificationId > -1)
            cancelNotification(notificationId);
        if (token != null && !TextUtils.isEmpty(token)) {
            fetchPreAuthResponse(token);
        } else {
            dismissDialog();
        }
    }

    private static boolean onGestureTouch(GestureDetector gestureDetector, View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private void answerCall(String token, View v) {
        // Hides the ringing layout before connecting, so the connecting dialog sits over the empty
        // fragment container.
        showFragmentContainer(callLayout, fragmentContainer);
        handleIncomingCall(notificationId, token);
    }

    private void cancelNotification(int notifyId) {
        if (notifyId > 0) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notifyId);
        }
    }

    private void dismissDialog() {
        // This is null-safe for paths where no dialog was created. It closes only the dialog last
        // stored in the field.
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    private void showFragmentContainer(ConstraintLayout callLayout, FrameLayout fragmentContainer) {
        callLayout.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Declining only clears the notification and closes the screen; no request is sent.
     */
    private void declineCall(View v) {
        if (notificationId > -1)
            cancelNotification(notificationId);
        finish();
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(AppResourceIds.fragment_container);
    }

    private void fetchPreAuthResponse(String serverTokenResponse) {
        preAuthResponse = ApiUtils.parsePreAuthResponse(serverTokenResponse);
        // A null parse result ends the attempt with just the dialog dismissed.
        if (preAuthResponse != null)
            requestMeetingParams(preAuthResponse);
        else
            dismissDialog();
    }

    private void showMeetingFragment(RoomParams roomParams) {
        dismissDialog();
        // Feedback settings from the answer payload travel with the room parameters into the
        // fragment.
        meetingFragment = MeetingFragment.newInstance(roomParams, needFeedback, appointmentId);
        replaceFragment(meetingFragment, "MeetingFragment");
    }

    @Override
    public void onMeetingEnded() {
        // Called through `MeetingCallback`; ending the meeting closes the whole call screen.
        finish();
    }

    private void showConnectingDialog() {

        // Each call builds a new dialog and overwrites the field, so `dismissDialog` reaches only
        // the latest one.
        loadingDialog = new Dialog(context, AppStyles.loading_dialog_theme);
        loadingDialog.setContentView(AppLayouts.dialog_loading);
        TextView loadingText = loadingDialog.findViewById(AppResourceIds.loading_text);
        AVLoadingIndicatorView loadingIndicatorView = loadingDialog.findViewById(AppResourceIds.loading_indicator);
        loadingIndicatorView.show();
        loadingText.setText(context.getResources().getString(AppStrings.connecting_message));
        // Back and outside touches cannot close it; only `dismissDialog` does.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    public void enterPictureInPicture() {
        if (getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            // The aspect ratio follows the full display size; for example, a 1080×2340 display
            // gives a ratio of 1080:2340.
            Rational ratio = new Rational(width, height);
            PictureInPictureParams.Builder pipBuilder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                pipBuilder = PipParamsCompat.newBuilder();
                pipBuilder.setAspectRatio(ratio);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Builder setters change `pipBuilder` itself, so the `build()` passed to
                    // `enterPictureInPictureMode` includes auto-enter and seamless resize on
                    // Android 12 and later.
                    pipBuilder.setAspectRatio(ratio)
                            .setAutoEnterEnabled(true)
                            .setSeamlessResizeEnabled(true)
                            .build();
                }
                enterPictureInPictureMode(pipBuilder.build());
            }
        }
    }

    public void replaceFragment(Fragment someFragment, String tag) {
        // `commitAllowingStateLoss` lets this run from a network callback after state has been
        // saved without throwing. The fragment is also added to the back stack.
        getSupportFragmentManager().beginTransaction().replace(AppResourceIds.fragment_container, someFragment, tag).addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    protected void onUserLeaveHint() {
        // Pressing Home or switching apps moves the call into picture-in-picture instead of
        // stopping it.
        enterPictureInPicture();
        super.onUserLeaveHint();
    }

    @Override
    public void onBackPressed() {
        // Back during a meeting shrinks the call to picture-in-picture rather than popping the
        // fragment or closing the screen.
        if (getCurrentFragment() instanceof MeetingFragment) {
            enterPictureInPicture();
        } else
            super.onBackPressed();
    }

    public void requestMeetingParams(PreAuthResponse preAuthResponse) {
        // The pre-auth token goes in as a bearer header and the meeting ID selects the meeting.
        Call<ResponseBody> responseBodyCall = apiService.getMeetingParams(ApiUtils.bearerHeader(preAuthResponse.getToken()), preAuthResponse.getMeetingID());
        if (responseBodyCall != null) {
            responseBodyCall.enqueue(new Callback<ResponseBody>() {
                RoomParams roomParams;

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        try {
                            if (response.body() != null) {
                                String json = response.body().string();
                                // The body is mapped with the shared Gson instance and converted
                                // to `RoomParams` before the fragment starts.
                                roomParams = ApiUtils.buildRoomParams(Constants.GSON.fromJson(json, MeetingDataFromServer.class));
                                startMeeting(roomParams);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            endCallWithError();

                        }
                    } else {
                        // A non-2xx status, a body read error and a transport failure all end the
                        // same way.
                        endCallWithError();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    endCallWithError();
                }
            });
        }
    }

    private void endCallWithError() {
        // Only the connecting dialog is closed; the activity stays open with the empty container.
        dismissDialog();
    }

    private void startMeeting(RoomParams roomParams) {
        showMeetingFragment(roomParams);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode,
                                              Configuration newConfig) {
        // A CREATED state here means the activity has already been stopped, as happens when the
        // picture-in-picture window is dismissed, so the meeting is left.
        if (getLifecycle().getCurrentState() == Lifecycle.State.CREATED && meetingFragment != null) {
            meetingFragment.leaveMeeting();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final View decorView = findViewById(AppResourceIds.decor_view);
            final View controlsView = findViewById(AppResourceIds.controls_view);
            // The decor and controls views are hidden in picture-in-picture and shown again when
            // returning to full screen.
            if (isInPictureInPictureMode()) {
                // Hide the full-screen UI (controls, etc.) while in PiP.
                decorView.setVisibility(View.GONE);
                controlsView.setVisibility(View.GONE);
            } else {
                // Restore the full-screen UI.
                decorView.setVisibility(View.VISIBLE);
                controlsView.setVisibility(View.VISIBLE);
            }
        }
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
    }
}
