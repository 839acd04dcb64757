package com.dalvavex.obst.managers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.idbibank.obst.R;

/**
 * Moves an activity to another screen: the fragment replaces the one in the activity's
 * container, on the back stack under its tag.
 */
public class FragmentControlManager {

    private final AppCompatActivity activity;

    public FragmentControlManager(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void openFragment(Fragment fragment, Bundle bundle, String tag) {
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }
}
