/*
 * Stand-in for a pan/tilt camera's presets and auto-tracking (SNH-V6410PN): it keeps the five 69-byte preset
 * records (index at 0, label at 5, name at 21) that an ADD writes and a REMOVE (its 4-byte index) clears, turns to
 * the preset a START names (its index in the first 4 bytes), and keeps the target-lock flag that a tracking START or
 * STOP carries, and the last pan/tilt move it was told (a START of a relative or continuous move). A GET answers
 * with what it keeps (through CameraStandIn's records).
 */
package com.priveria.standin;

public final class CameraPtz {
    static final int PRESET = 0x6C, TRACKING = 0x8F, RELMOVE = 0x88, CONTMOVE = 0x89, RECORD = 69, ADD = 5, REMOVE = 6, START = 7, STOP = 8;

    private CameraPtz() {
    }

    /** Acts on a preset or tracking request; false when the request is none of those (or names no preset slot). */
    static boolean act(CameraStandIn c, int command, int action, byte[] payload) {
        if (command == TRACKING && (action == START || action == STOP) && payload.length > 9) {
            c.records.put(TRACKING, payload);
            return true;
        }
        if ((command == RELMOVE || command == CONTMOVE) && action == START) {
            c.records.put(command, payload);
            c.ptzPosition = 0; // off every preset
            return true;
        }
        int index = command == PRESET && payload.length >= 4 ? CameraStandIn.readInt(payload, 0) : 0;
        if (index < 1 || index > 5 || (action != ADD && action != REMOVE && action != START)) return false;
        byte[] table = c.record(PRESET);
        if (action == START) {
            c.ptzPosition = index;
            return true;
        }
        byte[] entry = new byte[RECORD];
        if (action == ADD) System.arraycopy(payload, 0, entry, 0, Math.min(RECORD, payload.length));
        System.arraycopy(entry, 0, table, RECORD * (index - 1), RECORD);
        c.records.put(PRESET, table);
        c.ptzPosition = index;
        return true;
    }
}
