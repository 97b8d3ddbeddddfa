/*
 * Encodes the bytes written to it as Base64 text on the wrapped stream. Each write packs one byte
 * into a 24-bit buffer, and the third byte triggers encodeBlock, which emits four characters and
 * resets the buffer. close flushes a partial block with pads before closing the wrapped stream.
 */
package com.gallerex.crypto;

import java.io.IOException;
import java.io.OutputStream;

public class Base64OutputStream extends OutputStream {

    private OutputStream out;
    private int buffer;
    private int bufferedCount;
    private int lineCount;
    private int lineLength;

    public Base64OutputStream(OutputStream out, int lineLength) {
        this.out = null;
        buffer = 0;
        bufferedCount = 0;
        lineCount = 0;
        this.lineLength = 0;
        this.out = out;
        this.lineLength = lineLength;
    }

    /**
     * Does nothing when no bytes are buffered. A line break is written before a block once
     * lineCount reaches lineLength. lineCount grows by 4 per block, so a lineLength of 76 breaks
     * after every 19 blocks, and 0 turns breaks off.
     */
    protected void encodeBlock() throws IOException {
        if (bufferedCount <= 0) {
            return;
        }

        // Check for new lines
        if (lineLength > 0 && lineCount == lineLength) {
            out.write("\r\n".getBytes());
            lineCount = 0;
        }

        // Each shift pair isolates one 6-bit group, from high to low. For example, bytes 0x4D 0x61
        // 0x6E give buffer 0x4D616E and indices 19, 22, 5, 46, which encode as TWFu.
        int c1 = buffer << 8 >>> 26;
        int c2 = buffer << 14 >>> 26;
        int c3 = buffer << 20 >>> 26;
        int c4 = buffer << 26 >>> 26;

        char ec1 = Base64Constants.ALPHABET.charAt(c1);
        char ec2 = Base64Constants.ALPHABET.charAt(c2);
        // One buffered byte gives two pads and two bytes give one. For example, 0x4D alone encodes
        // as TQ==.
        char ec3 = (bufferedCount < 2) ? Base64Constants.PAD : Base64Constants.ALPHABET.charAt(c3);
        char ec4 = (bufferedCount < 3)? Base64Constants.PAD : Base64Constants.ALPHABET.charAt(c4);

        out.write(ec1);
        out.write(ec2);
        out.write(ec3);
        out.write(ec4);
        lineCount += 4;
        bufferedCount = 0;
        buffer = 0;
    }

    @Override
    public void close() throws IOException {
        encodeBlock();
        out.close();
    }

    @Override
    public void write(int b) throws IOException {
        b &= 255;
        buffer = b << (16 - (bufferedCount * 8)) | buffer;
        bufferedCount++;
        if (bufferedCount == 3) {
            encodeBlock();
        }
    }
}
