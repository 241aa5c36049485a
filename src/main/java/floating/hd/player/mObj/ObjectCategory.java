/*
 * Data holder for a category: the id and name are set at construction, while the list of YouTube
 * items and the country code stay null until their setters are called.
 */
package floating.hd.player.mObj;

import com.youtubeplayer.youtubeapi.object.YoutubeObject;

import java.util.ArrayList;

public class ObjectCategory {
    private String categoryId;
    private String categoryName;
    private ArrayList<YoutubeObject> listYoutubeObjects;
	private String countryCode;

    public ObjectCategory(String id, String name) {
        this.categoryId = id;
        this.categoryName = name;
    }

    public String getId() {
        return categoryId;
    }

    public void setId(String id) {
        this.categoryId = id;
    }

    public String getName() {
        return categoryName;
    }

    public void setName(String name) {
        this.categoryName = name;
    }

    /**
     * Returns the stored list itself rather than a copy, so callers share it and see each other's
     * changes.
     */
    public ArrayList<YoutubeObject> getListYoutubeObjects() {
        return listYoutubeObjects;
    }

    public void setListYoutubeObjects(ArrayList<YoutubeObject> listYoutubeObjects) {
        this.listYoutubeObjects = listYoutubeObjects;
    }

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
}
