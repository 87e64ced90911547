package com.renvivex.eclass.client.service.competion.view;

/**
 * The competition's state as the teacher's status command (13/501 "state") gives it.
 */
public enum EnumProgressState {
    UN_SET(-1), STATE_PREPARE(0), STATE_DOWN_COUNT(1), STATE_DOING(2), STATE_PAUSE(3);

    private final int value;

    EnumProgressState(int value) {
        this.value = value;
    }

    public static EnumProgressState getTypeFromValue(int value) {
        for (EnumProgressState state : values()) {
            if (state.value == value) {
                return state;
            }
        }
        return UN_SET;
    }
}
