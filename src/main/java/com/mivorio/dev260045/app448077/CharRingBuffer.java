/*
 * Fixed-capacity char deque backed by a power-of-two array, so indices wrap with a bitmask instead
 * of a modulo. head is the slot of the first char and size is the count, and the chars sit at
 * head, head+1, and so on, wrapped by mask. Adding to a full buffer overwrites: addLast drops the
 * first char, and addFirst overwrites the last one. endsWith and endsWithChars compare the chars
 * nearest the tail, and toString copies the contents out in order.
 */
package com.mivorio.dev260045.app448077;

import java.util.NoSuchElementException;

public final class CharRingBuffer {

    final char[] buffer;
    int head;
    int size;
    int mask;

    public CharRingBuffer(int capacity) {
        // Find the next power of 2 >= capacity (at least 4).
        capacity = capacity >= 4 ? capacity - 1 : 3;
        capacity |= capacity >>> 1;
        capacity |= capacity >>> 2;
        capacity |= capacity >>> 4;
        capacity |= capacity >>> 8;
        capacity |= capacity >>> 16;
        capacity++;

        buffer = new char[capacity];
        // length - 1 is all ones in binary (7 for 8), so i & mask equals i mod length, also for
        // the -1 produced in addFirst.
        mask = buffer.length - 1;
    }

    public final int available() {
        return buffer.length - size;
    }

    public final void addFirst(char value) {
        // When head is 0, (0 - 1) & mask wraps it to the last slot.
        head = (head - 1) & mask;
        buffer[head] = value;
        if (size != buffer.length) {
            size++;
        }
    }

    /**
     * Compares suffix against the final suffix.length() chars, the ones ending at head+size.
     */
    public final boolean endsWith(CharSequence suffix) {
        if (size < suffix.length()) {
            return false;
        }
        int length = suffix.length();
        // start may pass the array end, and the & mask in the loop wraps it. For example, with
        // length 8, head 6 and size 4, a 2-char suffix starts at 8 and is read from slots 0 and 1.
        int start = head + size - suffix.length();
        for (int i = 0; i < length; ++i) {
            if (buffer[(start + i) & mask] != suffix.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    public final boolean endsWithChars(char[] suffix) {
        if (size < suffix.length) {
            return false;
        }
        int length = suffix.length;
        int start = head + size - suffix.length;
        for (int i = 0; i < length; ++i) {
            if (buffer[(start + i) & mask] != suffix[i]) {
                return false;
            }
        }
        return true;
    }

    public final char removeFirst() {
        if (size == 0) {
            throw new NoSuchElementException();
        }
        char result = buffer[head];
        head = (head + 1) & mask;
        size--;
        return result;
    }

    public final boolean addLast(char value) {
        // When the buffer is full, this slot is the current head, so the oldest char is
        // overwritten and head advances past it.
        buffer[(head + size) & mask] = value;
        if (size == buffer.length) {
            head = (head + 1) & mask;
        } else {
            size++;
        }
        return true;
    }

    public final char peekFirst() {
        if (size == 0) {
            // An empty buffer yields '\0' instead of throwing, unlike removeFirst.
            return '\0';
        }
        return buffer[head];
    }

    public final char peekLast() {
        if (size == 0) {
            return '\0';
        }
        return buffer[(head + size - 1) & mask];
    }

    @Override
    public final String toString() {
        char[] result = new char[size];
        if (size > 0) {
            // betweenEnd is the slot just past the last char. When head < betweenEnd, the chars
            // form one contiguous run.
            int betweenEnd = (head + size) & mask;
            if (head < betweenEnd) {
                // Not wrapped.
                System.arraycopy(buffer, head, result, 0, size);
            } else if (head == 0) {
                // No need for two copies.
                System.arraycopy(buffer, 0, result, 0, size);
            } else if (head >= betweenEnd) {
                // Wrapped around.
                int beforeEnd = buffer.length - head;
                // For example, with length 8, head 6 and size 4, betweenEnd is 2, so slots 6 to 7
                // are copied first and then slots 0 to 1.
                System.arraycopy(buffer, head, result, 0, beforeEnd);
                System.arraycopy(buffer, 0, result, beforeEnd, betweenEnd);
            }
        }
        return new String(result);
    }
}
