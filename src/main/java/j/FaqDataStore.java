package j;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The FAQ list as the help server sent it, one JSON object per FAQ with "id", "title" and
 * "content", and the screen's search text (lower case).
 */
public class FaqDataStore {
    public static final String KEY_ID = "id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_CONTENT = "content";

    private static FaqDataStore sInstance;

    public List<JSONObject> items = new ArrayList<JSONObject>();
    public String searchText = "";

    public static synchronized FaqDataStore getInstance() {
        if (sInstance == null) {
            sInstance = new FaqDataStore();
        }
        return sInstance;
    }

    public void addItem(JSONObject item) {
        items.add(item);
    }

    /**
     * The FAQs whose title or content contains the search text, ignoring case.
     */
    public List<JSONObject> getFilteredItems() {
        List<JSONObject> filtered = new ArrayList<JSONObject>();
        for (JSONObject item : items) {
            if (item.optString(KEY_TITLE).toLowerCase().contains(searchText)
                    || item.optString(KEY_CONTENT).toLowerCase().contains(searchText)) {
                filtered.add(item);
            }
        }
        return filtered;
    }

    public JSONObject findItem(int id) {
        for (JSONObject item : items) {
            if (item.optInt(KEY_ID) == id) {
                return item;
            }
        }
        return null;
    }
}
