/*
 * Exercises the public advert list of MainActivity: first-start catalogues, paging, the offline
 * screen, search with its suggestions, sorting, region and category filters. Every check compares
 * what the list shows with what the server at the sbazar.server system property returns for the
 * same query. start() launches the app through AppStart, makes its window visible and focused, and
 * waits until the first page has loaded. After that a test taps the list's header or footer, opens
 * the activity the app started with open(), acts in it, and hands its result back through
 * returnFrom(), which waits for the reload. The view readers (header, footer, cardTitles) build
 * fresh adapter views each time. await advances the main looper's clock in 20 ms steps between
 * checks.
 */
package cz.obrirel.sbazar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.viewpager.widget.ViewPager;

import cz.obrirel.sbazar.activity.FilterCategoryActivity;
import cz.obrirel.sbazar.activity.MainActivity;
import cz.obrirel.sbazar.activity.SelectCategoryActivity;
import cz.obrirel.sbazar.activity.SelectRegionActivity;
import cz.obrirel.sbazar.activity.SortingActivity;
import cz.obrirel.sbazar.adapter.PublicListAdapter;
import cz.obrirel.sbazar.model.Category;
import cz.obrirel.sbazar.model.Location;
import cz.obrirel.sbazar.model.PublicAdvert;
import cz.obrirel.sbazar.model.User;

