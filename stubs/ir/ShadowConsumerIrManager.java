/*
 * Stand-in for the phone's IR emitter: a Robolectric shadow of ConsumerIrManager, which
 * Robolectric 4.18.1 lacks. It skips the system service lookup, reports an emitter unless a
 * test turns it off, and records what it was asked to transmit instead of sending light.
 */
package ir;

import android.content.Context;
import android.hardware.ConsumerIrManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ConsumerIrManager.class)
public class ShadowConsumerIrManager
{
    private boolean emitter = true;
    public int frequency;
    public int[] pattern;

    @Implementation
    protected void __constructor__(Context context) {}

    @Implementation
    protected boolean hasIrEmitter() { return emitter; }

    /**
     * Records the arguments without checks, unlike Android, which requires the TRANSMIT_IR
     * permission to transmit.
     */
    @Implementation
    protected void transmit(int carrierFrequency, int[] pattern)
    {
        this.frequency = carrierFrequency;
        this.pattern = pattern;
    }

    public void setHasIrEmitter(boolean emitter) { this.emitter = emitter; }
}
