/*
 * Holds one shared team API instance; the field is volatile, so a value set on one thread is seen
 * by readers on others, and get returns null until set is called.
 */
package com.github.alrevan.team.api;

public final class TeamApiProvider {
    private static volatile TeamApiV1 INSTANCE;

    private TeamApiProvider() {
    }

    public static TeamApiV1 get() {
        return INSTANCE;
    }

    public static void set(TeamApiV1 api) {
        INSTANCE = api;
    }
}
