/*
 * Holds one public static int constant, _all, fixed at zero.
 */
package ru.obvatro.www.vodeksp;

public class BR {
    public static final int _all = 0;
}
