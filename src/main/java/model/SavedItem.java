package model;

/** One row of the saved action list, stored as JSON under "list_key_app". */
public class SavedItem {
    private int id;
    private String name;
    private String packageName;

    public SavedItem(int id, String name, String packageName) {
        this.id = id;
        this.name = name;
        this.packageName = packageName;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }
}
