/*
 * Reads lines character by character from a BufferedReader, ending a line at LF or CR. The
 * doDiscardNl flag persists across calls, so an LF right after a CR is dropped rather than read as
 * an extra empty line.
 */
package com.jalnerio.frederic.flightrecorderproject.business.csv;

import java.io.BufferedReader;
import java.io.IOException;

public class FastLineReader {
    private boolean doDiscardNl;
    private BufferedReader br;

    public FastLineReader(BufferedReader br) {
        this.br = br;
    }

    /**
     * A CR that ends the line stays at the end of the returned text. At end of stream the
     * characters gathered so far are returned, possibly empty but never null.
     */
    public String readLine() throws IOException {
        StringBuilder sb = new StringBuilder();
        while (true) {
            final int c = br.read();
            if (c < 0) {
                break;
            }
            if (c == '\n') {
                if (doDiscardNl) {
                    doDiscardNl = false;
                    continue;
                }
            } else {
                doDiscardNl = false;
                sb.append((char) c);
                if (c == '\r') {
                    doDiscardNl = true;
                } else {
                    continue;
                }
            }
            break;
        }
        return sb.toString();
    }

    /**
     * Only an LF ends the skipped line; unlike in readLine, a CR neither ends it nor sets the
     * flag.
     */
    public void skipLine() throws IOException {
        while (true) {
            final int c = br.read();
            if (c < 0) {
                break;
            }
            if (c == '\n') {
                if (doDiscardNl) {
                    doDiscardNl = false;
                } else {
                    break;
                }
            } else {
                // only an LF right after that CR is passed over
                doDiscardNl = false;
            }
        }
    }

    public void close() {
        if (br != null) {
            try {
                br.close();
            } catch (IOException ignore) {
            }
        }
    }
}
