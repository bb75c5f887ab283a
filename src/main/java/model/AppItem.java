/*
 * Mutable model for a control-center item. Equality and hashing go by id, and items with id 2000
 * are also told apart by name. The group is not a field of its own: getGroup returns the id and
 * setGroup overwrites it, which changes equality and the hash too. So an item must not be
 * regrouped while it sits in a hash-based collection.
 */
package model;

import android.graphics.drawable.Drawable;

import java.util.Objects;

/**
 * An item of the control-center row: a catalog action, or a launcher app (id 2000, the package in
 * name). The id is also the item's group.
 */
public class AppItem {
    private int id;
    private String name;
    private String label;
    private Drawable icon;
    /**
     * Starts false with the no-arg constructor; the catalog also creates its items disabled.
     */
    private boolean enabled;
    /**
     * Neither constructor sets these, and they play no part in equality; only their setters fill
     * them.
     */
    private String packageName;
    private String activityName;

    public AppItem() {
    }

    public AppItem(int id, String label, Drawable icon, boolean enabled, String name) {
        this.id = id;
        this.label = label;
        this.icon = icon;
        this.enabled = enabled;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public int getGroup() {
        return id;
    }

    public void setGroup(int group) {
        this.id = group;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    /** Same id; for apps (2000) also the same package. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AppItem)) {
            return false;
        }
        AppItem other = (AppItem) o;
        return id == other.id && (id != 2000 || Objects.equals(name, other.name));
    }

    @Override
    public int hashCode() {
        // Matches equals: other ids hash to the id alone, while id 2000 mixes in the name, so
        // equal items always hash alike.
        return id == 2000 ? Objects.hash(id, name) : id;
    }
}
