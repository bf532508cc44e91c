/*
 * Reuses HomeFragment's name-and-email screen and its arguments, and changes only the title
 * resource it shows.
 */
package com.valvorix.sanetly.beekeepersdairy.bee;

import com.valvorix.sanetly.beekeepersdairy.R;

public class SettingsFragment extends HomeFragment {

    public static SettingsFragment newInstance(String param1, String param2) {
        return withArguments(new SettingsFragment(), param1, param2);
    }

    @Override
    protected int getTitle() {
        return R.string.menu_settings;
    }
}
