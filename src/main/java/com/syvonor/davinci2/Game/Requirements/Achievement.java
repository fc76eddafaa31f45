/*
 * Holds one achievement: an id, a display title and description, an icon name, and a list of
 * requirements that must all hold for a player. isRequirementsSatisfied walks the requirements in
 * order and stops at the first one the player fails. Equality and hashing use the id alone, so two
 * instances with the same id collapse into one in sets and maps.
 */
package com.syvonor.davinci2.Game.Requirements;

import android.util.Log;

import com.syvonor.davinci2.Game.Player.Player;
import com.syvonor.davinci2.R;
import com.syvonor.davinci2.Settings;

import java.util.List;

public class Achievement {

    private final String id;

    private String description = " ";

    private String title = " ";

    private final String icon;

    private final List<Requirement> requirements;

    public Achievement(final String aName, final String aIcon, final List<Requirement> aRequirements) {
        id = aName;
        icon = aIcon;
        requirements = aRequirements;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public List<Requirement> getRequirements() {
        return requirements;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns true when the list is null or empty, since satisfied starts true and the loop is
     * skipped. Otherwise it returns false at the first unmet requirement, and later requirements
     * are not checked.
     */
    public boolean isRequirementsSatisfied(final Player player) {
        boolean satisfied = true;
        if ((requirements != null) && !requirements.isEmpty()) {
            for (final Requirement requirement : requirements) {
                if (!requirement.isSatisfied(player)) {
                    satisfied = false;
                    Log.v("Achievement", "REQUIREMENT NOT SATISFIED");
                    break;
                }
            }
            if (satisfied) {
                Log.v("Achievement", "REQUIREMENT SATISFIED");
            }
        }
        return satisfied;
    }

    @Override
    public String toString() {
        // Formats the achievement string resource with the title, which needs Settings to hold a
        // context.
        return Settings.instance().getContext().getString(R.string.achievement, title);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        boolean equals = false;
        // Only Achievement instances can be equal, and a matching id is enough; title, icon and
        // requirements are ignored.
        if ((obj != null) && (obj instanceof Achievement)) {
            if (this == obj) {
                equals = true;
            } else {
                final Achievement other = (Achievement) obj;
                equals = id.equals(other.getId());
            }
        }
        return equals;
    }

}
