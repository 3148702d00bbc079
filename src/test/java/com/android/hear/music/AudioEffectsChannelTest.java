/*
 * Drives the audio effects channel through FlutterSide and checks the equalizer, bass boost and
 * virtualizer that MainActivity holds. attach must come first, since it creates the effects for an
 * audio session and answers their band layout. The setters then change those effects, and release
 * drops them, after which calls are still answered without error.
 */
package com.android.hear.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.audiofx.Equalizer;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The audio effects channel (ChannelHandler kind 3). */
@RunWith(RobolectricTestRunner.class)
public class AudioEffectsChannelTest {
    static final String EFFECTS = MainActivity.CHANNELS[3];
    final FlutterSide dart = new FlutterSide();

    @Test
    public void attachSetAndRelease() {
        // attach answers the band count, the center frequencies and the gain range, converted from
        // the equalizer's units: frequencies divided by 1000 and levels divided by 100 to give
        // decibels.
        Map<?, ?> info = (Map<?, ?>) dart.call(EFFECTS, "attach", FlutterSide.args("audioSessionId", 7)).value;
        MainActivity activity = dart.activity;
        Equalizer equalizer = activity.equalizer;
        int bands = equalizer.getNumberOfBands();
        assertEquals(bands, info.get("bandCount"));
        List<?> frequencies = (List<?>) info.get("centerFrequencies");
        assertEquals(bands, frequencies.size());
        assertEquals(equalizer.getCenterFreq((short) 0) / 1000, frequencies.get(0));
        assertEquals(equalizer.getBandLevelRange()[0] / 100.0, info.get("minGainDb"));
        assertEquals(equalizer.getBandLevelRange()[1] / 100.0, info.get("maxGainDb"));

        // One setEnabled call turns all three effects on together and answers null.
        assertNull(dart.call(EFFECTS, "setEnabled", FlutterSide.args("enabled", true)).value);
        assertTrue(equalizer.getEnabled());
        assertTrue(activity.bassBoost.getEnabled());
        assertTrue(activity.virtualizer.getEnabled());
        dart.call(EFFECTS, "setBandGain", FlutterSide.args("band", 1, "gainDb", 3.5));
        // Gains are sent in decibels and stored in hundredths: 3.5 dB becomes band level 350.
        assertEquals(350, equalizer.getBandLevel((short) 1));
        dart.call(EFFECTS, "setBassStrength", FlutterSide.args("strength", 0.5));
        // Strengths are fractions scaled to 0 through 1000: 0.5 gives 500, and 2.0 is capped at
        // 1000.
        assertEquals(500, activity.bassBoost.getRoundedStrength());
        dart.call(EFFECTS, "setVirtualizerStrength", FlutterSide.args("strength", 2.0));
        assertEquals(1000, activity.virtualizer.getRoundedStrength());

        // attaching again releases the effects held before
        dart.call(EFFECTS, "attach", FlutterSide.args("audioSessionId", 8));
        // The second attach replaces the activity's equalizer with a new instance for session 8.
        assertTrue(equalizer != activity.equalizer);

        FlutterSide.Reply released = dart.call(EFFECTS, "release", null);
        assertNull(released.errorCode);
        assertNull(activity.equalizer);
        assertNull(activity.bassBoost);
        assertNull(activity.virtualizer);
        FlutterSide.Reply later = dart.call(EFFECTS, "setBandGain", FlutterSide.args("band", 1, "gainDb", 2.0));
        // After release a setter is still answered, with no error, rather than failing on the
        // dropped effects.
        assertTrue(later.answered);
        assertNull(later.errorCode);
    }

    @Test
    public void aFailureAnswersAudioEffectsAndAnUnknownMethodNotImplemented() {
        // A non-boolean enabled value makes the handler fail; the error is answered once with code
        // audio_effects and no second answer follows.
        FlutterSide.Reply failed = dart.call(EFFECTS, "setEnabled", FlutterSide.args("enabled", "yes"));
        assertEquals("audio_effects", failed.errorCode);
        assertFalse(failed.answers > 1);
        // An unknown method name falls through to notImplemented.
        assertTrue(dart.call(EFFECTS, "equalize", null).notImplemented);
    }
}
