/*
 * Drives the rules screen under Robolectric, opening it the way the menu does: openRules clicks
 * the menu's Rules button, builds RulesActivity from the intent that click started, then hands the
 * demonstration surface a canvas and window focus. One test clicks Next eight times, waiting each
 * time for the button to come back, and checks each step's text and some board snapshots. The
 * other calls moveChip directly to show that only moves on the empty cell's line change the board
 * and count, and that setBaseField undoes them. resetApp runs first, so singletons from an earlier
 * test do not carry over.
 */
package ru.dalvenia.patnashki;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** The rules screen, from the menu's Rules button through the eight steps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {
    /**
     * The demonstration's starting board. 0 is the empty cell at field[2][2].
     */
    private static final int[][] RULES_BOARD = {{2, 1, 7, 4}, {5, 8, 10, 6}, {13, 3, 0, 15}, {12, 14, 9, 11}};

    @Before
    public void setUp() {
        TestSupport.resetApp();
    }

    private static ActivityController<RulesActivity> openRules() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.rulesButtonTextView).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        ActivityController<RulesActivity> controller = Robolectric.buildActivity(RulesActivity.class, intent).setup();
        // Lets the work posted during setup run before the surface is created.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Robolectric never creates the SurfaceView's surface itself, so a bitmap-backed canvas is
        // supplied; the board's grid comes from it.
        TestSupport.createSurface(controller.get().rulesSurf);
        controller.windowFocusChanged(true);
        return controller;
    }

    private static String rulesText(RulesActivity rules) {
        return ((TextView) rules.findViewById(R.id.text_of_rules)).getText().toString();
    }

    @Test
    public void nextStepsThroughTheEightRulesToTheRulesAchievement() {
        ActivityController<RulesActivity> controller = openRules();
        RulesActivity rules = controller.get();
        assertEquals(View.VISIBLE, rules.backButton.getVisibility());
        assertEquals(View.VISIBLE, rules.nextRuleButton.getVisibility());
        for (int id : new int[]{R.id.pauseButton, R.id.shareButton, R.id.chronometer, R.id.cap_image_activity_game}) {
            assertTrue(rules.findViewById(id).getVisibility() != View.VISIBLE);
        }
        assertNotNull("the solved board is handed to the screen", rules.answerImageView.getDrawable());

        // The expected text for each step is looked up by name, rules_1 to rules_8. Next is
        // disabled while a step plays, so its return marks the step's end.
        for (int step = 1; step <= 8; step++) {
            rules.nextRuleButton.performClick();
            TestSupport.idleUntil("step " + step + " ends", rules.nextRuleButton::isEnabled);
            assertEquals(rules.getString(rules.getResources().getIdentifier("rules_" + step, "string",
                    rules.getPackageName())), rulesText(rules));
            if (step == 4) {
                // Three moves from the start: 3 slides into the empty cell, then 8, then 10 and 6
                // slide together. That ends with the empty cell at the end of the second row and a
                // count of 3.
                assertArrayEquals(new int[][]{{2, 1, 7, 4}, {5, 10, 6, 0}, {13, 8, 3, 15}, {12, 14, 9, 11}},
                        rules.rulesSurf.field);
                assertEquals("3", ((TextView) rules.findViewById(R.id.numStepsTextView)).getText().toString());
            } else if (step == 6) {
                assertEquals(View.VISIBLE, rules.answerImageView.getVisibility());
            } else if (step == 7) {
                // By step 7 the board and move count are back at the start.
                assertArrayEquals(RULES_BOARD, rules.rulesSurf.field);
                assertEquals("0", ((TextView) rules.findViewById(R.id.numStepsTextView)).getText().toString());
            }
        }
        // The games stub logs every unlock under this tag, so the log shows that the rules
        // achievement was unlocked.
        assertTrue(ShadowLog.getLogsForTag("PlayServicesStandIn").stream()
                .anyMatch(log -> log.msg.equals("unlock achievement_study")));

        rules.backButton.performClick();
        assertTrue(rules.isFinishing());
        controller.destroy();
    }

    @Test
    public void theDemonstrationBoardMovesOnlyInTheEmptyCellsLinesAndResets() {
        ActivityController<RulesActivity> controller = openRules();
        RulesSurface board = controller.get().rulesSurf;
        assertArrayEquals(RULES_BOARD, board.field);

        board.moveChip(0, 0, true); // neither row nor column of the empty cell (2, 2)
        assertArrayEquals(RULES_BOARD, board.field);
        // The field is indexed [x][y]. 7 at [0][2] and 10 at [1][2] share y = 2 with the empty
        // cell, so both shift one x up and the empty cell moves to [0][2].
        board.moveChip(0, 2, false); // 7 and 10 slide right
        board.moveChip(0, 3, true); // 4 slides up
        board.moveChip(3, 3, false); // 6, 15 and 11 slide left
        board.moveChip(3, 1, true); // 14 and 9 slide down
        assertArrayEquals(new int[][]{{2, 1, 4, 6}, {5, 8, 7, 15}, {13, 3, 10, 11}, {12, 0, 14, 9}}, board.field);
        // Four counted moves; the refused move above added nothing.
        assertEquals("4", ((TextView) controller.get().findViewById(R.id.numStepsTextView)).getText().toString());

        // Restores the starting board and sets the count shown back to 0.
        board.setBaseField();
        assertArrayEquals(RULES_BOARD, board.field);
        assertEquals("0", ((TextView) controller.get().findViewById(R.id.numStepsTextView)).getText().toString());
        controller.destroy();
    }
}
