/*
 * Shows the meeting screen for one video call and drives it through ConferenceViewModel and
 * ConferenceForgroundService. newInstance puts the RoomParams into the fragment arguments and the
 * feedback settings into static fields. onViewCreated sets up the view model, checks camera and
 * microphone permissions and requests only the missing ones, then binds the service once both are
 * granted. When the view model delivers the binder, the fragment starts the notification and the
 * conference on the service. The service's LiveData then triggers drawing of the local and remote
 * video, icon updates, kick-out handling and meeting end, which is reported to the host through
 * MeetingCallback. Leaving always passes through a confirmation dialog before viewModel.leave.
 */
package om.gov.moh.phr.vconsol.ui.meeting;

import app.binding.CallBinding;
import app.network.ApiUtils;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import resources.StringRes;
import resources.StyleRes;
import app.util.AppUtils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.jalronex.core.core.ConferenceManager;
import com.jalronex.core.entity.data.ConnectionData;
import com.jalronex.core.entity.params.ViewParams;
import com.jalronex.core.log.VConsolLogger;

import app.callbacks.MeetingCallback;

import viewmodel.ConferenceViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import om.gov.moh.phr.dialogfragments.TBFeedbackFormFragment;
import om.gov.moh.phr.vconsol.entity.RoomParams;

/**
 * This fragment is responsible for the meeting, Video and all UI related to meeting
 Usage:
 1. Create the fragment with MeetingFragment.newInstance
 2. Make sure the meeting details are mapped to roomParams
 3. The hosting context implements MeetingCallback, which is told when the meeting is finished.
 **/
public class MeetingFragment extends Fragment {
    private final static String TAG = "MeetingFragment";
    private static final String ARG_ROOM_PARAMS = "roomParams";
    /**
     * Inflated in onCreateView; every UI method below assumes it is already set.
     */
    private CallBinding binding;

    /**
     * Set by enableKeepScreenOn, together with decorView.
     */
    private Activity activity;
    /**
     * Kept from onAttach; the dialog and the permission checks both read it.
     */
    private Context context;
    private MeetingCallback hostListener;

    private View decorView;
    /**
     * Supplied only through newInstance, which keeps them in the arguments. onCreate reads them
     * back from there, also for a copy that the fragment manager re-creates.
     */
    private RoomParams roomParams;
    /**
     * Holds the service only when a binder arrived while the view model reported it as unbound;
     * otherwise it is null.
     */
    private ConferenceForgroundService conferenceService;
    /**
     * Static and written by newInstance, so the latest newInstance call decides these two values
     * for every instance. They are not kept in the arguments.
     */
    private static boolean feedbackEnabled;
    private static String feedbackMeetingId;
    private ConferenceViewModel viewModel;
    /**
     * Filled by the view model observer and null until the service publishes a manager, which is
     * why every use is null-checked.
     */
    private ConferenceManager conferenceManager;
    /**
     * Both flags are set by askForPermissions and refined by onPermissionsResult; the meeting is
     * joined only when both are true.
     */
    private boolean cameraGranted = false;
    private boolean micGranted = false;
    /**
     * Registered in onViewCreated, before askForPermissions may launch it.
     */
    private ActivityResultLauncher<String[]> permissionLauncher;

    // Constructor to initialize the fragment with roomParams
    private MeetingFragment(RoomParams roomParams) {
        super();
        this.roomParams = roomParams;
        Bundle args = new Bundle();
        args.putSerializable(ARG_ROOM_PARAMS, roomParams);
        setArguments(args);
    }

    /** Used by the fragment manager when it re-creates the fragment with its arguments. */
    public MeetingFragment() {
        super();
    }

    /**
     * Runs when the preview becomes ready. It re-attaches the surfaces through updateViewParams,
     * then draws local and remote video, and does nothing before the manager is known.
     */
    private void drawFullscreenVideo(){
        if (conferenceManager != null){
            updateViewParams();
            ViewParams params = new ViewParams(binding.localVideo, binding.remoteVideo);
            conferenceManager.drawVideoOnSurface(params);
        }
    }

