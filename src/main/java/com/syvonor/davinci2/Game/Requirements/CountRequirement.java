/*
 * A requirement on how many levels the player has completed, either across the whole game or in
 * one named category. Both the check and the text treat a null, empty or "all" category as the
 * whole-game total.
 */
package com.syvonor.davinci2.Game.Requirements;

import com.syvonor.davinci2.Game.Player.Player;
import com.syvonor.davinci2.R;
import com.syvonor.davinci2.Settings;

public class CountRequirement implements Requirement {

    private String category;

    private int countRequired;

    public CountRequirement(final int aRequired, final String aCategory) {
        countRequired = aRequired;
        category = aCategory;
    }

    @Override
    public boolean isSatisfied(final Player player) {
        boolean satisfied = true;
        // Met when the completed count is at least countRequired. For example, with 10 required
        // and 10 completed, 10 > 10 is false, so the requirement stays satisfied.
        if ((category == null) || category.equals("") || category.equals("all")) {
            if (countRequired > player.totalLevelsCompleted()) {
                satisfied = false;
            }
        } else {
            if (countRequired > player.countOfLevelsCompletedInCategory(category)) {
                satisfied = false;
            }
        }
        return satisfied;
    }

    @Override
    public String description() {
        return toString();
    }

    @Override
    public String toString() {
        String description;
        if ((category == null) || category.equals("") || category.equals("all")) {
            description = Settings.instance().getContext()
                    .getString(R.string.countRequirementTotal, countRequired);
        } else {
            // The category key goes through getLocalizedString so the text shows its translated
            // name after the count.
            description = Settings.instance().getContext()
                    .getString(R.string.countLevelRequirementCategory, countRequired,
                            Settings.instance().getLocalizedString(category));
        }
        return description;
    }

}
