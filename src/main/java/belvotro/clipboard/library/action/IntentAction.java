/*
 * Base for actions that launch another app. setNote stores the note, asks the subclass to build
 * the intent through prepareIntent, queries the PackageManager for matching activities, keeps the
 * first match's ActivityInfo and records whether more than one matched. Label, icon, description
 * and availability all come from these results, and execute launches the intent directly or
 * through a chooser. Everything is computed in setNote, so it must run before the other methods.
 * Until then resolveInfos is null, and getDescription would throw a NullPointerException.
 */
package belvotro.clipboard.library.action;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import belvotro.clipboard.model.Note;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for actions that work through Intent passing to the a suitable for handling Activity
 */

public abstract class IntentAction extends BaseAction {

    /**
     * First resolved activity; it stays null when nothing handles the intent, and that makes the
     * action unavailable.
     */
    protected ActivityInfo activityInfo;
    /**
     * Built by each subclass's prepareIntent and launched by execute.
     */
    protected Intent intent;
    protected List<ResolveInfo> resolveInfos;
    /**
     * Becomes true once more than one activity matched, which makes execute show a chooser.
     */
    protected boolean multipleResolvers = false;

    public IntentAction(Context context) {
        super(context);
    }

    @Override
    public void execute() {
        // Does nothing when no handler was found.
        if (getActivityInfo() != null) {
            if (multipleResolvers) {
                // The chooser's title is getLabel, which most subclasses override with their own
                // string resource.
                Intent chooserIntent = Intent.createChooser(intent, getLabel());
                // NEW_TASK is required when starting an activity from a non-Activity Context.
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(chooserIntent);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    @Override
    public void setNote(Note note) {
        // Assigned before prepareIntent because subclasses read this.note while building the
        // intent.
        this.note = note;

        prepareIntent(note);

        // Queried with no flags. Subclasses must leave intent non-null, or this query gets a null
        // intent.
        resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
        if (resolveInfos.size() > 0) {
            // The first entry supplies the default label and icon.
            activityInfo = resolveInfos.get(0).activityInfo;
        }

        if (resolveInfos.size() > 1) {
            multipleResolvers = true;
        }
    }

    protected abstract void prepareIntent(Note note);

    @Override
    public String getLabel() {
        if (getActivityInfo() != null) {
            return getActivityInfo().loadLabel(context.getPackageManager()).toString();
        } else {
            return "";
        }
    }

    /**
     * Joins up to three handler app names, then appends an ellipsis when there are more. For
     * example, five handlers A to E give "A, B, C, ...", exactly three give "A, B, C", and none
     * give an empty string.
     */
    @Override
    public String getDescription() {
        ArrayList<String> nameList = new ArrayList<>();
        int firstFew = 3;
        for (ResolveInfo resolveInfo : resolveInfos) {
            String name = resolveInfo.activityInfo.loadLabel(context.getPackageManager()).toString();
            nameList.add(name);

            firstFew--;
            // The ellipsis is added only when entries remain beyond the third, so exactly three
            // names end without it.
            if (firstFew == 0 && resolveInfos.size() > 3)  {
                nameList.add("...");
                break;
            }

        }
        return TextUtils.join(", ", nameList);
    }

    @Override
    public Drawable getIcon() {
        if (getActivityInfo() != null) {
            PackageManager packageManager = context.getPackageManager();
            // Returns the handler application's icon, not the icon of the individual activity.
            return packageManager.getApplicationIcon(getActivityInfo().applicationInfo);
        }
        return null;
    }

    @Override
    public boolean isAvailable() {
        return getActivityInfo() != null;
    }

    /**
     * Subclasses check availability through this accessor.
     */
    protected ActivityInfo getActivityInfo() {
        return activityInfo;
    }
}
