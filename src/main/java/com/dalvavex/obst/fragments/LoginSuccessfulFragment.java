/*
 * Shows a login-success screen: the success icon plays a bounce animation as soon as the view is
 * built. The button opens a new Login fragment through FragmentControlManager, passing on the same
 * arguments bundle this fragment received.
 */
package com.dalvavex.obst.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvavex.obst.activities.HomeActivity;
import com.dalvavex.obst.managers.FragmentControlManager;
import com.dalvavex.obst.utilities.MyBounceInterpolator;
import com.dalvavex.obst.utilities.MyFonts;
import com.idbibank.obst.R;

public class LoginSuccessfulFragment extends Fragment {
    View view;

    TextView txtRegistrationText;
    Button btnLogin;
    ImageView ivSuccess;

    Bundle bundle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_login_success, container, false);

        init();
        setListeners();

        return view;
    }

    public void init() {
        txtRegistrationText = (TextView) view.findViewById(R.id.txtRegistrationText);
        txtRegistrationText.setTypeface(MyFonts.getInstance().getRegularFont());

        btnLogin = (Button) view.findViewById(R.id.btnLogin);
        btnLogin.setTypeface(MyFonts.getInstance().getRegularFont());

        ivSuccess = (ImageView) view.findViewById(R.id.ivSuccess);

        Animation myAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce_animation);
        // setInterpolator overrides any interpolator given in the animation resource; the two
        // constructor values shape the bounce.
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.3, 30);
        myAnim.setInterpolator(interpolator);
        ivSuccess.startAnimation(myAnim);

        // Kept so Login gets the same arguments; Login reads mobileno, empCode and myEmpCode from
        // them and needs mobileno to be at least 12 characters.
        bundle = getArguments();
    }

    public void setListeners() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the host to be HomeActivity. A null bundle would make
                // Login.init throw, because it calls getArguments() without a check.
                new FragmentControlManager((HomeActivity) getActivity()).openFragment(new Login(), bundle, "Login Fragment");
            }
        });
    }
}
