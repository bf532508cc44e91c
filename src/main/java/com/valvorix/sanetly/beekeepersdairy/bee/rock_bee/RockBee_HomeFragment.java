package com.valvorix.sanetly.beekeepersdairy.bee.rock_bee;

import com.valvorix.sanetly.beekeepersdairy.R;
import com.valvorix.sanetly.beekeepersdairy.bee.HomeFragment;

public class RockBee_HomeFragment extends HomeFragment {

    public static RockBee_HomeFragment newInstance(String param1, String param2) {
        return withArguments(new RockBee_HomeFragment(), param1, param2);
    }

    @Override
    protected int getTitle() {
        return R.string.menu_rock_bee;
    }
}
