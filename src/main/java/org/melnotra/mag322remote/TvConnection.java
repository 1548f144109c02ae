/*
 * Converts a raw Pronto string into a carrier frequency in hertz and on/off durations in
 * microseconds for ConsumerIrManager.transmit.
 */
package org.melnotra.mag322remote;

import android.app.Activity;
import android.content.Context;
import android.hardware.ConsumerIrManager;

// Sends Pronto hex codes through the phone's IR emitter
public class TvConnection
{
    private final ConsumerIrManager irManager;

    public TvConnection(Activity activity)
    {
        irManager = (ConsumerIrManager) activity.getSystemService(Context.CONSUMER_IR_SERVICE);
    }

    public boolean hasIrEmitter()
    {
        return irManager != null && irManager.hasIrEmitter();
    }

    // Raw Pronto: 0000, the carrier word, the two pair counts, then durations in carrier periods
    public void transmit(String pronto)
    {
        if (!hasIrEmitter())
            return;
        String[] words = pronto.trim().split("\\s+");
        // Word 0x006D (109) gives 109 × 0.241246 ≈ 26.30 µs per cycle, which is about 38029 Hz.
        double frequency = 1000000 / (Integer.parseInt(words[1], 16) * 0.241246);
        // The two pair counts are not read; every word after the fourth becomes a duration.
        int[] pattern = new int[words.length - 4];
        for (int n = 0; n < pattern.length; n++)
            pattern[n] = (int) Math.round(Integer.parseInt(words[n + 4], 16) * 1000000.0 / frequency);
        irManager.transmit((int) Math.round(frequency), pattern);
    }
}
