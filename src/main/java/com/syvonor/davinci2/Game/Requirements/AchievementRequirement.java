/*
 * A requirement that holds when the player already has the achievement whose id was given to the
 * constructor. Its text is a fixed string resource that does not name that achievement.
 */
package com.syvonor.davinci2.Game.Requirements;

import com.syvonor.davinci2.Game.Player.Player;
import com.syvonor.davinci2.R;
import com.syvonor.davinci2.Settings;

public class AchievementRequirement implements Requirement {

    private String required;

    public AchievementRequirement(final String aRequired) {
        required = aRequired;
    }

    @Override
    public boolean isSatisfied(final Player player) {
        return player.isAchievementObtained(required);
    }

    @Override
    public String description() {
        return toString();
    }

    @Override
    public String toString() {
        return Settings.instance().getContext().getString(R.string.needAchieve);
    }

}
