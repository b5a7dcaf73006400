package com.vellelia.yigoee.components.yigobasis.accesslog.support.config;

/**
 * Which access-log records the redo log keeps (redo-log-config.mode): ERROR_ONLY (the default)
 * writes a record when a save fails; SAVE_FIRST also writes one before each save and one after it
 * completes, so a save that never ended is redone too.
 */
public class RedoLogConfig {

    private Mode mode = Mode.ERROR_ONLY;

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public enum Mode {
        ERROR_ONLY(1),
        SAVE_FIRST(2);

        private final int code;

        Mode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