    // Show a confirmation dialog to leave the meeting
    private void showLeaveDialog() {
        // Build a custom alert dialog for leaving the meeting
        AlertDialog.Builder builder;

        // The builder theme follows the app's dark-mode setting.
        if (AppUtils.isDarkMode(context)){
            builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        }else {
            builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        }
        builder.setTitle(context.getResources().getString(StringRes.leaveMeetingTitle));
        builder.setMessage(context.getResources().getString(StringRes.leaveMeetingMessage));
        builder.setPositiveButton(getResources().getString(StringRes.leaveConfirm), (dialog, which) -> onLeaveConfirmed(dialog, which));
        builder.setNegativeButton(getResources().getString(StringRes.leaveCancel), (dialog, which) -> onLeaveCancelled(dialog, which));
        AlertDialog alertDialog = builder.create();
        // Apply styling to the alert dialog elements
        alertDialog.show();
        // getButton and findViewById return the dialog's views only after show(), which is why the
        // styling follows it.
        TextView dialogPositiveText =  alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        dialogPositiveText.setTextColor(ContextCompat.getColor(context, ColorRes.positiveButton));
        dialogPositiveText.setTextAppearance(context, StyleRes.dialogButtonText);

        TextView dialogNegativeText =  alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        dialogNegativeText.setTextAppearance(context, StyleRes.dialogButtonText);
        dialogNegativeText.setTextColor(ContextCompat.getColor(context, ColorRes.negativeButton));
        TextView dialogText = alertDialog.findViewById(android.R.id.message);
        dialogText.setTextAppearance(context, StyleRes.dialogMessageText);
    }

