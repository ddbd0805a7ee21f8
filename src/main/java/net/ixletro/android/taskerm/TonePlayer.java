/*
 * Builds a sine tone once, in the constructor, as 16-bit mono PCM at 8000 Hz, and plays it through
 * a static-mode AudioTrack. play reuses the track after a previous run has reached its end marker,
 * rewinding it with reloadStaticData; otherwise it releases any old track and builds a new one. A
 * marker listener sets finished while holding lock, and isFinished reads it under the same lock.
 */
package net.ixletro.android.taskerm;

import android.media.AudioFormat;
import android.media.AudioTrack;

public class TonePlayer {

    private final byte[] samples;
    private AudioTrack track = null;
    private boolean finished = false;
    private Object lock = new Object();
    private int durationMs = 0;

    public TonePlayer(double frequencyHz, int durationMs, short amp) {

        Logger.log("Tone", "freq " + frequencyHz + " durMS " + durationMs + " amp% " + (int) amp);

        this.durationMs = durationMs;

        int samplingFrequencyHz = 8000;
        // For example, 500 ms gives 4000 samples and an 8000-byte buffer, because each sample
        // takes two bytes.
        int numSamples = (this.durationMs * samplingFrequencyHz) / 1000;
        double[] sample = new double[numSamples];
        samples = new byte[2 * numSamples];

        // f cycles a second at 8000 samples a second: 2*pi*f/8000 radians per sample.
        double omega = 2.0 * Math.PI * frequencyHz / samplingFrequencyHz;
        for (int i = 0; i < numSamples; i++)
            sample[i] = Math.sin(i * omega);

        int index = 0;
        // The volume fades in and out linearly over the first and last 5% of samples (200 each out
        // of 4000), so the tone starts and ends without a jump.
        int rampSamples = numSamples / 20;

        // amp works as a percentage: 100 gives a peak of 32700, just under the 16-bit limit of
        // 32767.
        short maxShort = (short) (amp * 327);
        short s = 0;

        // fade in
        for (int pp = 0; pp < rampSamples; pp++) {
            s = (short) (sample[pp] * maxShort * pp / rampSamples);
            // Bytes are written low byte first, which is the little-endian order used by
            // ENCODING_PCM_16BIT.
            samples[index++] = (byte) (s & 0x00ff);
            samples[index++] = (byte) ((s & 0xff00) >>> 8);
        }

        for (int i = rampSamples; i < numSamples - rampSamples; i++) {
            s = (short) (sample[i] * maxShort);
            samples[index++] = (byte) (s & 0x00ff);
            samples[index++] = (byte) ((s & 0xff00) >>> 8);
        }

        // fade out
        for (int i = numSamples - rampSamples; i < numSamples; i++) {
            // The gain falls from 1 at the start of the fade-out to 1/rampSamples at the last
            // sample.
            s = (short) (sample[i] * maxShort * (numSamples - i) / rampSamples);
            samples[index++] = (byte) (s & 0x00ff);
            samples[index++] = (byte) ((s & 0xff00) >>> 8);
        }
    }

    public int getDurationMs() {
        return durationMs;
    }

    public boolean play(int streamType) {
        try {
            synchronized (lock) {
                Logger.log("Tone", "have track: " + (track != null) + " finished: " + finished);
                // Reuse path: a finished track is stopped if it is playing or paused, rewound, and
                // played again without writing the samples a second time.
                if (track != null && finished) {
                    int state = track.getPlayState();
                    Logger.log("Tone", "state " + state);
                    switch (state) {
                        case AudioTrack.PLAYSTATE_PLAYING:
                        case AudioTrack.PLAYSTATE_PAUSED:
                            track.stop();
                            break;
                    }
                    track.reloadStaticData();
                    finished = false;
                } else {
                    Logger.log("Tone", "create new audio track");
                    if (track != null)
                        track.release();
                    // Static mode uses a buffer exactly the size of the samples, which are written
                    // only once, after the listener has been attached.
                    track = new AudioTrack(streamType, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, samples.length, AudioTrack.MODE_STATIC);
                    // The marker position counts frames, and a mono 16-bit frame is two bytes, so
                    // samples.length / 2 is the last frame, which is where the tone ends.
                    track.setNotificationMarkerPosition(samples.length / 2);
                    track.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
                        @Override
                        public void onMarkerReached(AudioTrack t) {
                            synchronized (lock) {
                                finished = true;
                            }
                        }

                        @Override
                        public void onPeriodicNotification(AudioTrack t) {
                        }
                    });
                    track.setStereoVolume(1.0f, 1.0f);
                    track.write(samples, 0, samples.length);
                }
                track.play();
                return true;
            }
        } catch (Exception e) {
            // Any failure is logged and reported by returning false.
            Logger.logError("Tone", "play", e);
            return false;
        }
    }

    /**
     * After this, the next play call builds a new track.
     */
    public void release() {
        synchronized (lock) {
            if (track != null)
                track.release();
            track = null;
        }
    }

    public boolean isFinished() {
        synchronized (lock) {
            return finished;
        }
    }

}
