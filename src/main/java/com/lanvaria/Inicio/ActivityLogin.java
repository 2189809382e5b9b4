/*
 * Shows the login screen by loading the activity_login layout, hiding the action bar and placing a
 * FragmentLogin, built from an empty Bundle, in the containerLogin view.
 */
package com.lanvaria.Inicio;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanvaria.Layouts.Fragments.Inicio.FragmentLogin;
import com.lanvaria.R;

import java.util.Objects;

public class ActivityLogin extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // requireNonNull makes a theme without a support action bar fail here at once.
        Objects.requireNonNull(getSupportActionBar()).hide();
        goFragmentLogin();
    }

    /**
     * Uses replace, so calling it again swaps out whatever fragment the container holds.
     */
    public void goFragmentLogin(){
        final Fragment fragment = FragmentLogin.newInstance(new Bundle());
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.containerLogin, fragment);
        fragmentTransaction.commit();
    }
}