    // Register permission launcher to request multiple permissions
    private void registerPermissionLauncher() {
        // registerForActivityResult must be called before the fragment reaches STARTED, which
        // holds for the onViewCreated call.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                result -> {
                    onPermissionsResult(result);
                });
    }

    // Enable keep screen on
    private void enableKeepScreenOn() {
        activity = getActivity();
        decorView = activity.getWindow().getDecorView();
        // The flag keeps the screen on while the activity's window is visible.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // Set the visibility of the small video
    private void setSmallVideoVisibility(int visibility) {
        boolean isVideoOn = viewModel.getVideoOn().getValue();
        if (visibility == View.VISIBLE) { // Camera On
            binding.localVideo.setVisibility(visibility);
        } else if (visibility != View.VISIBLE) { // Camera Off
            binding.localVideo.setVisibility(visibility);
        } else {
            if (!isVideoOn) {
                binding.localVideo.setVisibility(visibility);
            }
        }
    }

    private void showFeedbackForm(String meetingId) {
        // Made non-cancelable, so it closes only through its own controls; it is shown with the
        // child fragment manager.
        DialogFragment feedbackDialog = TBFeedbackFormFragment.newInstance(meetingId);
        feedbackDialog.setCancelable(false);
        feedbackDialog.show(getChildFragmentManager(), TBFeedbackFormFragment.class.getSimpleName());
    }

    // Method to stop the foreground service
    private void stopForegroundService() {
        // Stop the foreground service
        viewModel.getServiceBinder().getValue().getService().stopForeground(true);
        // stopSelf() without an id ends the started state whatever the last start id was. A bound
        // service still lives until its clients unbind.
        viewModel.getServiceBinder().getValue().getService().stopSelf();
    }

    // Start the conference on the connected service
    private void handleServiceConnected(ConferenceForgroundService.LocalBinder localBinder) {
        // Logic for handling service connection
        if (localBinder != null && !viewModel.isServiceBound()) {
            conferenceService = localBinder.getService();
            conferenceService.startForegroundNotification();
            conferenceService.setViewModel(viewModel);
            conferenceService.startConference(roomParams);
            // Update bind status
            viewModel.setServiceBound(true);
        } else {
            conferenceService = null;
        }
    }

    /**
     * The switch-camera button and a tap on the local preview do the same thing; the avatar opens
     * the feedback form.
     */
    private void setClickListeners() {
        binding.controlsPanel.endButton.setOnClickListener(this::onEndClick);
        binding.controlsPanel.micButton.setOnClickListener(this::onMicClick);
        binding.controlsPanel.videoButton.setOnClickListener(this::onVideoClick);
        binding.controlsPanel.switchCameraButton.setOnClickListener(this::onSwitchCameraClick);
        binding.localVideo.setOnClickListener(this::onCameraPreviewClick);
        binding.avatarImage.setOnClickListener(this::onFeedbackClick);
    }

    /**
     * hostListener is always set because onAttach casts the host to MeetingCallback.
     */
    private void notifyMeetingFinished() {
        hostListener.onMeetingEnded();
    }

    private void joinMeeting(RoomParams roomParams) {
        // Check if already bound
        if(!viewModel.isServiceBound()){
            viewModel.getRoomParams().setValue(roomParams);
            bindConferenceService();
        }
    }

    private void bindConferenceService() {
        // Create an intent to bind to the service
        Intent intent = new Intent(getActivity(), ConferenceForgroundService.class);
        // Bind to the service
        getContext().bindService(intent, viewModel.getServiceConnection(), Context.BIND_AUTO_CREATE);
    }

    private void updateViewParams() {
        // Remote video goes to the full-screen surface and local video to the small one; the
        // manager receives these through onAppResumes.
        ViewParams viewParams = new ViewParams();
        viewParams.setFullscreenVideo(binding.remoteVideo);
        viewParams.setSmallVideo(binding.localVideo);
        conferenceManager.onAppResumes(viewParams);
    }

    private void onEndClick(View v) {
        showLeaveDialog();
    }

    private void onMicClick(View v) {
        viewModel.toggleMic();
    }

    private void onVideoClick(View v) {
        viewModel.toggleVideo();
    }

    private void onSwitchCameraClick(View view) {
        if (conferenceManager != null) {
            conferenceManager.toggleCamera();
        }
    }

    private void onCameraPreviewClick(View view) {
        if (conferenceManager != null) {
            conferenceManager.toggleCamera();
        }
    }

    private void onFeedbackClick(View view) {
        // Uses the static meeting id from the latest newInstance call.
        showFeedbackForm(feedbackMeetingId);
    }

    private void onVideoPreviewChanged(Boolean isReady) {
        // Camera preview logic
        drawFullscreenVideo();
    }

    private void onPeerVideoChanged(Boolean isConnected) {
        // Peer video connection logic
        drawPeerVideo();
    }

    private static void onConnectionData(ConnectionData connectionData) {
    }

    private void updateMicIcon(Boolean isOn) {
        if (isOn) {
            binding.controlsPanel.micButton.setImageResource(DrawableRes.micOn);
        } else {
            binding.controlsPanel.micButton.setImageResource(DrawableRes.micOff);
        }
    }

    private void updateVideoIcon(Boolean isOn) {
        if (isOn) {
            binding.controlsPanel.videoButton.setImageResource(DrawableRes.videoOn);
            // Turning video off also hides the local preview with GONE, not INVISIBLE.
            setSmallVideoVisibility(View.VISIBLE);
        } else {
            binding.controlsPanel.videoButton.setImageResource(DrawableRes.videoOff);
            setSmallVideoVisibility(View.GONE);
        }
    }

    private void setLayoutMode(Integer layoutMode) {
        viewModel.setLayoutMode(layoutMode);
    }

    private void setConferenceManager(ConferenceManager conferenceManager){
        this.conferenceManager = conferenceManager;
    }

    private void onServiceBound(ConferenceForgroundService.LocalBinder localBinder) {
        handleServiceConnected(localBinder);
    }

    private void onMeetingFinished(Boolean finished) {
        // The host is told first, and then the service is stopped through the binder kept in the
        // view model.
        notifyMeetingFinished();
        stopForegroundService();
    }

    private void onKickedOut(Boolean kicked) {
        VConsolLogger.printi(TAG, "onKickout "+kicked);
        if (kicked){
            leaveMeeting();
            // Resetting the flag stops a re-created view from leaving again: LiveData hands its
            // last value to each new observer.
            viewModel.getKickedOut().setValue(false);
        }
    }

    // Handle confirmation to leave the meeting
    private void onLeaveConfirmed(DialogInterface dialog, int which) {
        // The layout mode is reset and the leaving flag is set before leave() runs, and the dialog
        // is dismissed last.
        viewModel.getLayoutMode().setValue(0);
        viewModel.setLeaving(true);
        leaveMeeting();
        dialog.dismiss();
    }

    // Handle cancellation of leaving the meeting
    private static void onLeaveCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onPermissionsResult(Map result) {
        // The result map holds only the permissions that were requested, so a permission granted
        // earlier is absent and keeps its true value. For example, with the camera already granted
        // and only the microphone requested, {RECORD_AUDIO: true} leaves cameraGranted true and
        // the meeting is joined.
        if (result.get(Manifest.permission.CAMERA) != null)
            cameraGranted = (Boolean) result.get(Manifest.permission.CAMERA);
        if (result.get(Manifest.permission.RECORD_AUDIO) != null)
            micGranted = (Boolean) result.get(Manifest.permission.RECORD_AUDIO);

        if (cameraGranted && micGranted)
            joinMeeting(roomParams);
        else {
            // On denial the user sees a toast, the leaving flag is set and the host is told the
            // meeting ended, without binding the service.
            ApiUtils.showToast(getContext(), getString(StringRes.permissionsDenied));
            viewModel.setLeaving(true);
            notifyMeetingFinished();
        }
    }

    // Observe LiveData changes and update UI accordingly
    private void observeViewModel() {
        // The observers are tied to the view lifecycle, so they stop when the view is destroyed.
        // Each one receives the latest stored value when it becomes active.
        viewModel.getConferenceManager().observe(getViewLifecycleOwner(), this::setConferenceManager);
        viewModel.getServiceBinder().observe(getViewLifecycleOwner(), this::onServiceBound);
        viewModel.getMeetingFinished().observe(getViewLifecycleOwner(), this::onMeetingFinished);
        viewModel.getKickedOut().observe(getViewLifecycleOwner(), this::onKickedOut);

        viewModel.getPreviewReady().observe(getViewLifecycleOwner(), this::onVideoPreviewChanged);
        viewModel.getPeerVideoConnected().observe(getViewLifecycleOwner(), this::onPeerVideoChanged);
        viewModel.getConnectionData().observe(getViewLifecycleOwner(), MeetingFragment::onConnectionData);

        viewModel.getMicOn().observe(getViewLifecycleOwner(), this::updateMicIcon);
        viewModel.getVideoOn().observe(getViewLifecycleOwner(), this::updateVideoIcon);
        viewModel.getLayoutMode().observe(getViewLifecycleOwner(), this::setLayoutMode);
    }

    // Create a new instance of MeetingFragment with room parameters
    public static MeetingFragment newInstance(RoomParams roomParams, boolean feedbackEnabled, String feedbackMeetingId) {
        // The static feedback settings are written before the instance is built, and the private
        // constructor then stores roomParams in the arguments.
        VConsolLogger.print(TAG, "Creating meeting fragment");
        MeetingFragment.feedbackEnabled = feedbackEnabled;
        MeetingFragment.feedbackMeetingId = feedbackMeetingId;
        return new MeetingFragment(roomParams);
    }

    /**
     * Draw received peer video
     */
    private void drawPeerVideo() {
        // Runs when peer video connects. It does the same re-attach and draw as
        // drawFullscreenVideo, plus a log line.
        if (conferenceManager != null) {
            VConsolLogger.print(TAG, "onPeerVideoConnected");
            updateViewParams();
            ViewParams params = new ViewParams(binding.localVideo, binding.remoteVideo);
            conferenceManager.drawVideoOnSurface(params);
        }
    }

    /**
     * Precondition: onAttach has set context and the launcher is registered. The meeting is joined
     * directly only when both permissions are already granted; otherwise only the missing ones are
     * requested.
     */
    public void askForPermissions(RoomParams roomParams) {
        cameraGranted = (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
        micGranted = (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);

        List<String> permissionsToRequest = new ArrayList<>();
        if (!cameraGranted)
            permissionsToRequest.add(Manifest.permission.CAMERA);
        if (!micGranted)
            permissionsToRequest.add(Manifest.permission.RECORD_AUDIO);

        if (!permissionsToRequest.isEmpty())
            permissionLauncher.launch(permissionsToRequest.toArray(new String[0]));
        else
            joinMeeting(roomParams);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewModelProvider provider= new ViewModelProvider(this);
        // The view model is scoped to this fragment and is created before the permission check,
        // because joinMeeting writes to it.
        viewModel = provider.get(ConferenceViewModel.class);
        viewModel.initialize(getContext(), this, roomParams);
        registerPermissionLauncher();
        // This can bind the service before the observers below are registered. Those observers
        // still receive the latest binder and manager values once the view is started.
        askForPermissions(roomParams);
        setClickListeners();
        observeViewModel();
        // The avatar acts as the feedback entry point and is shown only when feedback was enabled
        // in newInstance.
        if (feedbackEnabled) {
            binding.avatarImage.setVisibility(View.VISIBLE);
        }else {
            binding.avatarImage.setVisibility(View.GONE);
        }
    }

    public void leaveMeeting() {
        viewModel.leave();
    }

    /**
     * Keeps the given context and uses it as the host listener.
     *
     * @param context The context to which the fragment is attached; it must implement MeetingCallback.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException at attach time if the host does not implement MeetingCallback.
        hostListener = (MeetingCallback) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws IllegalStateException if the fragment was created without
        // arguments, for example through the public constructor without any set.
        roomParams = (RoomParams) requireArguments().getSerializable(ARG_ROOM_PARAMS);
    }

    /**
     * Keeps the screen on and inflates the meeting layout.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate any views in the fragment.
     * @param container          The parent view the layout is inflated for.
     * @param savedInstanceState The saved state, if any.
     * @return The root View of the fragment's UI.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // enableKeepScreenOn calls getActivity(), which is available here because onAttach has
        // already run.
        enableKeepScreenOn();
        binding = CallBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }
}
