/*
 * Chooses the first screen from the stored login flag: the login screen, with the stored mobile
 * number and codes as its arguments, or registration.
 */
package com.dalvavex.obst.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.dalvavex.obst.fragments.Login;
import com.dalvavex.obst.fragments.RegistrationFragment;
import com.idbibank.obst.R;

/**
 * The launcher: registration on the first run, and login once a PIN has been set.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        // On recreation the fragment manager restores the shown fragment itself, so adding another
        // here would stack a second one.
        if (savedInstanceState != null) {
            return;
        }
        SharedPreferences sharedpreferences = getSharedPreferences("SHAREDPREFERENCES", MODE_PRIVATE);
        Fragment fragment;
        // A missing flag reads as the empty string, so a first run, or any value other than "yes",
        // opens registration.
        if (sharedpreferences.getString("loggedin", "").equals("yes")) {
            // The keys under which PinValidationFragment stored them.
            Bundle bundle = new Bundle();
            bundle.putString("mobileno", sharedpreferences.getString("iuerg", ""));
            bundle.putString("empCode", sharedpreferences.getString("pqzj", ""));
            bundle.putString("myEmpCode", sharedpreferences.getString("kdsm", ""));
            fragment = new Login();
            fragment.setArguments(bundle);
        } else {
            fragment = new RegistrationFragment();
        }
        // This transaction is not added to the back stack, so Back leaves the activity instead of
        // showing an empty container.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
