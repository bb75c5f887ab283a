package settings;

import java.util.LinkedHashMap;
import java.util.Map;

public class ColorDefaults {
    /** Language code -> name, in the order the pickers list them. */
    public static final Map<String, String> LANGUAGES = new LinkedHashMap<>();

    static {
        LANGUAGES.put("en", "English");
        LANGUAGES.put("es", "Español");
        LANGUAGES.put("fr", "Français");
    }

    public static class Palette {
        public static final int DEFAULT_COLOR = 0xFF3F51B5;
    }
}
