/*
 * Shows activity_nastr and puts a new MySettingsFragment into the setfrl container, replacing any
 * fragment that container held.
 */
package ru.obvatro.www.vodeksp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class NastrActivity extends AppCompatActivity {
    MySettingsFragment frag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nastr);
        frag= new MySettingsFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.setfrl,frag).commit();

    }
}
