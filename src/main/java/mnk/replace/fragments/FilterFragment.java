/*
 * Lets the user pick a distance limit and tag text for filtering, then closes itself. onCreateView
 * hides the activity's floating button and filter menu items, clears both filter values and makes
 * this fragment the slider's listener, so the label follows the slider. Pressing apply turns the
 * slider position into kilometres or -1, copies the tag text, restores the floating button, hides
 * the keyboard and pops the back stack.
 */
package mnk.replace.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import mnk.replace.R;
import mnk.replace.activities.NavigationDrawerActivity;

public class FilterFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    Button button_filter_apply;
    TextView textView_distanceresult;
    TextView editText_tags;
    /**
     * Holds -1 for no distance limit, otherwise a distance in kilometres from 1 upward, as set by
     * the apply button.
     */
    int filterDistance = -1;
    String filterTags = "";

    NavigationDrawerActivity parentActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_filter, container, false);

        parentActivity = (NavigationDrawerActivity) getActivity();

        textView_distanceresult = view.findViewById(R.id.textView_distanceresult);
        editText_tags = view.findViewById(R.id.editText_tags);

        final SeekBar seekBar_distance = view.findViewById(R.id.seekBar_distance);

        seekBar_distance.setOnSeekBarChangeListener(this);

        parentActivity.fab.setVisibility(View.INVISIBLE);

        // Both filter values are cleared each time the view is built, so nothing from an earlier
        // visit survives until apply is pressed again.
        filterDistance = -1;
        filterTags = "";

        button_filter_apply = view.findViewById(R.id.button_filter_apply);

        button_filter_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Slider position 10 stands for no limit; any other position p becomes p+1 km, so
                // position 4 stores 5.
                if (seekBar_distance.getProgress()==10){
                    filterDistance = -1;
                }else {
                    filterDistance = seekBar_distance.getProgress()+1;
                }

                filterTags = editText_tags.getText().toString();

                parentActivity.fab.setVisibility(View.VISIBLE);

                // The keyboard is hidden before the back stack is popped, while getView() still
                // supplies the window token.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                getActivity().getSupportFragmentManager().popBackStack();

            }
        });

        if (parentActivity.filterItem!=null) {
            parentActivity.actionBarShowFilterItem(false);
            parentActivity.actionBarShowViewItemsSelector(false, false);
        }

        return view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Uses the same mapping as apply, so the label names the value apply will store.
        if (seekBar.getProgress()==10) {
            textView_distanceresult.setText("No limit");
        }else{
            textView_distanceresult.setText(seekBar.getProgress()+1+" Km");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
