/*
 * Shows a bottom navigation bar of radio buttons. The checked button follows the host activity
 * through getCheckedId(). Picking another button starts that screen's activity. onResume re-checks
 * the host's button so the bar matches the screen that is visible.
 */
package cn.solderix.android.bjly.widget.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.main.NewHomeActivity;
import cn.solderix.android.bjly.activity.search.SearchActivity;

public class BottomMenuFragment extends Fragment {
	
    private static final String TAG = BottomMenuFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_menu_content, null);

        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.menu_group);
        // The button is checked before the listener is attached, so this first check starts
        // nothing.
        radioGroup.check(getCheckedId());
        radioGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int id) {
                    	
                        Intent intent;
                        // Checking this screen's own button again, as onResume does, starts nothing;
                        // nor does the call that check() makes for the button it unchecks.
                        if (id == getCheckedId() || !((RadioButton) group.findViewById(id)).isChecked()) {
                            return;
                        }

                        // Only the home and search buttons start an activity. Any other id falls
                        // through and does nothing.
                        switch (id) {
                        	case R.id.radio_home:
                           	 intent = new Intent(getActivity(), NewHomeActivity.class);
                                // The activity is started from the group's context, which is the
                                // host activity.
                                group.getContext().startActivity(intent);
                                break;
                            case R.id.radio_search:
                           	 intent = new Intent(getActivity(), SearchActivity.class);
                                group.getContext().startActivity(intent);
                                break;
                           
                        }
                    }
                }
        );

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shown again after Back, the bar shows this screen's button checked again.
        ((RadioGroup) getView().findViewById(R.id.menu_group)).check(getCheckedId());
    }

  

 

    /**
     * Returns -1 when the host is neither screen. check(-1) clears the selection, so then no
     * button shows as checked.
     */
    private int getCheckedId() {
        int checkedId = -1;
        Activity activity = getActivity();
        if (activity instanceof NewHomeActivity) {
        	checkedId = R.id.radio_home;	
        } else if (activity instanceof SearchActivity) {
            checkedId = R.id.radio_search;
        } 
        return checkedId;
    }
}
