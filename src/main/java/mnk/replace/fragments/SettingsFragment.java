/*
 * Shows the settings layout while hiding the activity's floating button and, when the filter menu
 * item exists, the filter and view selector menu items; nothing here restores them.
 */
package mnk.replace.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mnk.replace.R;
import mnk.replace.activities.NavigationDrawerActivity;

public class SettingsFragment extends Fragment {

    NavigationDrawerActivity parentActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        parentActivity = (NavigationDrawerActivity) getActivity();

        parentActivity.fab.setVisibility(View.INVISIBLE);
        if (parentActivity.filterItem!=null) {
            parentActivity.actionBarShowFilterItem(false);
            parentActivity.actionBarShowViewItemsSelector(false, false);
        }

        // The layout is inflated only after the activity's controls are adjusted, and inflate does
        // not attach it to container, leaving that to the fragment manager.
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }
}
