/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package ru.dalvenia.patnashki;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ru.dalvenia.patnashki.permission.C2D_MESSAGE";
    }
}
