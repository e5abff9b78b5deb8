/*
 * Declares an empty public class with no members of its own.
 */
package ru.obvatro.www.vodeksp;

public class DataBindingTriggerClass {
}
