package com.melsazo.here.model.ble;

import com.melsazo.here.Log;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Given a firmware binary input stream, this will create metadata and
 * individual data blocks to be sent to the bud. This should be
 * instantiated for a single firmware and discarded once
 * <p/>
 * To get the OTA payload header call getPayloadHeader() To get the next page of
 * binary block data call getNextPage() To update the provider with HWD memory
 * map call updateWithBudMemoryMap() use isComplete() to check for all fw data
 * having been acked.
 */
public class HereBleOtaFirmwareDataProvider {
    private static final String TAG = HereBleOtaFirmwareDataProvider.class.getSimpleName();

    private static final int OTA_PAGE_SIZE = 16; //Units = blocks
    private static final int BLOCK_SIZE_IN_BYTES = 16;
    private static final int OTA_BUF_SIZE = 2048;


    byte[] mFwBytes;
    long mBaseAddress;
    long mBlocksPerPage;
    long mEndAddress;
    long mBufSize;
    ByteArrayInputStream mStream;
    long mNextPageToSend;
    int mErrorCount;

    /**
     * Get an OTA aware binary data provider from an input stream.
     */
    HereBleOtaFirmwareDataProvider(InputStream binaryStream) {
        try {
            Log.i(TAG, "Fw data provider created");
            // The whole image is held in memory, and every block is read back from this copy.
            mFwBytes = ByteStreams.toByteArray(binaryStream);
            mStream = new ByteArrayInputStream(mFwBytes);
            Log.i(TAG, "Fw data size: " + (mFwBytes.length / 1024) + " KB");
            binaryStream.close();
        } catch (Throwable t) {
            // A checked IOException leaves this constructor unwrapped, even though no throws
            // clause is declared.
            throw sneakyRethrow(t);
        }
    }

    /**
     * @return The length of the binary firmware in bytes
     */
    int getFwLength() {
        return mFwBytes.length;
    }

    /**
     * Update the data provider with the Here Wireless Device memory settings,
     * namely, base addresses, buffer sizes and flash page size.
     *
     * @param memoryMap - The 20 bytes memory map data received from the hardware device
     */
    void updateWithBudMemoryMap(byte[] memoryMap) {
        // Five little-endian ints in this order: base, end, hwVersion, pageSize, bufSize (20
        // bytes). A shorter array raises BufferUnderflowException, which is rethrown below as
        // IllegalStateException.
        ByteBuffer byteBuffer = ByteBuffer.wrap(memoryMap).order(ByteOrder.LITTLE_ENDIAN);

        int baseAddress;
        int endAddress;
        int hwVersion;
        int pageSize;
        int bufSize;

        try {
            baseAddress = byteBuffer.getInt();
            endAddress  = byteBuffer.getInt();
            hwVersion   = byteBuffer.getInt();
            pageSize    = byteBuffer.getInt();
            bufSize     = byteBuffer.getInt();
        } catch (Exception e) {
            throw new IllegalStateException("Bad memory map: " + Arrays.toString(memoryMap), e);
        }

        final int imageSize = endAddress - baseAddress;
        // The base must pass the mask check; for example 0x08000000 passes and 0x08040000 fails.
        // The end must lie after the base, and the region must be at least as large as the
        // firmware.
        if ((baseAddress & 0x2ffc0000) != 0x08000000 || imageSize <= 0 || imageSize < mFwBytes.length) {
            throw new IllegalStateException("Invalid memory map values " +
                    "baseAddress=" + baseAddress +
                    ", endAddress = " + endAddress +
                    ", hwVersion =" + hwVersion +
                    ", pageSize: " + pageSize +
                    ", bufSize = " + bufSize);
        }

        // The smaller value wins. A bud pageSize of 64 gives 16 blocks per page, and pageSize 8
        // gives 8. bufSize is capped at 2048 in the same way.
        mBlocksPerPage = OTA_PAGE_SIZE > pageSize ? pageSize : OTA_PAGE_SIZE;
        mBufSize = OTA_BUF_SIZE > bufSize ? bufSize : OTA_BUF_SIZE;
        mBaseAddress = baseAddress;
        mEndAddress = endAddress;
    }

