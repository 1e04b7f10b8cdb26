package mnk.replace;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mnk.replace.model.ItemContent;
import mnk.replace.model.UserContent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules of ItemContent and UserContent that the list, map, detail and profile rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    private static ItemContent.Item item(String id, String description, double latitude) {
        return new ItemContent.Item(description, latitude, -3.0, "u1", "", id, "");
    }

    private static List<String> ids(List<ItemContent.Item> items) {
        List<String> ids = new ArrayList<>();
        for (ItemContent.Item item : items) {
            ids.add(item.getId());
        }
        return ids;
    }

    @Test
    public void sortByDistancePutsTheNearestFirstFromAnyOrder() {
        Location here = new Location("");
        here.setLatitude(40.0);
        here.setLongitude(-3.0);
        ItemContent content = new ItemContent();
        content.addItem(item("c", "", 40.3));
        content.addItem(item("a", "", 39.99));
        content.addItem(item("d", "", 39.5));
        content.addItem(item("b", "", 40.1));

        content.sortByDistance(here);
        assertEquals(Arrays.asList("a", "b", "c", "d"), ids(content.getItems()));
    }

    @Test
    public void filterWithoutLimitKeepsEveryDistanceButStillMatchesTags() {
        Location here = new Location("");
        ItemContent content = new ItemContent();
        content.addItem(item("a", "Old Lamp", 80.0));
        content.addItem(item("b", "Chair", 40.0));

        assertEquals(Arrays.asList("a"), ids(content.getFilteredItems(here, -1, "lamp")));
        assertEquals(Arrays.asList("a", "b"), ids(content.getFilteredItems(null, 1, "")));
    }

    @Test
    public void itemIdsAreLookedUpExactlyAndAnEmptyOneIsAlwaysUsed() {
        ItemContent content = new ItemContent();
        ItemContent.Item chair = item("k1", "Chair", 40.0);
        content.addItem(chair);

        assertSame(chair, content.getItemById("k1"));
        assertNull(content.getItemById("k"));
        assertTrue(content.checkUsedId("k1"));
        assertFalse(content.checkUsedId("k2"));
        assertTrue(content.checkUsedId(""));
    }

    @Test
    public void userIdsAreSharedByEveryContentAndAnEmptyOneIsUsedOnlyWhenStored() {
        UserContent first = new UserContent();
        UserContent.addUser(new UserContent.User("ann", "u1", "", "", "", "ann@mail.com", "", ""));

        assertEquals("ann", UserContent.getUserById("u1").getNickName());
        assertNull(UserContent.getUserById("u2"));
        assertTrue(first.checkUsedId("u1"));
        assertFalse(first.checkUsedId(""));
        UserContent.addUser(new UserContent.User());
        assertTrue(first.checkUsedId(""));

        new UserContent();
        assertNull(UserContent.getUserById("u1"));
    }
}
