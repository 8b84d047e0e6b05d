/*
 * Relays player events from MediaControl.Callback to the VideoController it was built with, mostly
 * by calling the controller hook of the same name. Decoder changes, seek-range changes,
 * index-based bitrate changes and video size changes stop here, and several other events lose
 * arguments that the controller's hooks do not accept.
 */
package com.garlavo.media.control;

import com.garlavo.media.core.DataType;

import java.util.List;

class ControllerCallback implements MediaControl.Callback {

    /**
     * The target of every relayed event. It is set once in the constructor and never replaced, so
     * this callback stays tied to one controller.
     */
    final VideoController controller;

    ControllerCallback(VideoController controller) {
        this.controller = controller;
    }

    @Override
    public void onOpen(MediaRequest request) {
        controller.onOpen(request);
    }

    @Override
    public void onPreparing(MediaRequest request) {
        controller.onPreparing(request);
    }

    /**
     * The controller has no hook for decoder changes, so the event ends here; the current decoder
     * can still be read with getCurrentDecoder.
     */
    @Override
    public void onDecoderChanged(int decoder) {
    }

    /**
     * The byUser flag is dropped, so controller hooks cannot tell a user's resume from any other
     * resume; onPause drops the flag the same way.
     */
    @Override
    public void onResume(boolean byUser) {
        controller.onResume();
    }

    @Override
    public void onPause(boolean byUser) {
        controller.onPause();
    }

    @Override
    public void onSeek(long targetPosition) {
        controller.onSeek(targetPosition);
    }

    @Override
    public void onSeekLive() {
        controller.onSeekLive();
    }

    @Override
    public void onSeekCompleted() {
        controller.onSeekCompleted();
    }

    /**
     * Deprecated and ignored. The seek limits stay readable through the controller's getSeekRange.
     */
    @Deprecated
    @Override
    public void onSeekRangeChanged(DataType.SeekRange range) {
    }

    @Override
    public void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int selectedIndex) {
        controller.onBitrateLoaded(bitrates, selectedIndex);
    }

    /**
     * Deprecated and ignored. Bitrate changes reach the controller only through onBitrateSwitched,
     * which carries the bitrate object.
     */
    @Deprecated
    @Override
    public void onBitrateChanged(int selectedIndex) {
    }

    @Override
    public void onBitrateSwitched(DataType.IdBitrate bitrate) {
        controller.onBitrateSwitched(bitrate);
    }

    @Override
    public void onAudioStreamLoaded(List<DataType.IdLanguage> audioStreams, int selectedIndex) {
        controller.onAudioStreamLoaded(audioStreams, selectedIndex);
    }

    @Override
    public void onAudioStreamSwitched(DataType.IdLanguage audioStream) {
        controller.onAudioStreamSwitched(audioStream);
    }

    @Override
    public void onClosedCaptionDetected(int closedCaption) {
        controller.onClosedCaptionDetected(closedCaption);
    }

    @Override
    public void onClosedCaptionSwitched(int closedCaption) {
        controller.onClosedCaptionSwitched(closedCaption);
    }

    @Override
    public void onDeubgModeChanged(boolean open) {
        controller.onDeubgModeChanged(open);
    }

    @Override
    public void onBufferStateChanged(boolean buffering) {
        controller.onBufferStateChanged(buffering);
    }

    /**
     * Not relayed. The size can still be read through the controller's getVideoWidth and
     * getVideoHeight.
     */
    @Override
    public void onVideoSizeChanged(int width, int height) {
    }

    @Override
    public void onConnectionChanged(MediaConnection connection, boolean open) {
        controller.onConnectionChanged(connection, open);
    }

    @Override
    public void onConnectionStatusUpdated() {
        controller.onConnectionStatusUpdated();
    }

    /**
     * The advertisement object is dropped here and in the two ad callbacks below, because the
     * controller's ad hooks take no arguments and only save or restore its controller state.
     */
    @Override
    public void onAdvertisementStart(MediaAdvertisement advertisement) {
        controller.onAdvertisementStart();
    }

    @Override
    public void onAdvertisementPrepared(MediaAdvertisement advertisement) {
        controller.onAdvertisementPrepared();
    }

    @Override
    public void onAdvertisementStop(MediaAdvertisement advertisement) {
        controller.onAdvertisementStop();
    }

    @Override
    public void onReset(boolean byMedia) {
        controller.onReset(byMedia);
    }

    @Override
    public void onRelease(boolean byMedia) {
        controller.onRelease(byMedia);
    }
}