    /**
     * To be called when an "Ack Fw payload" message is received from the bud.
     *
     * @return - True if there was an error and the page send operation should be cancelled
     */
    boolean updateWithAck(byte[] data) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // The ack is a little-endian short block number followed by a short status. Fewer than 4
        // bytes throws.
        short blockNumber = byteBuffer.getShort();
        short status = byteBuffer.getShort();
        // This is the page holding the acked block. With 16 blocks per page, block 35 gives page
        // 2.
        mNextPageToSend = blockNumber / mBlocksPerPage;
        boolean cancelPageSend = false;
        // A nonzero status counts as an error, but mNextPageToSend has already been moved to the
        // acked block's page.
        if (status != 0) {
            mErrorCount++;
            Loge("Block " + blockNumber + " failed. Total errors: " + mErrorCount);
            cancelPageSend = true;
        }

        Log("Status: " + status + ", BlockNum: " + blockNumber + ", NextPageToSend: " + mNextPageToSend + ", ErrorCount: " + mErrorCount);
        return cancelPageSend;
    }
    
    /**
     * Get the OTA header block. This block is to be sent to the bud as a one-off
     * to start the fw update process.
     *
     * @return The properly formatted OTA header
     */
    byte[] getPayloadHeader() {
        final int size = getFwLength();
        // Byte 0 is zero. Bytes 1-4 hold the firmware size, 5-8 the base address, 9-12 blocks per
        // page and 13-16 the buffer size, each little-endian. This needs updateWithBudMemoryMap
        // first; otherwise the last three fields are zero.
        byte[] bytes = new byte[17];
        bytes[4] = (byte) ((size >> 24) & 0xff);
        bytes[3] = (byte) ((size >> 16) & 0xff);
        bytes[2] = (byte) ((size >> 8) & 0xff);
        bytes[1] = (byte) ((size) & 0xff);

        bytes[8] = (byte) ((mBaseAddress >> 24) & 0xff);
        bytes[7] = (byte) ((mBaseAddress >> 16) & 0xff);
        bytes[6] = (byte) ((mBaseAddress >> 8) & 0xff);
        bytes[5] = (byte) ((mBaseAddress) & 0xff);

        bytes[12] = (byte) ((mBlocksPerPage >> 24) & 0xff);
        bytes[11] = (byte) ((mBlocksPerPage >> 16) & 0xff);
        bytes[10] = (byte) ((mBlocksPerPage >> 8) & 0xff);
        bytes[9] = (byte) ((mBlocksPerPage) & 0xff);

        bytes[16] = (byte) ((mBufSize >> 24) & 0xff);
        bytes[15] = (byte) ((mBufSize >> 16) & 0xff);
        bytes[14] = (byte) ((mBufSize >> 8) & 0xff);
        bytes[13] = (byte) ((mBufSize) & 0xff);

        bytes[0] = (byte) 0;
        Log(String.format("Base address: %02x", mBaseAddress));
        Log(String.format("Size: %d", size));
        Log(String.format("pageSize: %d", mBlocksPerPage));
        Log(String.format("bufSize: %d", mBufSize));

        return bytes;
    }

    /**
     * Get the next OTA page. A page is a collection of data blocks. Each block
     * is made of a xor byte, BLOCK_SIZE_IN_BYTES data bytes, a padding byte and
     * a little-endian ushort block number.
     *
     * @return The next OTA page (list of data blocks) to send
     * @see #getBlock(int, int)
     */
    List<byte[]> getNextPage() {
        Logw("Sending page " + mNextPageToSend);
        // Every page has mBlocksPerPage blocks. Past the end of the image the stream yields
        // nothing, so those blocks carry zero-filled data.
        List<byte[]> nextPage = new ArrayList<>((int) mBlocksPerPage);

        for (int i = 0; i < mBlocksPerPage; i++) {
            byte[] blockData = getBlock((int) mNextPageToSend, i);
            if (blockData == null) {
                // getBlock returns null only when it throws internally, so the page stops short at
                // that block.
                break; // error
            } else {
                nextPage.add(blockData);
            }
        }

        return nextPage;
    }

    /**
     * Logs the progress of the transfer.
     *
     * @return True once all firmware data has been acked
     */
    boolean isComplete() {
        // Counts every block in the pages before mNextPageToSend as delivered. With 16 blocks per
        // page and a 1000-byte image, page 4 gives 4*16*16 = 1024 bytes, which is complete.
        final long fwBytesSent = (mNextPageToSend * mBlocksPerPage * BLOCK_SIZE_IN_BYTES);
        final boolean complete = fwBytesSent >= getFwLength();
        final float percentComplete = (complete) ? 100 : 100 * ((float) (fwBytesSent) / getFwLength());
        Log.i(TAG, "Percent complete: " + percentComplete);
        return complete;
    }

    /**
     * The blockNumber counts all data from 0 to the end and is a logical block
     * number (not offset within the block) Note that consecutive block numbers are
     * fulfilled in order to the best ability of our implementation.
     *
     * @param pageNumber  The OTA page number.
     * @param blockNumber The OTA relative block number.
     * @return A block of data with its associated header
     */
    private byte[] getBlock(int pageNumber, int blockNumber) {
        byte[] result = null;
        List<byte[]> returnBytesArrays = new ArrayList<>();
        // The offset is in bytes. Page 2, block 3 at 16 blocks per page gives (2*16+3)*16 = 560.
        final long offset = (pageNumber * mBlocksPerPage + blockNumber) * BLOCK_SIZE_IN_BYTES;
        // No mark is ever set, so reset goes back to byte 0 and every block seeks from the start.
        mStream.reset();
        mStream.skip(offset);
        try {
            byte[] xorByte = new byte[1];
            byte[] data = new byte[BLOCK_SIZE_IN_BYTES];
            mStream.read(data, 0, data.length);
            byte[] paddingByte = new byte[1];
            // The wire block number comes from mNextPageToSend, not pageNumber; getNextPage passes
            // the same value. It is truncated to 16 bits.
            short fwBlockNumber = (short) (mNextPageToSend * mBlocksPerPage + blockNumber);
            byte[] blockNumberBytes = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(fwBlockNumber).array();
            returnBytesArrays.add(xorByte);
            returnBytesArrays.add(data);
            returnBytesArrays.add(paddingByte);
            returnBytesArrays.add(blockNumberBytes);

            int lengthSum = 0;
            byte xorSum = 0;
            // The xor slot is still 0 while summing, so the checksum covers data, padding and
            // block number, and XOR over the full 20-byte block is 0. The length is 1+16+1+2 = 20.
            for (byte[] arr : returnBytesArrays) {
                lengthSum += arr.length;
                for (byte b : arr) {
                    xorSum ^= b;
                }
            }
            xorByte[0] = xorSum;

            ByteBuffer outputBuffer = ByteBuffer.allocate(lengthSum).order(ByteOrder.LITTLE_ENDIAN);
            for (byte[] arr : returnBytesArrays) {
                outputBuffer.put(arr);
            }

            result = outputBuffer.array();
        } catch (Exception ioe) {
            Log.e(TAG, "Error getting next chunk", ioe);
        }
        return result;
    }

    /**
     * These helpers log only when the writer's static flag is on. The Log.i calls made directly
     * elsewhere in this class always log.
     */
    private static void Log(String message) {
        if (HereBleOtaFirmwareWriter.sLogsEnabled) {
            Log.i(TAG, message);
        }
    }
    private static void Logw(String message) {
        if (HereBleOtaFirmwareWriter.sLogsEnabled) {
            Log.w(TAG, message);
        }

    }
    private static void Loge(String message) {
        if (HereBleOtaFirmwareWriter.sLogsEnabled) {
            Log.e(TAG, message);
        }
    }

    /**
     * Rethrows any throwable, checked ones included, without wrapping it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable is thrown as is. The
        // RuntimeException return type only lets callers write "throw".
        throw (T) thrown;
    }
}
