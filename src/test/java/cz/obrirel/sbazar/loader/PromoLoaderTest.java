/*
 * Runs PromoLoader the way callers do: it sets the params for a width and a slot count, sets a
 * callback, calls run(), and then waits for the callback to deliver the list. The tests check one
 * banner per slot, the mapping of the server's promo types to ProductList and PromoAndroid, and
 * the null entry and logged miss link for a slot with no promo. The width alone decides which kind
 * of promo the server returns here.
 */
package cz.obrirel.sbazar.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cz.obrirel.sbazar.AppStart;
import cz.obrirel.sbazar.loader.base.IAdvanceLoaderCallback;
import cz.obrirel.sbazar.loader.param.PromoParams;
import cz.obrirel.sbazar.promo.Banner;
import cz.obrirel.sbazar.promo.BasicPromo;
import cz.obrirel.sbazar.promo.ProductList;
import cz.obrirel.sbazar.promo.PromoAndroid;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * PromoLoader run as a caller runs it, against the stand-in ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoLoaderTest {

    /**
     * The server's base URL, shared by all tests in the class, from which the expected links are
     * built.
     */
    private static String server;

    @BeforeClass
    public static void startServer() {
        // Started once for the class, before any test runs.
        server = AppStart.startServer();
    }

    @Test
    public void loadsOneBannerPerSlot() {
        // At width 320 the server answers with banners, and two slots give two banners.
        List<BasicPromo> promos = load(PromoParams.WidthFlag._320, 2);
        assertEquals(2, promos.size());
        for (BasicPromo promo : promos) {
            Banner banner = (Banner) promo;
            assertTrue(banner.click, banner.click.startsWith(server + "/api/v1/adverts/"));
            assertTrue(banner.image, banner.image.matches("http://127\\.0\\.0\\.1:\\d+/img/\\d+\\.(png|jpg)"));
            // The impression link has its "&amp;" restored.
            assertTrue(banner.impressUrl, banner.impressUrl.matches(server.replace(".", "\\.") + "/impress\\?slot=\\d+&width=320"));
        }
        // Only the slot number varies in the impression link, so two distinct links show that each
        // banner came from its own slot.
        assertNotEquals(promos.get(0).impressUrl, promos.get(1).impressUrl);
    }

    @Test
    public void mapsProductListAndAppPromoByType() {
        // At width 480 the single slot holds a product list.
        ProductList list = (ProductList) load(PromoParams.WidthFlag._480, 1).get(0);
        assertEquals("Z inzerátů", list.header);
        assertEquals(server + "/", list.footer.click);
        // The list's logo reuses the first block's image.
        assertEquals(list.blocks[0].image, list.logo.image);
        assertEquals(3, list.blocks.length);
        for (ProductList.PromoBlock block : list.blocks) {
            assertTrue(block.click, block.click.startsWith(server + "/api/v1/adverts/"));
            assertTrue(block.detail != null && block.title != null && block.price != null);
        }
        // At width 720 the slot holds an app promo, whose store link is built from its appId.
        PromoAndroid app = (PromoAndroid) load(PromoParams.WidthFlag._720, 1).get(0);
        assertEquals("cz.obrirel.sbazar", app.appId);
        assertEquals("market://details?id=cz.obrirel.sbazar", app.appDetail);
        assertTrue(app.click, app.click.startsWith(server + "/api/v1/adverts/"));
    }

    @Test
    public void noPromoRequestsTheMissLinkAndGivesNull() {
        // At width 240 the server has no promo, yet the list still holds one entry per slot, and
        // that entry is null.
        List<BasicPromo> promos = load(PromoParams.WidthFlag._240, 1);
        assertEquals(1, promos.size());
        assertNull(promos.get(0));
        // Logged only once the ad server has answered the miss link with 200.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.matches(
                "PROMO >> Miss sent: " + server.replace(".", "\\.") + "/miss\\?slot=\\d+&width=240")));
    }

    private static List<BasicPromo> load(PromoParams.WidthFlag width, int count) {
        // The reference stays null until the callback sets it, which is what idleUntil polls for;
        // AtomicReference makes the value set on the loader's thread visible to the test thread.
        AtomicReference<List<BasicPromo>> result = new AtomicReference<>();
        PromoLoader loader = new PromoLoader();
        loader.setParams(new PromoParams(width, count));
        // The cast picks the generic callback interface for the method reference, so result::set
        // receives the whole list.
        loader.setLoaderCallback((IAdvanceLoaderCallback<List<BasicPromo>>) result::set);
        loader.run();
        AppStart.idleUntil(() -> result.get() != null);
        return result.get();
    }
}
