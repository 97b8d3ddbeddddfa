package com.gallerex.crypto;

import java.io.IOException;
import java.io.InputStream;

public class Base64InputStream extends InputStream {

    private InputStream source;
    private int[] decoded;
    private int position;
    private boolean eof;

    public Base64InputStream(InputStream source) {
        position = 0;
        eof = false;
        this.source = source;
    }

    private void fillBuffer() throws IOException {
        char[] four = new char[4];
        int nQuad = 0;
        while (true) {
            int ch = source.read();

            if (ch == -1) {
                if (nQuad == 0) {
                    decoded = new int[0];
                    eof = true;
                    return;
                } else {
                    throw new IOException("Bad base64 stream");
                }
            }

            char c = (char)ch;
            if (Base64Constants.ALPHABET.indexOf(c) != -1 || c == Base64Constants.PAD) {
                four[nQuad++] = c;
            } else if (c == '\r' || c == '\n') {
                // skip line feeds and carriage returns
            } else {
                throw new IOException("Bad base64 stream");
            }

            if (nQuad == 4) {
                break;
            }
        }

        // Quad found
        // there are 4 cases:
        //  1.  All four chars are numbers/letters/plus/slash...
        //  2.  The last char is a pad aka =
        //  3.  The last two chars are pads
        //  4.  Something is wrong
        //
        // once a pad was seen, only pads may follow
        boolean pad = false;
        for (int i = 0; i < 4; i++) {
            if (four[i] == Base64Constants.PAD) {
                if (pad == false) {
                    pad = true;
                }
            } else {
                if (pad == true) {
                    // previous char was pad, so this isn't allowed!
                    throw new IOException("Bad base64 stream");
                }
            }
        }

        // This is case 2
        int nBytes = 3;
        if (four[3] == Base64Constants.PAD) {
            nBytes  = 2;

            // there should be no more data after us!
            int next = source.read();
            while (next == '\r' || next == '\n') {
                next = source.read();
            }
            if (next != -1) {
                throw new IOException("Bad base64 stream");
            }
            eof = true;
        }

        // This is case 3
        if (four[2] == Base64Constants.PAD) {
            nBytes  = 1;
        }

        // now we have a quad, shift into int
        int bits = 0;
        for (int i = 0; i < 4; i++) {
            if (four[i] != Base64Constants.PAD) {
                bits |= ((Base64Constants.ALPHABET.indexOf(four[i])) << ((3 - i) * 6));
            }
        }
        decoded = new int[nBytes];
        for (int i = 0; i < nBytes; i++) {
            decoded[i] = ((bits >>> ((2 - i) * 8)) & 0xFF);
        }
    }

    @Override
    public void close() throws IOException {
        source.close();
    }

    @Override
    public int read() throws IOException {
        int res = -1;

        if ((decoded == null) || (position == decoded.length)) {
            if (eof) {
                return res;
            } else {
                fillBuffer();
                if (decoded.length == 0) {
                    decoded = null;
                    return res;
                }
            }
            position = 0;
        }

        res = decoded[position++];
        return res;
    }
}
