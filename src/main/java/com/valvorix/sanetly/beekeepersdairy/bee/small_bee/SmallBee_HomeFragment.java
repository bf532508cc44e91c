/*
 * Shows the small-bee home menu: the view is inflated from fragment_bee_small_home, its image
 * buttons are looked up, and each of the block, box, extraction, division and alert buttons starts
 * its matching screen with an explicit Intent from the hosting activity. newInstance packs two
 * strings into the argument bundle, and onCreate reads them back into mParam1 and mParam2 before
 * onCreateView runs.
 */
package com.valvorix.sanetly.beekeepersdairy.bee.small_bee;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.valvorix.sanetly.beekeepersdairy.R;
import com.valvorix.sanetly.beekeepersdairy.bee.small_bee.smallbee.Small_Alert_Activity;
import com.valvorix.sanetly.beekeepersdairy.bee.small_bee.smallbee.Small_Block_Activity;
import com.valvorix.sanetly.beekeepersdairy.bee.small_bee.smallbee.Small_Box_Activity;
import com.valvorix.sanetly.beekeepersdairy.bee.small_bee.smallbee.Small_Division_Activity;
import com.valvorix.sanetly.beekeepersdairy.bee.small_bee.smallbee.Small_Extraction_Activity;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SmallBee_HomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SmallBee_HomeFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    ImageButton img_block,img_box,img_division,img_feeding,img_extraction,img_alert;
    View view;
    public SmallBee_HomeFragment() {
        // Required empty public constructor
    }
    /**
     * Arguments go through setArguments rather than constructor fields because the framework
     * rebuilds fragments with the empty constructor and restores only the bundle.
     */
    public static SmallBee_HomeFragment newInstance(String param1, String param2) {
        SmallBee_HomeFragment fragment = new SmallBee_HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is null when the fragment was built with the plain constructor instead of
        // newInstance, and both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself, and a view that already has a parent cannot be added again.
        view=inflater.inflate(R.layout.fragment_bee_small_home, container, false);
        // The view fields are reassigned on every onCreateView, so they point at the current
        // layout and not at one from a destroyed view.
        img_block=(ImageButton)view.findViewById(R.id.img_bigbee_block);
        img_box=(ImageButton)view.findViewById(R.id.img_bigbee_box);
        img_division=(ImageButton)view.findViewById(R.id.img_bigbee_division);
        img_feeding=(ImageButton)view.findViewById(R.id.img_bigbee_feeding);
        img_extraction=(ImageButton)view.findViewById(R.id.img_bigbee_extraction);
        img_alert=(ImageButton)view.findViewById(R.id.img_bigbee_alerts);
        // Each listener builds a new explicit Intent with the host activity as context and hands
        // it to the fragment's startActivity.
        img_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in=new Intent(getActivity(), Small_Block_Activity.class);
                startActivity(in);
            }
        });
        img_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in=new Intent(getActivity(), Small_Box_Activity.class);
                startActivity(in);
            }
        });

        img_extraction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in=new Intent(getActivity(), Small_Extraction_Activity.class);
                startActivity(in);
            }
        });
        img_division.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in=new Intent(getActivity(), Small_Division_Activity.class);
                startActivity(in);
            }
        });
        img_alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in=new Intent(getActivity(), Small_Alert_Activity.class);
                startActivity(in);
            }
        });
        // The inflated layout, with its listeners now set, becomes the fragment's root view.
        return view;
    }
}
