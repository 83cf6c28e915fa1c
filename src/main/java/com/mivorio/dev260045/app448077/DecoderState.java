package com.mivorio.dev260045.app448077;

/**
 * The states of EntityDecodingReader. While an entity (&name; &#dec; &#xhex;) is read, its raw
 * chars are staged in pending and its name or number in buffer. A complete entity that is known
 * replaces pending with the char it stands for; anything else leaves the raw chars in pending.
 * Either way the reader then returns pending's chars (FLUSHING). A '&' that breaks off an entity
 * starts the next one once the chars before it are returned (FLUSHING_WITHIN_AMP).
 */
enum DecoderState {

    NORMAL {
        @Override
        DecoderState next(char c, CharRingBuffer buffer, CharRingBuffer pending) {
            if (c == '&') {
                clear(buffer);
                pending.addLast(c);
                return IN_AMP;
            }
            return NORMAL;
        }
    },

    /** "&" read. */
    IN_AMP {
        @Override
        DecoderState next(char c, CharRingBuffer buffer, CharRingBuffer pending) {
            if (c == '#') {
                pending.addLast(c);
                return IN_HASH;
            }
            if (isLetter(c)) {
                pending.addLast(c);
                buffer.addLast(c);
                return IN_NAME;
            }
            return breakOff(c, buffer, pending);
        }
    },

    /** "&" and the start of a name read. */
    IN_NAME {
        @Override
        DecoderState next(char c, CharRingBuffer buffer, CharRingBuffer pending) {
            if (c == ';') {
                return decode(named(buffer.toString()), c, buffer, pending);
            }
            if ((isLetter(c) || isDigit(c, 10)) && buffer.size < MAX_NAME) {
                pending.addLast(c);
                buffer.addLast(c);
                return IN_NAME;
            }
            return breakOff(c, buffer, pending);
        }
    },

    /** "&#" read. */
    IN_HASH {
        @Override
        DecoderState next(char c, CharRingBuffer buffer, CharRingBuffer pending) {
            if (c == 'x' || c == 'X') {
                pending.addLast(c);
                return IN_HEX_MARK;
            }
            if (isDigit(c, 10)) {
                pending.addLast(c);
                buffer.addLast(c);
                return IN_DECIMAL;
            }
            return breakOff(c, buffer, pending);
        }
    },

    /** "&#" and decimal digits read. */
    IN_DECIMAL {
        @Override
        DecoderState next(char c, CharRingBuffer buffer, CharRingBuffer pending) {
            if (c == ';') {
                return decode(Integer.parseInt(buffer.toString(), 10), c, buffer, pending);
            }
            if (isDigit(c, 10) && buffer.size < MAX_DECIMAL) {
                pending.addLast(c);
                buffer.addLast(c);
                return IN_DECIMAL;
            }
            return breakOff(c, buffer, pending);
        }
    },

    /** "&#x" read. */
    IN_HEX_MARK {
        @Override
        DecoderState next(char c, CharRingBuffer buffer, CharRingBuffer pending) {
            if (isDigit(c, 16)) {
                pending.addLast(c);
                buffer.addLast(c);
                return IN_HEX;
            }
            return breakOff(c, buffer, pending);
        }
    },

    /** "&#x" and hex digits read. */
    IN_HEX {
        @Override
        DecoderState next(char c, CharRingBuffer buffer, CharRingBuffer pending) {
            if (c == ';') {
                return decode(Integer.parseInt(buffer.toString(), 16), c, buffer, pending);
            }
            if (isDigit(c, 16) && buffer.size < MAX_HEX) {
                pending.addLast(c);
                buffer.addLast(c);
                return IN_HEX;
            }
            return breakOff(c, buffer, pending);
        }
    },

    /** pending's chars are being returned; the reader reads nothing meanwhile. */
    FLUSHING {
        @Override
        DecoderState next(char c, CharRingBuffer buffer, CharRingBuffer pending) {
            return NORMAL.next(c, buffer, pending);
        }
    },

    /** As FLUSHING, but pending's last char is a '&' that starts the next entity. */
    FLUSHING_WITHIN_AMP {
        @Override
        DecoderState next(char c, CharRingBuffer buffer, CharRingBuffer pending) {
            return NORMAL.next(c, buffer, pending);
        }
    };

    // Longest name or number kept; longer ones are no entity, and pending (32 chars) never fills.
    private static final int MAX_NAME = 8;
    private static final int MAX_DECIMAL = 7;
    private static final int MAX_HEX = 6;

    /** Takes the char c read in this state and returns the state to go on in. */
    abstract DecoderState next(char c, CharRingBuffer buffer, CharRingBuffer pending);

    final boolean isInEntity() {
        return this != NORMAL && this != FLUSHING && this != FLUSHING_WITHIN_AMP;
    }

    /** False only when the char just read is returned as it is. */
    final boolean consumesInput() {
        return this != NORMAL;
    }

    /**
     * The stream ended inside an entity. Its raw chars are already staged in pending, in the order
     * read, so they are returned as they are.
     */
    static void flushPartial(CharRingBuffer pending) {
    }

    /** The char c ends the entity without completing it: the raw chars and c are returned. */
    private static DecoderState breakOff(char c, CharRingBuffer buffer, CharRingBuffer pending) {
        clear(buffer);
        pending.addLast(c);
        return c == '&' ? FLUSHING_WITHIN_AMP : FLUSHING;
    }

    /** Puts the char of code point in place of the entity, or keeps it raw when there is none. */
    private static DecoderState decode(int codePoint, char c, CharRingBuffer buffer, CharRingBuffer pending) {
        clear(buffer);
        if (codePoint <= 0 || !Character.isValidCodePoint(codePoint)) {
            pending.addLast(c);
            return FLUSHING;
        }
        clear(pending);
        for (char decoded : Character.toChars(codePoint)) {
            pending.addLast(decoded);
        }
        return FLUSHING;
    }

    /** The code point of a named entity, -1 for a name that is not known. */
    private static int named(String name) {
        if (name.equals("amp")) {
            return '&';
        } else if (name.equals("lt")) {
            return '<';
        } else if (name.equals("gt")) {
            return '>';
        } else if (name.equals("quot")) {
            return '"';
        } else if (name.equals("apos")) {
            return '\'';
        } else if (name.equals("nbsp")) {
            return '\u00a0';
        }
        return -1;
    }

    private static boolean isLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    private static boolean isDigit(char c, int radix) {
        return Character.digit(c, radix) >= 0 && c < 128;
    }

    private static void clear(CharRingBuffer ring) {
        while (ring.size > 0) {
            ring.removeFirst();
        }
    }
}
