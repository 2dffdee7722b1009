/*
 * Builds little-endian byte payloads for bud commands. assembleData takes alternating DataType and
 * Number arguments, sizes a buffer from the types and packs each value into it. The payloadFor and
 * payloadTo helpers feed their command codes and arguments through assembleData, and the effect
 * payload appends parameter blocks with cat.
 */
package com.melsazo.here.model.ble;

import com.melsazo.here.model.impl.BiquadFilter;
import com.melsazo.here.model.impl.BiquadFilterGroup;
import com.melsazo.here.model.impl.EffectImpl;
import com.melsazo.here.model.impl.EffectParam;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;

public class HereBlePayloadGenerator {
    protected static final int ADJUST_PGA_GAIN = 0x04;
    /**
     * XOR with this flips the high bit of the effect id: enabling sends the flipped id, and
     * disabling sends the id as it is; for example, id 3 is sent as 0x83 when enabling.
     */
    protected static final int EFFECT_TOGGLE_OFFSET = 128; //0x80

    protected static final int HIGH_SPL = 0x02;
    protected static final int MIC_EQ = 0x01;
    protected static final int READ_GPP = 22;
    protected static final int RF_OUTPUT_POWER = 15;
    protected static final int SPEAKER_EQ = 0x00;
    protected static final int SYSTEM_RESET = 18;
    /**
     * Shared source of the values for randomInt effect parameters.
     */
    private static final Random sRandom = new Random();

    /**
     * Arguments must alternate DataType and Number; a type with no value after it throws
     * ArrayIndexOutOfBoundsException, and a wrong class throws ClassCastException. The first pass
     * adds up the sizes so that the buffer ends exactly full. Example: (BYTE, 4, SHORT, 300) gives
     * the 3 bytes 04 2C 01.
     */
    static byte[] assembleData(final Object... params) {
        int totalByte = 0;

        for (int i = 0; i < params.length; i += 2) {
            totalByte += ((DataType) params[i]).size;
        }

        ByteBuffer buf = ByteBuffer.allocate(totalByte).order(ByteOrder.LITTLE_ENDIAN);

        for (int i = 0; i < params.length; i += 2) {
            DataType type = (DataType) params[i];
            Number num = (Number) params[i + 1];

            switch (type) {
                case BYTE:
                    // byteValue keeps only the low 8 bits, so 300 is written as 0x2C.
                    buf.put(num.byteValue());
                    break;
                case SHORT:
                    buf.putShort(num.shortValue());
                    break;
                case INT:
                    buf.putInt(num.intValue());
                    break;
                case THREE_BYTES:
                    // Low to high
                    int intValue = num.intValue();
                    // Bits above 23 are dropped: 0x12345678 is written as 78 56 34.
                    buf.put((byte) (intValue & 0xFF));
                    buf.put((byte) ((intValue >> 8) & 0xFF));
                    buf.put((byte) ((intValue >> 16) & 0xFF));
                    break;
                case FLOAT: //32 bit float
                    buf.putFloat(num.floatValue());
                    break;
                case FIXED_POINT_24: //24 bit fixed point: 8.16
                    // Scales by 2^16, truncates toward zero and keeps the low 24 bits; for
                    // example, 1.5 becomes 0x018000, which is written as 00 80 01.
                    float floatValue = 65536.0f * num.floatValue();
                    long longValue = ((long) floatValue);
                    buf.put((byte) (longValue & 0xFF));
                    buf.put((byte) ((longValue >> 8) & 0xFF));
                    buf.put((byte) ((longValue >> 16) & 0xFF));
                    break;
            }
        }

        return buf.array();
    }

    /**
     * A single byte; values above 255 keep only their low byte.
     */
    static byte[] payloadForVolume(int percentVolume) {
        return assembleData(DataType.BYTE, percentVolume);
    }

    static byte[] payloadToAdjustPgaGain(final int gain) {
        return assembleData(DataType.BYTE, ADJUST_PGA_GAIN,
                DataType.BYTE, gain);
    }

    static byte[] payloadToDisablePgaBoost(final boolean enable) {
        return assembleData(DataType.BYTE, HIGH_SPL,
                DataType.BYTE, enable ? 0 : 1);
    }

    static byte[] payloadToToggleMicEq(final boolean enable) {
        return assembleData(DataType.BYTE, MIC_EQ,
                DataType.BYTE, enable ? 1 : 0);
    }

    static byte[] payloadToToggleSpeakerEq(final boolean enable) {
        return assembleData(DataType.BYTE, SPEAKER_EQ,
                DataType.BYTE, enable ? 1 : 0);
    }

    /**
     * Three bytes: the command code, then 1 or 0 for max, then the low byte of the power.
     */
    static byte[] payloadToAdjustRfPower(final boolean max, final int power) {
        return assembleData(DataType.BYTE, RF_OUTPUT_POWER,
                DataType.BYTE, max ? 1 : 0,
                DataType.BYTE, power);
    }

