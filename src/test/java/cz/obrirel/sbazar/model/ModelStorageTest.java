/*
 * Exercises the models' storage directly, against the database the application opens. Covered are
 * the single User row and its location, categories from CategoryTreeLoader upserted by server id,
 * repeated searches merged in the history, and adverts with photos saved and deleted inside
 * transactions. Each test builds its rows through the models and reads them back with their query
 * helpers.
 */
package cz.obrirel.sbazar.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cz.obrirel.sbazar.loader.CategoryTreeLoader;

import eu.janmuller.android.dao.api.GenericModel;
import eu.janmuller.android.dao.api.LongId;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The storage rules the models rely on; the application (as it starts) opens the database.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelStorageTest {

    @Test
    public void defaultUserAndItsLocationAreStoredAndUpdated() {
        // No User exists until the first run creates one.
        assertNull(User.getUser());
        // as MainActivity creates them on the first run
        Location all = new Location();
        all.type = Location.LocationType.ALL;
        all.localityName = "All";
        all.save();
        User user = new User();
        // id.getId() returns an Object, so the location's row id is cast to Long.
        user.locationId = (Long) all.id.getId();
        user.sorting = User.Sorting.MOST_RECENT;
        user.save();

        // Saving the row User.getUser returns updates it in place; the count of one and the
        // unchanged creationDate below show this.
        User stored = User.getUser();
        stored.sorting = User.Sorting.CHEAPEST;
        stored.confirmedEmail = true;
        stored.save();

        assertEquals(1, User.getCountByQuery(User.class, "1=1"));
        User again = User.getUser();
        assertEquals(User.Sorting.CHEAPEST, again.sorting);
        assertTrue(again.confirmedEmail);
        assertEquals(stored.creationDate, again.creationDate);
        assertEquals("All", Location.findObjectById(Location.class, new LongId(again.locationId)).localityName);
        // The location type is stored as its ordinal, so the query compares against the ordinal's
        // text.
        List<Location> alls = Location.getByQuery(Location.class,
                "type='" + Location.LocationType.ALL.ordinal() + "' ORDER BY creationDate ASC");
        assertEquals(1, alls.size());
        assertEquals(all.id.toString(), alls.get(0).id.toString());
    }

    @Test
    public void categoryTreeIsUpsertedByServerId() throws Exception {
        // The JSON has unquoted keys and single-quoted strings, which org.json's lenient parser
        // accepts; this first load creates categories 10 and 11.
        new CategoryTreeLoader().mapStruct2List(new JSONObject(
                "{results: [{id: 10, name: 'Auto', level: 1}, {id: 11, parent_id: 10, name: 'Kola', level: 2}]}"));
        // Category 11's row id is kept to show that the next load updates that row instead of
        // inserting a new one.
        long rowId = (Long) Category.getCategoryByServerId(11).id.getId();
        // The second load renames 11 and adds 12, whose parent_id of 0 leaves it without a parent.
        new CategoryTreeLoader().mapStruct2List(new JSONObject(
                "{results: [{id: 10, name: 'Auto', level: 1}, {id: 11, parent_id: 10, name: 'Pneu', level: 2},"
                        + " {id: 12, parent_id: 0, name: 'Pneu', level: 3}]}"));

        // Three rows in all: 10 and 11 kept, and 12 added.
        assertEquals(3, Category.getCountByQuery(Category.class, "1=1"));
        Category renamed = Category.getCategoryByServerId(11);
        assertEquals(rowId, renamed.id.getId());
        assertEquals("Pneu", renamed.name);
        // Category 10 gets hasChilds because 11 names it as parent.
        assertTrue(Category.getCategoryByServerId(10).hasChilds);
        // two categories share the name, so the history entry names the parent too
        SearchHistory history = new SearchHistory();
        history.searchQueryType = SearchQuery.SearchQueryType.CATEGORY;
        history.modelId = 11;
        assertEquals("Auto > Pneu", history.toString());
    }

    @Test
    public void repeatedSearchKeepsOneRowAndComesFirst() throws Exception {
        // The repeated "kolo" comes after "auto", so it only ends first if saving it again moves
        // its modifiedDate forward.
        for (String text : new String[]{"kolo", "auto", "kolo"}) {
            SearchHistory history = new SearchHistory();
            history.searchQueryType = SearchQuery.SearchQueryType.RAW_QUERY;
            history.text = text;
            history.saveSearchHistory();
            // A 5 ms pause gives each save a later modifiedDate, so the descending order is
            // deterministic.
            Thread.sleep(5);
        }

        List<SearchHistory> recent = SearchHistory.getByQuery(SearchHistory.class, "1=1 order by modifiedDate desc limit 10");
        // Two rows, not three: the repeat reused the existing "kolo" row.
        assertEquals(2, recent.size());
        assertEquals("kolo", recent.get(0).text);
        assertEquals(SearchQuery.SearchQueryType.RAW_QUERY, recent.get(0).searchQueryType);
    }

    @Test
    public void advertWithPhotosIsStoredInTransactions() {
        Advertisement advert = new Advertisement();
        GenericModel.beginTx();
        advert.save();
        GenericModel.endTx();
        // Without setTxSuccesfull, endTx rolls the transaction back, so the save leaves no row.
        assertEquals(0, Advertisement.getCountByQuery(Advertisement.class, "1=1"));

        advert = new Advertisement();
        advert.status = Advertisement.Status.INACTIVE;
        GenericModel.beginTx();
        advert.save();
        for (int position = 0; position < 2; position++) {
            Photo photo = new Photo();
            // The photo takes the advert id that save assigned inside the same transaction.
            photo.advertId = advert.id;
            photo.position = position;
            photo.data = new byte[]{(byte) position};
            // Creation times of 1000 and 1001 ms make the descending order put position 1 first.
            photo.creationDate = new Date(1000 + position);
            photo.save();
        }
        GenericModel.setTxSuccesfull();
        GenericModel.endTx();

        // A locally stored advert has advertId 0.
        Advertisement stored = Advertisement.getByQuery(Advertisement.class, "advertId=0").get(0);
        assertEquals(Advertisement.Status.INACTIVE, stored.status);
        // advertCreated was never set and reads back as time 0.
        assertEquals(0, stored.advertCreated.getTime());
        String photosOfAdvert = "advertId=" + stored.id.getId() + " order by creationDate desc";
        List<Photo> photos = Photo.getByQuery(Photo.class, photosOfAdvert);
        assertEquals(1, photos.get(0).position);
        assertEquals(1, photos.get(0).data[0]);
        assertEquals(new Date(1001), photos.get(0).creationDate);
        assertEquals(2, Photo.getCountByQuery(Photo.class, photosOfAdvert));

        // as PrivateListFragment deletes a stored advert
        GenericModel.beginTx();
        // The photos are deleted before the advert, and both deletes are committed together.
        Photo.deleteByQuery(Photo.class, "advertId=" + stored.id.getId(), true);
        stored.delete();
        GenericModel.setTxSuccesfull();
        GenericModel.endTx();
        assertEquals(0, Photo.getCountByQuery(Photo.class, "1=1"));
        assertNull(Advertisement.findObjectById(Advertisement.class, advert.id));
    }
}
