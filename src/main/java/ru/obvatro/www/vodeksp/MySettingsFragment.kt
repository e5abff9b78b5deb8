/*
 * Fills the settings screen from the R.xml.nastr preference resource, saved by the preference
 * library in default shared preferences.
 */
package ru.obvatro.www.vodeksp

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat

class MySettingsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.nastr, rootKey)
    }
}
