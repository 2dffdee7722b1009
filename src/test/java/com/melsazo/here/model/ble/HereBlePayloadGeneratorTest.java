/*
 * Plain JVM unit tests of HereBlePayloadGenerator's byte layouts: a volume is one signed byte, and
 * a batched EQ bank update is 20 little-endian bytes.
 */
package com.melsazo.here.model.ble;

import com.melsazo.here.model.impl.BiquadFilter;
import com.melsazo.here.model.impl.MutableBiquadFilter;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import static org.junit.Assert.*;

public class HereBlePayloadGeneratorTest {
    @Test
    public void volumeIsOneSignedByte() {
        assertArrayEquals(new byte[]{-3}, HereBlePayloadGenerator.payloadForVolume(-3));
    }

    @Test
    public void eqBandIsTwentyLittleEndianBytes() {
        MutableBiquadFilter filter = new MutableBiquadFilter();
        filter.setFilterMode(BiquadFilter.FilterMode.Peak);
        filter.setFc(1500f);
        filter.setQualityFactor(0.7f);
        filter.setMultiplier(2f);
        // The layout read back is the mode byte, bytes 4 and 5 from arguments 4 and 1, a zero
        // byte, the filter mode int, then fc, quality factor and multiplier as floats: 4 + 4 + 12
        // = 20 bytes.
        byte[] payload = HereBlePayloadGenerator.payloadToUpdateBankFilters(4, 1, filter, BiquadFilter.BiquadPacketMode.SetRangeBatched);
        ByteBuffer buf = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(20, payload.length);
        assertEquals(BiquadFilter.BiquadPacketMode.SetRangeBatched.intVal, buf.get());
        assertEquals(4, buf.get());
        assertEquals(5, buf.get());
        assertEquals(0, buf.get());
        assertEquals(BiquadFilter.FilterMode.Peak.intVal, buf.getInt());
        assertEquals(1500f, buf.getFloat(), 0);
        assertEquals(0.7f, buf.getFloat(), 0);
        assertEquals(2f, buf.getFloat(), 0);
    }
}
