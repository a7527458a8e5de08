/*
 * Starts the launcher activity under Robolectric and prints its view tree, one line per visible
 * view. Each line holds the view's class, its resource id name, any text and any content
 * description, indented two spaces per level. List views print their adapter rows instead of their
 * children, so every row appears even if it was never laid out.
 */
package app.prinotro.harpchristcorinho;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import app.prinotro.harpchristcorinho.vision.view.PresentationHymnalVision;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: starts the app from its launcher activity under Robolectric and prints what the
 * screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        PresentationHymnalVision home = Robolectric.setupActivity(PresentationHymnalVision.class);
        print(home.getWindow().getDecorView(), "");
    }

    private static void print(View v, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        String name = v.getClass().getSimpleName();
        // Views without an id skip the lookup, since getResourceEntryName cannot resolve
        // View.NO_ID.
        if (v.getId() != View.NO_ID) name += " #" + v.getResources().getResourceEntryName(v.getId());
        if (v instanceof TextView) name += " \"" + ((TextView) v).getText() + "\"";
        if (v.getContentDescription() != null) name += " [" + v.getContentDescription() + "]";
        System.out.println(indent + name);
        // Checked before ViewGroup because a ListView is both, and its child views are only the
        // rows currently on screen.
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; i < list.getCount(); i++) {
                System.out.println(indent + "  row: " + list.getItemAtPosition(i));
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
