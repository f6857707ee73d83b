/*
 * Drives the app by hand. It starts MainActivity under Robolectric, then reads the calls file line
 * by line and turns each line into a lifecycle step, a result for the screen started for a result,
 * or a callSdk. After each line it drains the main looper so that posted work runs, then reports
 * what happened. Messages for the game are printed by the listener as they arrive. screen stays
 * null until report sees a start with a request code, so an earlier screen line only prints a
 * note.
 */
package com.cynovex.hall.huawei;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.cynovex.hall.sdk.SdkFacade;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs MainActivity and plays the game's and the screens' part from the calls file
 * named by -Dcalls. Lines: "METHOD JSON", "screen CODE JSON", "pause", "resume".
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    private ActivityController<MainActivity> controller;
    private Intent screen;
    /**
     * Index into ShadowLog's list of the first entry not yet printed. It only grows, so each log
     * line is printed once.
     */
    private int logged = 0;

    @Test
    public void run() throws Exception {
        SdkFacade.setGameListener(json -> System.out.println("game <- " + json));
        this.controller = Robolectric.buildActivity(MainActivity.class).setup();
        report();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("> " + line);
            // Splits into at most three parts, so the JSON of a screen line keeps its spaces in
            // words[2]. For example, screen -1 {"a": 1} gives screen, -1 and {"a": 1}.
            String[] words = line.trim().split(" ", 3);
            if (words[0].equals("pause")) {
                this.controller.pause();
            } else if (words[0].equals("resume")) {
                this.controller.resume();
            } else if (words[0].equals("screen") && this.screen == null) {
                System.out.println("no screen was started for a result");
            } else if (words[0].equals("screen")) {
                Intent result = new Intent();
                for (Map.Entry<String, JsonElement> extra : JsonParser.parseString(words[2]).getAsJsonObject().entrySet()) {
                    JsonElement value = extra.getValue();
                    // Strings and numbers go in as their string form, and objects and arrays as
                    // JSON text, so every extra is a String.
                    result.putExtra(extra.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
                shadowOf(this.controller.get()).receiveResult(this.screen, Integer.parseInt(words[1]), result);
            } else {
                // Split again with a limit of 2, so the whole JSON stays in one piece. A method
                // name with no JSON after it makes [1] throw ArrayIndexOutOfBoundsException.
                SdkFacade.callSdk(words[0], line.trim().split(" ", 2)[1]);
            }
            shadowOf(Looper.getMainLooper()).idle();
            report();
        }
    }

    /** Prints the activities started, oldest first, and the log lines but the facade's since the last report. */
    private void report() {
        ShadowActivity shadow = shadowOf(this.controller.get());
        Deque<ShadowActivity.IntentForResult> starts = new ArrayDeque<>();
        // push puts each start at the front, so the loop below prints them in the reverse of the
        // order getNextStartedActivityForResult returned them. Each start is removed as it is
        // taken, so it is reported once.
        for (ShadowActivity.IntentForResult next; (next = shadow.getNextStartedActivityForResult()) != null; ) {
            starts.push(next);
        }
        for (ShadowActivity.IntentForResult started : starts) {
            System.out.println("activity started: " + started.intent.toUri(0) + " request " + started.requestCode);
            // A plain startActivity is recorded with request code -1 and sends no result back, so
            // only starts with a code of 0 or more become the screen to answer.
            if (started.requestCode >= 0) {
                this.screen = started.intent;
            }
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; this.logged < logs.size(); this.logged++) {
            // SdkFacade's own lines are skipped because sendToGame logs every message that the
            // listener already prints.
            if (!logs.get(this.logged).tag.equals("SdkFacade")) {
                System.out.println("log " + logs.get(this.logged).tag + ": " + logs.get(this.logged).msg);
            }
        }
    }
}
