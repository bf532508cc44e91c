/*
 * Shows the big bee menu, six image buttons that each open one big bee screen: block, box,
 * division, feeding, extraction or alerts. newInstance packs two strings into the arguments
 * Bundle, onCreate copies them into mParam1 and mParam2 when arguments exist, and onCreateView
 * inflates the layout and gives each button its own click listener. The screens it opens are
 * separate activities started over the host.
 */
package com.valvorix.sanetly.beekeepersdairy.bee.big_bee;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.valvorix.sanetly.beekeepersdairy.R;
import com.valvorix.sanetly.beekeepersdairy.bee.big_bee.bigbee.Big_Alert_Activity;
import com.valvorix.sanetly.beekeepersdairy.bee.big_bee.bigbee.Big_Block_Activity;
import com.valvorix.sanetly.beekeepersdairy.bee.big_bee.bigbee.Big_Box_Activity;
import com.valvorix.sanetly.beekeepersdairy.bee.big_bee.bigbee.Big_Division_Activity;
import com.valvorix.sanetly.beekeepersdairy.bee.big_bee.bigbee.Big_Extraction_Activity;
import com.valvorix.sanetly.beekeepersdairy.bee.big_bee.bigbee.Big_FeedingActivity;

public class BigBee_HomeFragment extends Fragment {

    View view;
    ImageButton img_block, img_box, img_alert, img_extraction, img_division, img_feeding;

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Arguments travel in a Bundle because the framework recreates a fragment through its
     * no-argument constructor and restores only that Bundle.
     */
    public static BigBee_HomeFragment newInstance(String param1, String param2) {
        BigBee_HomeFragment fragment = new BigBee_HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Must stay public and empty so the fragment manager can build the fragment again on its own.
     */
    public BigBee_HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment made with the constructor directly has no arguments, so both strings stay
        // null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_bee_big_home,container,false);

        // Each id must exist in fragment_bee_big_home; a lookup that finds nothing returns null,
        // and the matching setOnClickListener below then throws.
        img_block = (ImageButton)view.findViewById(R.id.img_bigbee_block);
        img_box = (ImageButton)view.findViewById(R.id.img_bigbee_box);
        img_division = (ImageButton)view.findViewById(R.id.img_bigbee_division);
        img_feeding = (ImageButton)view.findViewById(R.id.img_bigbee_feeding);
        img_extraction = (ImageButton)view.findViewById(R.id.img_bigbee_extraction);
        img_alert = (ImageButton)view.findViewById(R.id.img_bigbee_alerts);

        // getActivity() is the host activity, so each started screen stacks on top of it and Back
        // returns to this menu.
        img_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(getActivity(),Big_Block_Activity.class);
                startActivity(in);
            }
        });
        img_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(getActivity(),Big_Box_Activity.class);
                startActivity(in);
            }
        });
        img_extraction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(getActivity(),Big_Extraction_Activity.class);
                startActivity(in);
            }
        });
        img_division.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(getActivity(),Big_Division_Activity.class);
                startActivity(in);
            }
        });
        img_feeding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(getActivity(),Big_FeedingActivity.class);
                startActivity(in);
            }
        });
        img_alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(getActivity(),Big_Alert_Activity.class);
                startActivity(in);
            }
        });

        return view;
    }

}
