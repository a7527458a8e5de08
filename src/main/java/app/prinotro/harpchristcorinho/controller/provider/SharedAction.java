package app.prinotro.harpchristcorinho.controller.provider;

import app.prinotro.harpchristcorinho.vision.view.LetterHymnalVison;

/**
 * Hands a hymn's text to Android's share chooser through the lyrics screen's own intent.
 */
public class SharedAction {
    private LetterHymnalVison activity;

    public SharedAction(LetterHymnalVison activity) {
        this.activity = activity;
    }

    public void shared(String text) {
        activity.setShared(text);
    }
}
