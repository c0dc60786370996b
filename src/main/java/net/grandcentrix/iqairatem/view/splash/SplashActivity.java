/*
 * Forwards the launch to MainActivity, using the intent from MainActivity.newInstance, and
 * finishes itself so it does not stay in the back stack.
 */
package net.grandcentrix.iqairatem.view.splash;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import net.grandcentrix.iqairatem.view.main.MainActivity;

/**
 * The launcher: it opens MainActivity and finishes.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(MainActivity.newInstance(this));
        finish();
    }
}
