package com.mivorio.dev260045.app448077;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Decodes entities from in one char at a time, staging chars in pending before they are returned.
 */
public final class EntityDecodingReader extends FilterReader {

    private DecoderState state = DecoderState.NORMAL;

    private CharRingBuffer buffer = new CharRingBuffer(32);
    private CharRingBuffer pending = new CharRingBuffer(32);

    /**
     * Creates a new EntityDecodingReader for 'in'.
     * @param in a decoded string will be derived from this reader
     */
    public EntityDecodingReader(Reader in) {
        super(in);
    }

    @Override
    public final int read() throws IOException {
        while (true) {
            if (state == DecoderState.FLUSHING_WITHIN_AMP) {
                // A single leftover '&' isn't returned; instead it restarts entity parsing in the
                // IN_AMP state.
                if (pending.size == 1) {
                    if (pending.peekFirst() == '&') {
                        // A lone '&' left over starts a new entity.
                        state = DecoderState.IN_AMP;
                    } else {
                        // Otherwise return it.
                        return pending.removeFirst();
                    }
                } else if (pending.size > 0) {
                    // Return whatever we have buffered while in this 'flush mode'.
                    return pending.removeFirst();
                } else {
                    state = DecoderState.NORMAL;
                }
            } else if (state == DecoderState.FLUSHING) {
                if (pending.size > 0) {
                    // Return whatever we have buffered while in this 'flush mode'.
                    return pending.removeFirst();
                } else {
                    state = DecoderState.NORMAL;
                }
            }
            int c = in.read();
            if (c != -1) {
                state = state.next((char) c, buffer, pending);
            } else {
                // At end of stream, a partly read entity goes to flushPartial, so its chars in
                // pending are returned before -1.
                if (state.isInEntity()) {
                    // We are at the end of the stream while processing
                    // an entity. Dump what we have and start clean.
                    DecoderState.flushPartial(pending);
                }
                state = pending.size > 0 ? DecoderState.FLUSHING : DecoderState.NORMAL;
            }
            // c is returned directly only when the state doesn't consume it; otherwise the loop
            // reads more or drains pending.
            if (state != DecoderState.FLUSHING && state != DecoderState.FLUSHING_WITHIN_AMP
                    && !state.consumesInput()) {
                return c;
            }
        }
    }

    @Override
    public final int read(char[] buf, int offset, int length) throws IOException {
        int i = offset, end = offset + length;
        for (i = offset; i < end; i++) {
            int ch = read();
            if (ch == -1) {
                break;
            }

            buf[i] = (char) ch;
        }

        // Returns -1 only when no char was read; a count shorter than length means end of stream
        // was reached.
        return i - offset > 0 ? i - offset : -1;
    }

}
