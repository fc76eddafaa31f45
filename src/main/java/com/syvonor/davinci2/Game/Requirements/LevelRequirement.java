/*
 * A requirement that one numbered level in one category has been completed by the player.
 */
package com.syvonor.davinci2.Game.Requirements;

import com.syvonor.davinci2.Game.GameLevel;
import com.syvonor.davinci2.Game.Player.Player;
import com.syvonor.davinci2.R;
import com.syvonor.davinci2.Settings;

public class LevelRequirement implements Requirement {

    private String category;

    private int number;

    public LevelRequirement(final String aCategory, final int aNumber) {
        category = aCategory;
        number = aNumber;
    }

    /**
     * Package-private shortcut that copies the category and number from an existing level.
     */
    LevelRequirement(final GameLevel gameLevel) {
        this(gameLevel.getCategory(), gameLevel.getNumber());
    }

    @Override
    public boolean isSatisfied(final Player player) {
        return player.isLevelCompleted(number, category);
    }

    @Override
    public String description() {
        return toString();
    }

    @Override
    public String toString() {
        // Fills the gameLevel string resource with the number first and the localized category
        // name second.
        return Settings.instance().getContext()
                .getString(R.string.gameLevel, number,
                        Settings.instance().getLocalizedString(category));
    }

}
