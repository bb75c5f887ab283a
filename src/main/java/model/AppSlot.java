/*
 * Mutable holder for one installed app. Every field starts null and is filled only through its
 * setter, with no checks on input. Unlike AppItem it has no id and no custom equals, so two slots
 * are equal only when they are the same object.
 */
package model;

import android.graphics.drawable.Drawable;

/** An installed app entry: label, icon, package and launcher activity. */
public class AppSlot {
    private String label;
    private Drawable icon;
    private String packageName;
    private String activityName;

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
}
