package com.valvorix.sanetly.beekeepersdairy.bee.little_bee;

import com.valvorix.sanetly.beekeepersdairy.R;
import com.valvorix.sanetly.beekeepersdairy.bee.HomeFragment;

public class LittleBee_HomeFragment extends HomeFragment {

    public static LittleBee_HomeFragment newInstance(String param1, String param2) {
        return withArguments(new LittleBee_HomeFragment(), param1, param2);
    }

    @Override
    protected int getTitle() {
        return R.string.menu_little_bee;
    }
}
