package com.mivorio.dev260045.app448077;

/**
 * State of a playlist store or expander task. Another thread may set CANCELLED at any time; the
 * task checks for it between entries.
 */
enum TaskState {
    PENDING,
    RUNNING,
    FINISHED,
    CANCELLED,
    FAILED
}
