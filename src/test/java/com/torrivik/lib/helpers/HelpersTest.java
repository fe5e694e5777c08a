package com.torrivik.lib.helpers;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.torrivik.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bothDistancesAgreeOnAKnownPair() {
        // 0.01 degrees of latitude: about 1111 m, 1215 yards
        GeoPoint green = new GeoPoint(44.07, -121.29);
        // distanceTo takes raw coordinates and gives metres; 0.01 degrees of latitude is about
        // 1111.5 m, checked to within 2 m.
        double metres = green.distanceTo(44.08, -121.29);
        assertEquals(1111.5, metres, 2.0);
        // distanceToOther is expected to give yards, so 1111.5 m times 1.0936133 yards per metre
        // is about 1215.5, checked to within 3.
        assertEquals(metres * 1.0936133, green.distanceToOther(new GeoPoint(44.08, -121.29)), 3.0);
    }

    @Test
    public void holeManagerGivesHolesOnlyOnceLoaded() throws Exception {
        // Must run before loadHoles, because getHole on unloaded data is expected to throw with
        // exactly this message.
        try {
            HoleManager.getHole(0, 1);
            fail("a hole before any load");
        } catch (Exception expected) {
            assertEquals("The data was not loaded yet.", expected.getMessage());
        }
        HoleManager.loadHoles(app, R.raw.points);
        // Course index 0, hole 7: the hole number comes back unchanged, so holes are numbered from
        // 1.
        Hole seventh = HoleManager.getHole(0, 7);
        assertEquals(7, seventh.getHole());
        // A green's front and back lie more than 20 metres apart, in distanceTo's units.
        assertTrue(seventh.getFront().distanceTo(seventh.getBack()) > 20);
    }

    @Test
    public void imageCacheDownloadsOnceAndSetsImages() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/logo_1.png"));
        AtomicInteger downloads = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back below to build the URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path outside /cut/ gets the same PNG and bumps the download counter.
        server.createContext("/", exchange -> {
            downloads.incrementAndGet();
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        // HttpServer sends each request to the longest matching context, so /cut/ paths land here.
        // Length 0 means a chunked body, which breaks off after 100 bytes with an exception
        // instead of a complete image.
        server.createContext("/cut/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(png, 0, 100);
            exchange.getResponseBody().flush();
            throw new IOException("connection dropped mid-image");
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/img/";
        try {
            // The same URL is pre-cached twice, but only one request may reach the server; the
            // cached entry is then looked up by file name alone.
            ImageCache.preCache(app, base + "logo.png", false);
            ImageCache.preCache(app, base + "logo.png", false);
            assertEquals(1, downloads.get());
            assertTrue(ImageCache.isCached(app, "logo.png"));

            ImageView fromCache = new ImageView(app);
            ImageView downloaded = new ImageView(app);
            Handler ui = new Handler(Looper.getMainLooper());
            ImageCache.setImage(app, base + "logo.png", fromCache, ui);
            ImageCache.setImage(app, base + "flag.png", downloaded, ui);
            // For an uncached URL, setImage loads in the background and posts to the main looper.
            // This polls for up to 100 × 50 ms = 5 s, idling the looper so the posted work runs.
            for (int tries = 0; tries < 100 && downloaded.getDrawable() == null; tries++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(((BitmapDrawable) fromCache.getDrawable()).getBitmap());
            assertNotNull(((BitmapDrawable) downloaded.getDrawable()).getBitmap());
            // One download for logo.png and one for flag.png; the cached logo was not fetched
            // again.
            assertEquals(2, downloads.get());

            // The broken body must not leave a cached file behind.
            ImageCache.preCache(app, base.replace("img", "cut") + "part.png", false);
            assertFalse(ImageCache.isCached(app, "part.png"));

            ImageCache.flush(app);
            assertFalse(ImageCache.isCached(app, "flag.png"));
            // After flush, the cache folder holds no files at all.
            assertEquals(0, new File(ImageCache.getCacheFolder(app)).list().length);
        } finally {
            server.stop(0);
        }
    }
}
