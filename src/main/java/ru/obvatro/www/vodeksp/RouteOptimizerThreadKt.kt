/*
 * Declares an empty class with no fields, methods or behavior.
 */
package ru.obvatro.www.vodeksp

class RouteOptimizerThreadKt
