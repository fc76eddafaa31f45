/*
 * Holds one achievement: its id, icon name, display title and description, and the requirements a
 * player must meet to earn it. Title and description start as a single space and are filled in
 * after construction. Equality and hashing use only the id, so two instances with the same id
 * count as the same achievement in sets and maps.
 */
package com.syvonor.davinci2.Game;

import android.util.Log;

import com.syvonor.davinci2.Game.Player.Player;
import com.syvonor.davinci2.Game.Requirements.Requirement;
import com.syvonor.davinci2.R;
import com.syvonor.davinci2.Settings;

import java.util.List;

public class Achievement {

    private final String id;

    private final List<Requirement> requirements;

    private final String icon;

    /**
     * Stays a single space unless setDescription is called; the loader sets it only when the XML
     * has a description tag.
     */
    private String description = " ";

    private String title = " ";

    public Achievement(String aName, String aIcon, List<Requirement> aRequirements) {
        this.id = aName;
        this.icon = aIcon;
        this.requirements = aRequirements;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return this.id;
    }

    public String getDescription() {
        return this.description;
    }

    public List<Requirement> getRequirements() {
        return this.requirements;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Every requirement must hold, and the check stops at the first one that fails. A null or
     * empty list means the achievement has no conditions, so it counts as satisfied.
     */
    public boolean isRequirementsSatisfied(Player player) {
        if ((requirements == null) || (requirements.isEmpty())) {
            return true;
        }
        for (Requirement requirement : requirements) {
            if (!requirement.isSatisfied(player)) {
                Log.v("Achievement", "REQUIREMENT NOT SATISFIED");
                return false;
            }
        }
        Log.v("Achievement", "REQUIREMENT SATISFIED");
        return true;
    }

    public String toString() {
        // Needs the Settings context to be available, because the title is inserted into a
        // localized string resource.
        return Settings.instance().getContext().getString(R.string.achievement, this.title);
    }

    public int hashCode() {
        return this.id.hashCode();
    }

    /**
     * Compares ids only, which matches hashCode; the title, icon and requirements are ignored.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof Achievement)) {
            return false;
        }
        if (this == obj) {
            return true;
        }

        Achievement other = (Achievement) obj;
        return this.id.equals(other.getId());
    }
}
