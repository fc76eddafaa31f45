/*
 * A condition checked against a player, paired with a text describing it for display.
 */
package com.syvonor.davinci2.Game.Requirements;

import com.syvonor.davinci2.Game.Player.Player;

public interface Requirement {

    boolean isSatisfied(Player player);

    String description();

}