import eu.janmuller.android.dao.api.LongId;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * The public list, search and its filters, each run from the app's start against the
 * stand-in server, with what the list shows compared with what the server holds.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicListTest {

    /**
     * The launched activity of the current test, set by start() and read by every view helper.
     */
    private MainActivity main;

    @Test
    public void firstStartStoresTheCataloguesAndShowsTheNewestAdvertsWithPhotos() throws Exception {
        // A category saved before the first start that the server does not list; the catalogue
        // sync must remove it.
        Category stale = new Category("gone from the server");
        stale.categoryId = 999;
        stale.save();
        start();

        User user = User.getAllObjects(User.class).get(0);
        // A first start creates exactly one user, sorted by most recent, with the "all" location.
        assertEquals(1, User.getAllObjects(User.class).size());
        assertEquals(User.Sorting.MOST_RECENT, user.sorting);
        Location all = Location.findObjectById(Location.class, new LongId(user.locationId));
        assertEquals(Location.LocationType.ALL, all.type);
        assertEquals(main.getString(R.string.all_cr), ((Button) header().findViewById(R.id.button_select_region)).getText());

        JSONArray categories = server("/categories/cached?limit=1000&offset=0").getJSONArray("results");
        // Categories are stored in the background, so the count is awaited until it equals the
        // server's cached list.
        await(() -> Category.getCountByQuery(Category.class, "1=1") == categories.length());
        assertEquals(null, Category.getCategoryByServerId(999)); // pruned: the server no longer has it
        assertEquals(categories.getJSONObject(0).getString("name"), Category.getCategoryByServerId(categories.getJSONObject(0).getInt("id")).name);
        awaitDistricts();

        // The empty sort parameter is the default order, which must match the newest-first cards.
        JSONArray newest = server("/adverts/search?limit=20&offset=0&sort=").getJSONArray("results");
        List<String> rows = AppStart.rowTexts(list());
        assertEquals(titles(newest), cardTitles());
        // the "no adverts" row's view, recycled for an advert's card, is not taken for a card
        PublicListAdapter adapter = (PublicListAdapter) ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
        // An advert with price -100 is the "no adverts" row. Its view, reused for a real advert,
        // must be refilled as a card.
        PublicAdvert none = new PublicAdvert();
        none.price = -100;
        adapter.add(none);
        View placeholder = adapter.getView(adapter.getCount() - 1, null, list());
        assertTrue(((TextView) adapter.getView(0, placeholder, list()).findViewById(R.id.text)).getText().toString().contains(titles(newest).get(0)));
        // The placeholder is removed again so later checks see only the server's adverts.
        adapter.remove(none);
        for (int i = 0; i < newest.length(); i++) {
            JSONObject advert = newest.getJSONObject(i);
            String name = advert.getString("name").trim();
            String row = rows.stream().filter(r -> r.contains(name)).findFirst().get();
            // Price by agreement shows the deal label, price 0 the free label, any other price the
            // currency label. Each row must also show its locality's district.
            int priceLabel = advert.getBoolean("price_by_agreement") ? R.string.deal : advert.getInt("price") == 0 ? R.string.free : R.string.kc;
            assertTrue(row, row.contains(main.getString(priceLabel)) && row.contains(advert.getJSONObject("locality").getString("district")));
        }
        // the cards' photos come from the server's image port through Volley
        await(() -> {
            // Child 0 is the list header, so the search for a loaded photo starts at 1 and needs
            // only one card with a bitmap.
            for (int i = 1; i < list().getChildCount(); i++) {
                if (photo(list().getChildAt(i)) != null) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void loadNextAppendsPagesUntilAShortOneAndAnEmptySearchShowsTheEndText() throws Exception {
        start();
        // With limit 0 the server gives only its total. More than 20 guarantees at least one
        // load-next.
        int total = server("/adverts/search?limit=0&offset=0&sort=").getInt("total");
        assertTrue(total > 20);
        // Each pass must add min(remaining, 20) cards. With 45 adverts, for example, the first
        // page is 20, then 20 more, then 5, after which the button hides.
        while (footer().findViewById(R.id.button_refresh).getVisibility() == View.VISIBLE) {
            int shown = cardTitles().size();
            loadNext();
            await(() -> ((TextView) footer().findViewById(R.id.button_refresh)).getText().equals(main.getString(R.string.load_next)));
            assertEquals(Math.min(total - shown, 20), cardTitles().size() - shown);
        }
        // After paging to the end the cards equal the server's whole list, in the same order.
        assertEquals(titles(server("/adverts/search?limit=1000&offset=0&sort=").getJSONArray("results")), cardTitles());
        assertEquals(View.VISIBLE, footer().findViewById(R.id.no_other_adverts).getVisibility());

        search("zadnetakovezbozi");
        assertEquals(new ArrayList<String>(), cardTitles());
        assertEquals(View.GONE, footer().findViewById(R.id.button_refresh).getVisibility());
        assertEquals(View.VISIBLE, footer().findViewById(R.id.no_other_adverts).getVisibility());
        // A new search resets the category button to all categories.
        assertEquals(main.getString(R.string.all_categories), ((Button) header().findViewById(R.id.category)).getText());
    }

    @Test
    public void offlineFailureShowsTheNoConnectionScreenAndTryAgainReturnsToTheList() throws Exception {
        start();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The active network is cleared and the server made unreachable together, so the failure
        // is taken as no connection. The finally block restores the network for later steps.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            AppStart.withServerUnreachable(() -> { // the load fails as without a network
                loadNext();
                // The list's view leaving the window shows the message screen has replaced it.
                await(() -> main.findViewById(R.id.main_list) == null);
            });
        } finally {
            shadowOf(connectivity).setActiveNetworkInfo(network);
        }
        View message = main.findViewById(R.id.main_container);
        assertEquals(main.getString(R.string.no_connectivity), ((TextView) message.findViewById(R.id.text)).getText());
        Button tryAgain = message.findViewById(R.id.button);
        assertEquals(main.getString(R.string.try_again), tryAgain.getText());
        // Trying again must bring the list back with its first page, the same as the server's
        // newest 20.
        tryAgain.performClick();
        await(() -> main.findViewById(R.id.main_list) != null);
        awaitLoaded();
        assertEquals(titles(server("/adverts/search?limit=20&offset=0&sort=").getJSONArray("results")), cardTitles());
    }

    @Test
    public void searchListsMatchesOffersHistoryAndSuggestionsAndClosingShowsAllAgain() throws Exception {
        start();
        List<String> newest = cardTitles();
        SearchView.SearchAutoComplete field = search("kolo");
        assertEquals(titles(server("/adverts/search?limit=20&offset=0&phrase=kolo&sort=").getJSONArray("results")), cardTitles());

        // an empty field offers the recent searches; picking one searches it again
        field.requestFocus();
        // Emptying the focused field offers past searches, with "kolo" first.
        field.setText("");
        await(field::isPopupShowing);
        assertEquals("kolo", suggestion(field, 0));
        // Committing the completion the way the keyboard would runs the search again.
        field.onCommitCompletion(new CompletionInfo(0, 0, "kolo"));
        awaitLoaded();
        assertEquals(titles(server("/adverts/search?limit=20&offset=0&phrase=kolo&sort=").getJSONArray("results")), cardTitles());
        // the close button empties the field, then closes the search: the unfiltered list again
        main.findViewById(androidx.appcompat.R.id.search_close_btn).performClick();
        main.findViewById(androidx.appcompat.R.id.search_close_btn).performClick();
        awaitLoaded();
        assertEquals(newest, cardTitles());

        // typing offers the server's full-text suggestions; picking one searches for it
        main.findViewById(androidx.appcompat.R.id.search_button).performClick();
        field.setText("mobil");
        JSONArray suggestions = server("/items/suggest?phrase=mobil&count=10").getJSONArray("results");
        // The wait is for the drop-down to hold exactly the server's suggestions, so index 1 below
        // is the server's second sentence.
        await(() -> field.isPopupShowing() && field.getAdapter().getCount() == suggestions.length());
        String sentence = suggestions.getJSONObject(1).getString("sentence");
        assertEquals(sentence, suggestion(field, 1));
        field.onCommitCompletion(new CompletionInfo(1, 1, sentence));
        awaitLoaded();
        // The sentence is URL-encoded with spaces as %20 so the query matches the one the server
        // answers for the list.
        assertEquals(titles(server("/adverts/search?limit=20&offset=0&phrase=" + java.net.URLEncoder.encode(sentence, "UTF-8").replace("+", "%20") + "&sort=").getJSONArray("results")), cardTitles());

        // Back returns to the unfiltered list
        main.onBackPressed();
        awaitLoaded();
        assertEquals(newest, cardTitles());
    }

    @Test
    public void eachSortingReloadsTheListInThatOrder() throws Exception {
        start();
        // Each button and sorting share an index. Every choice goes through the sorting screen and
        // checks both the label and the server's order for that sort value.
        int[] buttons = {R.id.cheapest, R.id.mostexpensive, R.id.newest};
        User.Sorting[] sortings = {User.Sorting.CHEAPEST, User.Sorting.MOST_EXPENSIVE, User.Sorting.MOST_RECENT};
        for (int i = 0; i < buttons.length; i++) {
            header().findViewById(R.id.sorting).performClick();
            Activity sorting = open(SortingActivity.class);
            sorting.findViewById(buttons[i]).performClick();
            returnFrom(sorting);
            assertEquals(sortings[i].getLabel(), ((Button) header().findViewById(R.id.sorting)).getText());
            JSONArray expected = server("/adverts/search?limit=20&offset=0&sort=" + sortings[i].getValue()).getJSONArray("results");
            assertEquals(titles(expected), cardTitles());
        }
    }

    @Test
    public void aPickedOrFoundDistrictReloadsTheListForThatLocality() throws Exception {
        start();
        // The region screen lists stored districts, so they must all be stored before it opens.
        awaitDistricts(); // the region screen lists the stored districts
        header().findViewById(R.id.button_select_region).performClick();
        SelectRegionActivity region = open(SelectRegionActivity.class);
        List<String> rows = AppStart.rowTexts(region.findViewById(R.id.list));
        // Row 0 is not checked. Rows 1 to 3 are the whole country, then a region, then a district
        // under it.
        assertEquals(main.getString(R.string.all_cr) + " |", rows.get(1));
        assertEquals("Jihomoravský kraj |", rows.get(2));
        assertEquals("Brno-město |", rows.get(3));
        click(region.findViewById(R.id.list), "Olomouc");
        returnFrom(region);
        assertEquals("Olomouc", ((Button) header().findViewById(R.id.button_select_region)).getText());
        // Picking Olomouc must reload the list with the server's results for locality dist,121.
        assertEquals(titles(server("/adverts/search?limit=20&offset=0&sort=&locality=dist,121").getJSONArray("results")), cardTitles());

        // "where am I": the permission is asked for, granted, and the device in Brno selects its district
        android.location.Location brno = new android.location.Location(LocationManager.GPS_PROVIDER);
        brno.setLatitude(49.1951);
        brno.setLongitude(16.6068);
        brno.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled with a last known fix in Brno, so the lookup has a position
        // to use at once.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, brno);
        header().findViewById(R.id.button_select_region).performClick();
        region = open(SelectRegionActivity.class);
        region.findViewById(R.id.acquire_location).performClick();
        String[] asked = shadowOf(region).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // The grant is fed back through onRequestPermissionsResult with the request code the
        // activity asked with, as the system would do.
        region.onRequestPermissionsResult(shadowOf(region).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        SelectRegionActivity found = region;
        // The screen finishes by itself once the position has picked a district.
        await(found::isFinishing);
        returnFrom(region);
        assertEquals("Brno-město", ((Button) header().findViewById(R.id.button_select_region)).getText());
        assertEquals(titles(server("/adverts/search?limit=20&offset=0&sort=&locality=dist,101").getJSONArray("results")), cardTitles());

        // with the permission held, a tap looks the position up at once
        header().findViewById(R.id.button_select_region).performClick();
        region = open(SelectRegionActivity.class);
        // The region is reset to the whole country first, so the header changing back to
        // Brno-město proves the second lookup ran.
        click(region.findViewById(R.id.list), main.getString(R.string.all_cr));
        returnFrom(region);
        header().findViewById(R.id.button_select_region).performClick();
        region = open(SelectRegionActivity.class);
        // With the permission already held, no request is made; the tap must find the district and
        // finish directly.
        region.findViewById(R.id.acquire_location).performClick();
        SelectRegionActivity again = region;
        await(again::isFinishing);
        returnFrom(region);
        assertEquals("Brno-město", ((Button) header().findViewById(R.id.button_select_region)).getText());
    }

    @Test
    public void categoriesFromTheTreeOrFromTheSearchNarrowTheList() throws Exception {
        start();
        // The wait is for category 41 in the local catalogue, since the tree screen shows stored
        // categories.
        await(() -> Category.getCategoryByServerId(41) != null);
        // a leaf two levels down
        header().findViewById(R.id.category).performClick();
        SelectCategoryActivity tree = open(SelectCategoryActivity.class);
        // Page 0 lists the top categories and page 1 the children of the one tapped.
        click(page(tree, 0), "Sport");
        click(page(tree, 1), "Jízdní kola");
        returnFrom(tree);
        assertEquals("Jízdní kola", ((Button) header().findViewById(R.id.category)).getText());
        assertEquals(titles(server("/adverts/search?limit=20&offset=0&category_id=41&sort=").getJSONArray("results")), cardTitles());

        // a whole parent through the button above its children
        header().findViewById(R.id.category).performClick();
        tree = open(SelectCategoryActivity.class);
        click(page(tree, 0), "Sport");
        // The header row of the second page holds the button that selects the whole parent
        // category.
        View button = ((HeaderViewListAdapter) page(tree, 1).getAdapter()).getView(0, null, page(tree, 1)).findViewById(R.id.button);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        returnFrom(tree);
        assertEquals("Sport", ((Button) header().findViewById(R.id.category)).getText());
        assertEquals(titles(server("/adverts/search?limit=20&offset=0&category_id=4&sort=").getJSONArray("results")), cardTitles());

        // a phrase found in several categories: one of them, then all of them again
        search("kol");
        // The subCategory array lists the categories the phrase was found in. More than one is
        // needed for the filter screen to offer a choice.
        JSONArray found = server("/adverts/search?limit=20&offset=0&phrase=kol&sort=").getJSONArray("subCategory");
        assertTrue(found.length() > 1);
        // The category button shows the specify text and the number of categories found.
        assertEquals(main.getString(R.string.specify_category) + " (" + found.length() + ")", ((Button) header().findViewById(R.id.category)).getText());
        int categoryId = found.getJSONObject(1).getInt("catId");
        String name = Category.getCategoryByServerId(categoryId).name;
        header().findViewById(R.id.category).performClick();
        Activity filter = open(FilterCategoryActivity.class);
        click(filter.findViewById(R.id.filtering), name);
        returnFrom(filter);
        assertEquals(name, ((Button) header().findViewById(R.id.category)).getText());
        assertEquals(titles(server("/adverts/search?limit=20&offset=0&phrase=kol&category_id=" + categoryId + "&sort=").getJSONArray("results")), cardTitles());
        header().findViewById(R.id.category).performClick();
        // The peeked intent is changed before open() takes it, so the filter screen gets its list
        // without the current category and can offer all categories again.
        shadowOf(main).peekNextStartedActivity().removeExtra("category"); // the list alone, under the key it is read from
        filter = open(FilterCategoryActivity.class);
        click(filter.findViewById(R.id.filtering), main.getString(R.string.all_categories));
        returnFrom(filter);
        // Choosing all categories keeps the phrase and drops the category from the query.
        assertEquals(titles(server("/adverts/search?limit=20&offset=0&phrase=kol&sort=").getJSONArray("results")), cardTitles());
    }

    // ------------------------------------------------------------------ steps of the user

    private void start() {
        main = AppStart.launch();
        // The resumed activity's window is visible and has the focus, as on a device; Robolectric
        // leaves it GONE and unfocused, which keeps the search field's drop-down from showing.
        View decor = main.getWindow().getDecorView();
        // The window visibility lives in the decor view's private attach info, which is reached by
        // reflection.
        ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mWindowVisibility", View.VISIBLE);
        Object root = ReflectionHelpers.callInstanceMethod(decor, "getViewRootImpl");
        ((ShadowViewRootImpl) Shadow.extract(root)).callWindowFocusChanged(true);
        awaitLoaded();
    }

    /** Scrolls down to the footer and taps "load next". */
    private void loadNext() {
        // Selecting the last position scrolls the footer into the list, so its button gets
        // attached to the window before it is tapped.
        list().setSelection(list().getAdapter().getCount() - 1);
        View button = footer().findViewById(R.id.button_refresh);
        await(button::isAttachedToWindow);
        button.performClick();
    }

    /** Opens the search from the action bar, types the phrase and sends it with the keyboard. */
    private SearchView.SearchAutoComplete search(String phrase) {
        await(() -> main.findViewById(R.id.menu_search) != null);
        main.findViewById(androidx.appcompat.R.id.search_button).performClick();
        SearchView.SearchAutoComplete field = main.findViewById(androidx.appcompat.R.id.search_src_text);
        field.setText(phrase);
        // The editor action is sent as the keyboard's search key, not by a click, to follow the
        // real submit path.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitLoaded();
        return field;
    }

    private <T extends Activity> T open(Class<T> type) {
        android.content.Intent intent = shadowOf(main).getNextStartedActivity();
        // The activity the app asked to start must be of the expected class. It is then built with
        // that same intent, extras included.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The started activity has finished: its result goes back to the list, which reloads. */
    private void returnFrom(Activity done) {
        assertTrue(done.isFinishing());
        // The finished activity's result code and intent are delivered to main as the framework
        // would deliver them.
        shadowOf(main).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        awaitLoaded();
    }

    /** Taps the row of a list that shows the text. */
    private static void click(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows name their text either in a text view or in a region view; a row with neither
            // is skipped.
            TextView label = row.findViewById(R.id.text) != null ? row.findViewById(R.id.text) : row.findViewById(R.id.region);
            if (label != null && label.getText().toString().trim().equals(text)) {
                row.performClick();
                return;
            }
        }
        // Fails when no row's trimmed text equals the given text.
        throw new AssertionError("no row " + text);
    }

    // ------------------------------------------------------------------ what the screen shows

    private ListView list() {
        return main.findViewById(R.id.main_list);
    }

    private View header() {
        // Position 0 of the header adapter is the list's header, with the region, category and
        // sorting buttons.
        return ((HeaderViewListAdapter) list().getAdapter()).getView(0, null, list());
    }

    private View footer() {
        return ((HeaderViewListAdapter) list().getAdapter()).getView(list().getAdapter().getCount() - 1, null, list());
    }

    /** The titles of the advert cards (promo slots have none). */
    private List<String> cardTitles() {
        List<String> titles = new ArrayList<>();
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list().getAdapter();
        // The loop covers only positions between headers and footers. Rows whose trimmed text is
        // empty (promo slots) are left out.
        for (int i = adapter.getHeadersCount(); i < adapter.getCount() - adapter.getFootersCount(); i++) {
            String text = ((TextView) adapter.getView(i, null, list()).findViewById(R.id.text)).getText().toString().trim();
            if (!text.isEmpty()) {
                titles.add(text);
            }
        }
        return titles;
    }

    /** The text of a row of the search field's drop-down. */
    private static String suggestion(SearchView.SearchAutoComplete field, int position) {
        View row = field.getAdapter().getView(position, null, null);
        // History rows are plain text views, while server suggestion rows hold their text in a
        // child view.
        return (row instanceof TextView ? (TextView) row : (TextView) row.findViewById(R.id.suggest_town)).getText().toString();
    }

    private static Object photo(View card) {
        ImageView image = card.findViewById(R.id.image);
        // Only a BitmapDrawable counts as a loaded photo; a placeholder of any other drawable type
        // gives null.
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    private static ListView page(SelectCategoryActivity tree, int position) {
        ViewPager pager = tree.findViewById(R.id.viewpager);
        // The pager creates its page views lazily, so the wait is for a child at that position.
        await(() -> pager.getChildCount() > position);
        return (ListView) pager.getChildAt(position);
    }

    private void awaitLoaded() {
        // Loading ends when the list exists and its footer's progress is gone, which happens on
        // success and on empty results alike.
        await(() -> list() != null && footer().findViewById(R.id.progress).getVisibility() == View.GONE);
    }

    /** Waits until the first start has stored every district the server has. */
    private void awaitDistricts() throws Exception {
        JSONArray districts = server("/districts").getJSONArray("results");
        // District rows are found by the enum ordinal stored in their type column.
        await(() -> Location.getCountByQuery(Location.class, "type='" + Location.LocationType.DISTRICT.ordinal() + "'") == districts.length());
    }

    /** Runs the main looper, its clock moving on, until the condition holds. */
    private static void await(BooleanSupplier condition) {
        AppStart.idleUntil(() -> {
            // idleFor moves the looper's clock, so delayed messages and timeouts fire between the
            // checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    // ------------------------------------------------------------------ what the server holds

    private static JSONObject server(String path) throws Exception {
        URL url = new URL(System.getProperty("sbazar.server") + "/api/v1" + path);
        // A plain GET without the account cookie, the same public view the list shows.
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static List<String> titles(JSONArray adverts) throws Exception {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adverts.length(); i++) {
            // Names are trimmed as cardTitles trims the card text, so the two lists compare equal.
            titles.add(adverts.getJSONObject(i).getString("name").trim());
        }
        return titles;
    }
}
