/*
 * Builds the audio side of the WebRTC setup: an audio routing manager started at construction, the
 * AudioDeviceModule passed to the peer connection factory, and the local audio track. Device
 * models in a fixed list get hardware echo cancellation and noise suppression turned off in their
 * AudioParams before the module is built. Whenever either hardware effect is off, the WebRTC
 * software version is enabled instead. The created track is kept in audioTrack, which
 * PeerManagerHelper reads when it builds the video peer.
 */
package com.jalronex.core.core;

import android.content.Context;
import android.os.Build;

import com.jalronex.core.core.peer.utils.AppRTCAudioManager;
import com.jalronex.core.entity.params.AudioParams;
import com.jalronex.core.log.VConsolLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.webrtc.AudioTrack;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;
import org.webrtc.voiceengine.WebRtcAudioUtils;

public final class TSTAudioManager {

  public static final Companion Companion = new Companion();

  private final AudioParams params;
  private final String TAG;

  /**
   * Entries are stored upper-cased, so isAudioExceptionModel matches regardless of case; for
   * example "poco f1" becomes "POCO F1" and matches.
   */
  private final static ArrayList<String> AUDIO_HW_EXCEPTION_DEVICE_MODEL = new ArrayList<String>(
      Arrays.asList("Redmi Note 5 Pro".toUpperCase(Locale.ROOT), "Redmi Note 6 Pro".toUpperCase(Locale.ROOT),
          "Redmi Note 7 Pro".toUpperCase(Locale.ROOT), "POCO F1".toUpperCase(Locale.ROOT),
          "nokia 6.1 plus".toUpperCase(Locale.ROOT),"Zenfone max pro m1".toUpperCase(Locale.ROOT)));

  public AudioTrack audioTrack;
  private AppRTCAudioManager audioManager;

  public AudioTrack getAudioTrack() {
    return this.audioTrack;
  }

  public void setAudioTrack(AudioTrack audioTrack) {
    this.audioTrack = audioTrack;
  }

  public TSTAudioManager(Context context, AudioParams params) {
    this.TAG = "TSTAudioManager";
    this.params = params;
    this.audioManager = AppRTCAudioManager.create(context.getApplicationContext());
    // The routing manager is built from the application context and started with a callback that
    // only logs the selected device.
    this.audioManager.start((device, availableDevices) -> VConsolLogger.print(TAG, "Current selected audio device : " + device));
  }

  private MediaConstraints createAudioConstraints(AudioParams params) {
    MediaConstraints audioConstraints = new MediaConstraints();
    // Four mandatory constraints turn on echo cancellation, gain control, the high-pass filter and
    // noise suppression for the audio source.
    audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
    audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "true"));
    audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "true"));
    audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "true"));

    return audioConstraints;
  }

  protected final AudioTrack createAudioTrack(PeerConnectionFactory factory, boolean enable) {
    VConsolLogger.print(TAG, "creating AudioTrack");
    AudioTrack track = factory.createAudioTrack(
            "ARDAMSa0", factory.createAudioSource(this.createAudioConstraints(this.params)));
    // The enable flag decides whether the track starts muted; the track is stored in audioTrack
    // before being returned.
    track.setEnabled(enable);
    this.setAudioTrack(track);
    VConsolLogger.print(TAG, "created AudioTrack");
    return this.getAudioTrack();
  }

  protected final AudioDeviceModule createJavaAudioDevice(Context context, AudioParams audioParams) {
    VConsolLogger.print(TAG, "createJavaAudioDevice AEC: " + audioParams.getBuiltInAECAvaialable() +
        " NS: " + audioParams.getBuiltInNSAvailable());

    // Changes the caller's AudioParams itself, so later reads of these flags also see false.
    if (Companion.isAudioExceptionModel(Build.MODEL)) {
      audioParams.setBuiltInAECAvaialable(false);
      audioParams.setBuiltInNSAvailable(false);

      VConsolLogger.print(TAG, "createJavaAudioDevice in exception list, modified AEC: " +
          audioParams.getBuiltInAECAvaialable() + " NS: " + audioParams.getBuiltInNSAvailable());

    }

    JavaAudioDeviceModule audioDeviceModule = JavaAudioDeviceModule.builder(context)
        .setUseHardwareAcousticEchoCanceler(audioParams.getBuiltInAECAvaialable())
        .setUseHardwareNoiseSuppressor(audioParams.getBuiltInNSAvailable())
        .createAudioDeviceModule();

    // These are static WebRTC settings, so they apply to every audio device module in the process.
    if (!audioParams.getBuiltInAECAvaialable()) {
      // Fall back to the WebRTC echo canceler
      WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(true);
    }

    if (!audioParams.getBuiltInNSAvailable()) {
      // Fall back to the WebRTC noise suppressor
      WebRtcAudioUtils.setWebRtcBasedNoiseSuppressor(true);
    }
    return audioDeviceModule;
  }

  protected final void stopAudioManager() {
    if (null != this.audioManager) {
      this.audioManager.stop();
      VConsolLogger.print(TAG, "Stoped audiomanager.");
    }
  }

  public static final class Companion {

    public boolean isAudioExceptionModel(String model) {
      return AUDIO_HW_EXCEPTION_DEVICE_MODEL.contains(model.toUpperCase(Locale.ROOT));
    }

    public boolean isInAudioExceptionList(String model) {
      // Compares the model as given, without upper-casing, so "poco f1" is not found here while
      // isAudioExceptionModel finds it.
      return AUDIO_HW_EXCEPTION_DEVICE_MODEL.contains(model);
    }

    private Companion() {
    }
  }
}
