package com.ss.union.sdk.videoshare.dto.enums;

/**
 * What the game asks of the screen recorder.
 */
public enum LGScreenRecordOperate {
    /**
     * RecordStatus has a method of the same name for each of these.
     */
    START,
    PAUSE,
    RESUME,
    STOP
}
