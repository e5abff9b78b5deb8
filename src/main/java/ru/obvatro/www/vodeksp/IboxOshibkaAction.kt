/*
 * Callback that sets tip4eka to 1, then calls otmetitVypZak.
 */
package ru.obvatro.www.vodeksp

class IboxOshibkaAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.tip4eka = 1;
        activity.otmetitVypZak();
    }
}
