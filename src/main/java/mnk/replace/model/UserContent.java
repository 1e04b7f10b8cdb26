/*
 * Holds known users in a static list shared by the whole process, with static helpers to add,
 * fetch by index, find by id and clear it. Because the list is static, constructing any
 * UserContent also empties it, discarding users added before. getUsers hands out the shared list
 * itself, so changes through it are seen everywhere until removeUsers or a constructor replaces
 * the reference.
 */
package mnk.replace.model;

import java.util.ArrayList;
import java.util.List;

public class UserContent {

    public static List<User> USERS = new ArrayList<User>();

    public UserContent() {
        USERS = new ArrayList<User>();
    }

    public static final void addUser(User user) {
        USERS.add(user);
    }

    public static final User getUser(int x) {
        return USERS.get(x);
    }

    /**
     * Linear search returning the first user whose id compares equal, or null when none matches or
     * the list is empty; a null id argument throws from String.compareTo.
     */
    public static final User getUserById(String id) {
        for (int x = 0; x < USERS.size(); x++)
            if (USERS.get(x).getId().compareTo(id) == 0)
                return USERS.get(x);
        return null;
    }

    public static void removeUsers() {
        USERS = new ArrayList<User>();
    }

    public List<User> getUsers() {
        return USERS;
    }

    /**
     * Unlike the item check, an empty id is reported as used only when some stored user really has
     * an empty id, as a default-constructed User does.
     */
    public boolean checkUsedId(String id) {
        for (int x = 0; x < USERS.size(); x++) {
            if (USERS.get(x).getId().compareTo(id) == 0)
                return true;
        }
        return false;
    }

    /**
     * Fields are package-private Strings, coordinates included, so latitude and longitude stay as
     * text, unlike the Double coordinates of items.
     */
    public static class User {
        String nickName;
        String id;
        String latitude;
        String longitude;
        String imageURL;
        String email;
        String phone;
        String birthday;

        public User() {
            this.nickName = "";
            this.id = "";
            this.latitude = "";
            this.longitude = "";
            this.imageURL = "";
            this.email = "";
            this.phone = "";
            this.birthday = "";
        }

        /**
         * Values are stored as given with no null or format checks; a user stored with a null id
         * makes getUserById and checkUsedId throw when the scan reaches it.
         */
        public User(String NickName, String Id, String Latitude, String Longitude, String ImageURL, String Email, String Phone, String Birthday) {
            this.nickName = NickName;
            this.id = Id;
            this.latitude = Latitude;
            this.longitude = Longitude;
            this.imageURL = ImageURL;
            this.email = Email;
            this.phone = Phone;
            this.birthday = Birthday;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String NickName) {
            this.nickName = NickName;
        }

        public String getId() {
            return id;
        }

        public void setId(String Id) {
            this.id = Id;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String Latitude) {
            this.latitude = Latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String Longitude) {
            this.longitude = Longitude;
        }

        public String getImageURL() {
            return imageURL;
        }

        public void setImageURL(String ImageURL) {
            this.imageURL = ImageURL;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String Email) {
            this.email = Email;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String Phone) {
            this.phone = Phone;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String Birthday) {
            this.birthday = Birthday;
        }
    }
}
