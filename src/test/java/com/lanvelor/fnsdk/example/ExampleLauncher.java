/*
 * Drives the example activity through its whole lifecycle under Robolectric. Along the way it
 * prints the label of every button in the window of the test dialog the activity opened, and
 * checks that the dialog is still showing.
 */
package com.lanvelor.fnsdk.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the example game under Robolectric; the README's start command runs it with the device
 * log on standard output.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test
    public void run() {
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        // Setup only moves the activity through its lifecycle; idling the main looper then runs
        // whatever the plug-ins and the dialog posted meanwhile, before the window is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("FNTestDialog4399 is open with its buttons:");
        printButtons(game.get().testDialog.getWindow().getDecorView());
        assertTrue(game.get().testDialog.isShowing());
        // Pausing, stopping and destroying afterwards sends the teardown callbacks through
        // GameActivity to both tools.
        game.pause().stop().destroy();
    }

    /**
     * Walks the view tree depth first in child order; buttons are printed and not descended into,
     * and views that are neither a button nor a group print nothing.
     */
    private static void printButtons(View view) {
        if (view instanceof Button) {
            System.out.println("  [" + ((Button) view).getText() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printButtons(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
