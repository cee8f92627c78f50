/*
 * Runs the example game under Robolectric against a local server and prints what reaches the game
 * and what the SDK shows. run starts the server, runs two steps and stops the server in finally,
 * even when a step throws. Each step builds a fresh ExampleGameActivity, whose onCreate
 * initialises the SDK, lets the main looper settle, runs one game action, and then prints the text
 * of every DialogFragment that has a view.
 */
package cn.sy233.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

/**
 * Starts the example game under Robolectric against the stand-in server and prints what reaches
 * the game and what the SDK shows. Run by the README's start command; not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start();
        System.out.println("stand-in server at " + server.baseUrl());
        try {
            // Each step starts the game anew: a stopped dialog leaves its fragment manager stuck.
            step("game: open the user centre", new Action() {
                public void run(ExampleGameActivity game) {
                    game.openUserCenter();
                }
            });
            step("game: login", new Action() {
                public void run(ExampleGameActivity game) {
                    game.login();
                }
            });
        } finally {
            server.stop();
        }
    }

    interface Action {
        void run(ExampleGameActivity game);
    }

    private static void step(String name, Action action) throws Exception {
        // setup() drives the activity through create, start and resume, so SYAPI.init has already
        // run when this returns.
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // Settling here lets init's work, such as replies posted back to the main thread, finish
        // before the action runs.
        settle();
        System.out.println("game: started, SDK initialised");
        System.out.println(name);
        try {
            action.run(game);
            settle();
        } catch (RuntimeException e) {
            System.out.println("  SDK stopped: " + e);
        }
        for (android.app.Fragment f : game.getFragmentManager().getFragments()) {
            // Only dialogs whose view has been created are printed; a DialogFragment without a
            // view has nothing to read.
            if (f instanceof DialogFragment && f.getView() != null) {
                System.out.println("  shows " + f.getClass().getSimpleName() + ": " + texts(f.getView()));
            }
        }
    }

    private static void settle() throws InterruptedException {
        // 40 rounds of idling the main looper with a 25 ms sleep give about one second of wall
        // time, which lets OkHttp's background thread reply and its main-thread callbacks run.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private static String texts(View view) {
        // EditText and Button extend TextView, so their text is printed too.
        if (view instanceof TextView) {
            return "[" + ((TextView) view).getText() + "]";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            // Depth-first concatenation in child order: for example, a layout holding a title "A"
            // and a button "B" gives "[A][B]"; a view with no text gives "".
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
