package com.valvorix.sanetly.beekeepersdairy.bee;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvorix.sanetly.beekeepersdairy.R;

/**
 * A plain screen that shows its title and the name and email it is given. Settings, Rock bee and
 * Little bee are the same screen under their own titles.
 */
public class HomeFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public HomeFragment() {
        // Required empty public constructor
    }

    public static HomeFragment newInstance(String param1, String param2) {
        return withArguments(new HomeFragment(), param1, param2);
    }

    protected static <T extends Fragment> T withArguments(T fragment, String param1, String param2) {
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    protected int getTitle() {
        return R.string.menu_home;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ((TextView) view.findViewById(R.id.txt_home_title)).setText(getTitle());
        ((TextView) view.findViewById(R.id.txt_home_user)).setText(
                getArguments().getString(ARG_PARAM1) + "\n" + getArguments().getString(ARG_PARAM2));
        return view;
    }
}
