/*
 * Keeps an in-memory list of located items and supports lookup by index or id, an id-in-use check,
 * an in-place sort by distance and a filter by description text and radius. Distances come from
 * Android Location.distanceTo in metres. getItems returns the list itself, so callers share and
 * may mutate it, while removeItems swaps in a fresh list and leaves older references on the old
 * contents.
 */
package mnk.replace.model;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class ItemContent {

    public List<Item> ITEMS = new ArrayList<Item>();

    public ItemContent() {
        ITEMS = new ArrayList<Item>();
    }

    public void addItem(Item item) {
        ITEMS.add(item);
    }

    /**
     * Throws IndexOutOfBoundsException when x is negative or not below the list size.
     */
    public Item getItem(int x) {
        return ITEMS.get(x);
    }

    /**
     * Linear scan returning the first item whose id compares equal, or null when none matches; a
     * null id argument throws from String.compareTo.
     */
    public Item getItemById(String id) {
        for (int x = 0; x < ITEMS.size(); x++)
            if (ITEMS.get(x).getId().compareTo(id) == 0)
                return ITEMS.get(x);
        return null;
    }

    public void removeItems() {
        ITEMS = new ArrayList<Item>();
    }

    public List<Item> getItems() {
        return ITEMS;
    }

    /**
     * An empty id counts as taken, so a blank id is always rejected; any other id is taken only if
     * some stored item has exactly that id.
     */
    public boolean checkUsedId(String id) {
        if ("".equals(id)) return true;
        for (int x = 0; x < ITEMS.size(); x++) {
            if (ITEMS.get(x).getId().equals(id))
                return true;
        }
        return false;
    }

    /**
     * Orders ITEMS nearest first: on finding a later item nearer than an earlier one it swaps
     * them, sets x to -1 so the increment restarts at 0 and pushes y past the end to leave the
     * inner loop, so scanning repeats until a full pass finds no pair out of order; e.g. distances
     * [5, 2, 9] become [2, 5, 9], then one clean pass ends it.
     */
    public void sortByDistance(Location inLocation) {
        Location loc1 = new Location("");
        Location loc2 = new Location("");
        for (int x = 0; x < ITEMS.size(); x++) {
            for (int y = x + 1; y < ITEMS.size(); y++) {
                loc1.setLongitude(ITEMS.get(x).getLongitude());
                loc1.setLatitude(ITEMS.get(x).getLatitude());
                loc2.setLongitude(ITEMS.get(y).getLongitude());
                loc2.setLatitude(ITEMS.get(y).getLatitude());
                if (loc1.distanceTo(inLocation) > loc2.distanceTo(inLocation)) {
                    // The item moved into slot x is a field copy of the one from y, so that slot
                    // afterwards holds a new Item object rather than the original reference.
                    Item tempItem = new Item(ITEMS.get(y));
                    ITEMS.set(y, ITEMS.get(x));
                    ITEMS.set(x, tempItem);
                    // restart the scan from the beginning after each swap
                    x = -1;
                    y = ITEMS.size();
                }
            }
        }
    }

    /**
     * Builds a new list of items whose description contains inTags ignoring case (an empty inTags
     * matches every description via indexOf) and, unless inDistance is -1, that lie within
     * inDistance kilometres; a null inCurrentLocation skips the distance test and keeps the item.
     */
    public List<Item> getFilteredItems(Location inCurrentLocation, int inDistance, String inTags) {
        List<Item> filteredItems = new ArrayList<Item>();

        for (int x = 0; x < ITEMS.size(); x++) {
            if (inTags == "" || ITEMS.get(x).description.toLowerCase().indexOf(inTags.toLowerCase()) != -1) {
                if (inDistance == -1)
                    filteredItems.add(ITEMS.get(x));
                else {
                    Location loc1 = new Location("");
                    loc1.setLatitude(ITEMS.get(x).getLatitude());
                    loc1.setLongitude(ITEMS.get(x).getLongitude());
                    if (loc1 != null && inCurrentLocation != null) {
                        // Kilometres are scaled to metres, e.g. inDistance 5 keeps items closer
                        // than 5000 m.
                        if (loc1.distanceTo(inCurrentLocation) < inDistance * 1000)
                            filteredItems.add(ITEMS.get(x));
                    } else {
                        filteredItems.add(ITEMS.get(x));
                    }
                }
            }
        }
        return filteredItems;
    }

    public static class Item {
        public String description;
        public Double latitude;
        public Double longitude;
        public String userId;
        public String imageURL;
        public String id;
        public String dateTime;

        /**
         * Every string starts empty and both coordinates at 0.0, so a fresh Item returns no nulls
         * from its getters.
         */
        public Item() {
            this.description = "";
            this.latitude = 0.0;
            this.longitude = 0.0;
            this.userId = "";
            this.imageURL = "";
            this.id = "";
            this.dateTime = "";
        }

        public Item(Item item) {
            this.description = item.description;
            this.latitude = item.latitude;
            this.longitude = item.longitude;
            this.userId = item.userId;
            this.imageURL = item.imageURL;
            this.id = item.id;
            this.dateTime = item.dateTime;
        }

        public Item(String Description, Double Latitude, Double Longitude, String UserId, String ImageURL, String Id, String DateTime) {
            this.description = Description;
            this.latitude = Latitude;
            this.longitude = Longitude;
            this.userId = UserId;
            this.imageURL = ImageURL;
            this.id = Id;
            this.dateTime = DateTime;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String Description) {
            this.description = Description;
        }

        public Double getLatitude() {
            return latitude;
        }

        public void setLatitude(Double Latitude) {
            this.latitude = Latitude;
        }

        public Double getLongitude() {
            return longitude;
        }

        public void setLongitude(Double Longitude) {
            this.longitude = Longitude;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String UserId) {
            this.userId = UserId;
        }

        public String getImageURL() {
            return imageURL;
        }

        public void setImageURL(String ImageURL) {
            this.imageURL = ImageURL;
        }

        public String getId() {
            return id;
        }

        public void setId(String Id) {
            this.id = Id;
        }

        public String getDateTime() {
            return dateTime;
        }

        public void setDateTime(String DateTime) {
            this.dateTime = DateTime;
        }

        /**
         * Rounds the metre distance to an int, e.g. 1234.6 m gives 1235, and returns 0 when no
         * current location is given.
         */
        public int getDistanceTo(Location inCurrentLocation) {
            Location loc1 = new Location("");
            loc1.setLatitude(this.latitude);
            loc1.setLongitude(this.longitude);

            if (inCurrentLocation == null) {
                return 0;
            } else {
                return Math.round(loc1.distanceTo(inCurrentLocation));
            }
        }
    }
}
