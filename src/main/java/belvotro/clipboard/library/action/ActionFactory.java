/*
 * Builds the list of actions offered for one note. A fixed array of actions is created, each is
 * given the note through setNote, and only those whose isAvailable then returns true are kept, in
 * array order. setNote has to come before isAvailable, because intent-based actions resolve their
 * handler apps and extract phone numbers, URLs or addresses inside setNote.
 */
package belvotro.clipboard.library.action;

import android.content.Context;

import belvotro.clipboard.model.Note;

import java.util.ArrayList;

/**
 * Utility class that creates actions list from {@link belvotro.clipboard.model.Note}
 */
public class ActionFactory {

        public static ArrayList createActions(Note note, Context context) {
            // Array order is the order of the returned list, so reordering entries here reorders
            // the actions the user sees.
            Action[] list = {
                    new WebSearchAction(context),
                    new SearchAction(context),

                    new WikipediaAction(context),
                    new TranslateAction(context),
                    new ShowOnMapAction(context),
                    new NavigateAction(context),
                    new OpenInBrowserAction(context),
                    new CallAction(context),
                    new SmsAction(context),
                    new EmailAction(context),

                    new ShareAction(context)
            };

            ArrayList actions = new ArrayList<>();

            for (Action action : list) {
                // For intent-based actions this call builds and resolves the intent. Skipping it
                // would leave isAvailable checking empty state.
                action.setNote(note);
                if (action.isAvailable()) {
                    actions.add(action);
                }
            }
            return actions;
        }

}
