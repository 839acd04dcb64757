package com.dalvavex.obst.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.dalvavex.obst.fragments.LeadGraphFragment;
import com.idbibank.obst.R;

/**
 * The lead screens after login: the chart of the employee's leads, with Add Lead and View Lead
 * over it. Login hands on mobileno, empCode, myEmpCode and the access token "at" as extras.
 */
public class LeadsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        if (savedInstanceState == null) {
            Fragment fragment = new LeadGraphFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }
}