    static byte[] payloadToDisableEffect(final EffectImpl effect) {
        return assembleData(DataType.BYTE, effect.getEffectId());
    }

    /**
     * Starts with the flipped effect id and then appends one block per matching parameter, in list
     * order. A parameter type that the switch does not list adds nothing, so the payload is
     * shorter. Each append copies the whole array through cat.
     */
    static byte[] payloadToEnableEffect(final EffectImpl effect, final EffectParam.TargetIdentifier targetIdentifier) {
        byte[] payload =
                assembleData(DataType.BYTE, effect.getEffectId() ^ EFFECT_TOGGLE_OFFSET);

        for (EffectParam param : effect.getEffectParams()) {

            boolean targetIdMatches = (param.getTargetIdentifier() == targetIdentifier);
            // Params targeted at both sides always match
            targetIdMatches |= (param.getTargetIdentifier() == EffectParam.TargetIdentifier.both);

            if (!targetIdMatches)
                continue;

            switch (param.getType()) {
                case "randomInt":
                    // A new random value is drawn every time a payload is built.
                    payload = cat(payload, assembleData(DataType.INT, sRandom.nextInt()));
                    break;
                case "int":
                    payload = cat(payload, assembleData(DataType.INT, param.getValue().intValue()));
                    break;
                case "short":
                    payload = cat(payload, assembleData(DataType.SHORT, param.getValue().shortValue()));
                    break;
                case "byte":
                    payload = cat(payload, assembleData(DataType.BYTE, param.getValue().byteValue()));
                    break;
                case "float":
                    payload = cat(payload, assembleData(DataType.FLOAT, param.getValue().floatValue()));
                    break;
                case "fixedP24":
                    payload = cat(payload, assembleData(DataType.FIXED_POINT_24, param.getValue().floatValue()));
                    break;
                case "3byte":
                    payload = cat(payload, assembleData(DataType.THREE_BYTES, param.getValue().intValue()));
                    break;
            }
        }

        return payload;
    }

    /**
     * size is the number of bytes each type adds; assembleData's first pass relies on it matching
     * what the switch writes.
     */
    enum DataType {
        BYTE(1),
        SHORT(2),
        THREE_BYTES(3),
        INT(4),
        FLOAT(4),
        FIXED_POINT_24(3);

        final int size;

        DataType(int b) {
            size = b;
        }
    }




    /**
     * Layout: mode byte, start index, end index (start plus count), a zero byte, the filter mode
     * as a 4-byte int, then three 4-byte floats, 20 bytes in all. Example: start 2 with count 3
     * puts 2 and 5 in the two index bytes.
     */
    static byte[] payloadToUpdateBankFilters(int startIndex, int numberOfFilters, BiquadFilter filter, BiquadFilter.BiquadPacketMode mode) {
        return assembleData(DataType.BYTE, mode.intVal,
                DataType.BYTE, startIndex,
                DataType.BYTE, startIndex +  numberOfFilters,
                DataType.BYTE, 0,
                DataType.INT, filter.getFilterMode().intVal,
                DataType.FLOAT, filter.getFc(),
                DataType.FLOAT, filter.getQualityFactor(),
                DataType.FLOAT, filter.getMultiplier());
    }

    /**
     * flushTime is a long but is packed with intValue, so only its low 32 bits are sent; the
     * layout is 1 + 2 + 1 + 4 × 4 = 20 bytes, with the end index equal to start plus count.
     */
    static byte[] payloadToFlushBatch(int startIndex, int numberOfFilters, long flushTime, BiquadFilterGroup.ApplicationMode application) {
        return assembleData(DataType.BYTE, BiquadFilter.BiquadPacketMode.FlushBatch.intVal,
                DataType.SHORT, 0,
                DataType.BYTE, application.intValue,
                DataType.INT, flushTime,
                DataType.INT, startIndex,
                DataType.INT, startIndex + numberOfFilters,
                DataType.INT, 0
                );
    }


    static byte[] payloadToReadGpp(final int gppNumber) {
         return assembleData(DataType.BYTE, READ_GPP, DataType.BYTE, gppNumber);
    }

    static byte[] payloadToSetSleepMode(final boolean enable) {
        return assembleData(DataType.BYTE, enable ? 0 : 1);
    }

    static byte[] payloadForSystemReset() {
        return assembleData(DataType.BYTE, SYSTEM_RESET);
    }

    static byte[] payloadToInitiateFirmwareUpdate() {
        return assembleData(DataType.BYTE, 0x01);
    }

    static byte[] payloadToRebootOutOfOtaMode() {
        return assembleData(DataType.BYTE, 0x01);
    }


    /**
     * Returns a new array with second placed after first; neither input is changed, and a null
     * input throws NullPointerException.
     */
    static byte[] cat(byte[] first, byte[] second) {
        int firstLen = first.length;
        int secondLen = second.length;

        byte[] tmp = new byte[firstLen + secondLen];

        System.arraycopy(first, 0, tmp, 0, firstLen);
        System.arraycopy(second, 0, tmp, firstLen, secondLen);

        return tmp;
    }

}
