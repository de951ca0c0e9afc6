/*
 * Starts the main activity against the seeded backend, checks that the home page shows a seeded
 * section title, and prints the rendered text.
 */
package com.chapiroos.app.chapiroos.view.activity;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.ShopHarness;
import app.fragment.HomeFragment;

public class ActivityMainTest extends ShopHarness {

    @Test
    public void startShowsTheHomePageFromTheSeed() {
        start();
        waitForText("Business cards");
        assertTrue(page() instanceof HomeFragment);
        System.out.println("SCREEN: " + screen());
    }
}
