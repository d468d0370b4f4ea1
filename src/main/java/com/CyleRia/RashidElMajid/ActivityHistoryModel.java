package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Keeps the activities that can handle an {@link Intent}, ordered by the
 * historical choices of the user. There is one shared instance per history file.
 */
class ActivityHistoryModel extends DataSetObservable {

    // Private static final members.
    private static final Object sRegistryLock = new Object();
    /**
     * Keyed by history file name and guarded by sRegistryLock, giving one model per name.
     */
    private static final Map sRegistries = new HashMap();
    /**
     * A single thread runs history reads and writes one at a time in submission order.
     */
    private static final Executor sExecutor = Executors.newSingleThreadExecutor();

    // Debugging.
    static final String TAG = ActivityHistoryModel.class.getSimpleName();

    // Lock for synchronizing on this instance.
    final Object mInstanceLock = new Object();

    // List of activities that can handle the current intent.
    private final List mActivities = new ArrayList();

    // List with historical choice records.
    final List mHistoricalRecords = new ArrayList();

    // Context for accessing resources.
    final Context mContext;

    // The name of the history file to persist the choice history.
    final String mHistoryFileName;

    // The intent whose handling activities are listed.
    private Intent mIntent;

    // Sorter for sorting the activities based on historical data.
    private ResultCallback mActivitySorter = new UsageScoreRanker(this, (byte) 0);

    // Maximal number of historical records.
    private int mHistoryMaxSize = 50;

    // Whether the history may be read; cleared when a read is scheduled and
    // set again when a write is scheduled.
    private boolean mCanReadHistoricalData = true;

    // Whether reading the history has been scheduled.
    private boolean mReadShareHistoryCalled = false;

    // Flag whether historical records were changed.
    boolean mHistoricalRecordsChanged = true;

    // Listener for choosing an activity.
    private ActiveCheck mListener;

    // Handler for scheduling updates.
    final Handler mHandler = new Handler();

    /**
     * Returns the shared instance of the model for the history file,
     * scheduling the history to be read if needed.
     *
     * @param context Context for loading resources.
     * @param historyFileName The history XML file.
     * @return The model.
     */
    public static ActivityHistoryModel getInstance(Context context, String historyFileName) {
        // The registry lock is held across lookup, creation and read scheduling, so one name never
        // gets two models.
        synchronized (sRegistryLock) {
            ActivityHistoryModel model =
                    (ActivityHistoryModel) sRegistries.get(historyFileName);
            if (model == null) {
                model = new ActivityHistoryModel(context, historyFileName);
                sRegistries.put(historyFileName, model);
            }
            synchronized (model.mInstanceLock) {
                // mHistoricalRecordsChanged starts true, so the first call schedules a read. Later
                // calls read again only after a write and a change.
                if (model.mCanReadHistoricalData && model.mHistoricalRecordsChanged) {
                    model.mCanReadHistoricalData = false;
                    model.mReadShareHistoryCalled = true;
                    // With an empty or null file name, the read counts as called but nothing runs.
                    // History then lives only in memory.
                    if (!TextUtils.isEmpty(model.mHistoryFileName)) {
                        sExecutor.execute(new ReadHistoryTask(model, (byte) 0));
                    }
                }
            }
            return model;
        }
    }

    /**
     * Constructor that creates a new instance.
     *
     * @param context Context for loading resources.
     * @param historyFileName The history XML file.
     */
    private ActivityHistoryModel(Context context, String historyFileName) {
        // The application context is kept because the static registry holds each model
        // indefinitely.
        mContext = context.getApplicationContext();
        // Example: "history" becomes "history.xml". Both "history.xml" and an empty name stay as
        // given.
        if (!TextUtils.isEmpty(historyFileName)
                && !historyFileName.endsWith(".xml")) {
            mHistoryFileName = historyFileName + ".xml";
        } else {
            mHistoryFileName = historyFileName;
        }
    }

    /**
     * Adds a record for an {@link Intent} selection.
     *
     * @param historicalRecord Historical choice record.
     * @return Whether the record was added.
     */
    private boolean addHistoricalRecord(ActivityWeight historicalRecord) {
        synchronized (mInstanceLock) {
            // ArrayList.add always returns true, so this branch always runs.
            boolean added = mHistoricalRecords.add(historicalRecord);
            if (added) {
                mHistoricalRecordsChanged = true;
                // Pruning comes before the write, so at most mHistoryMaxSize records are
                // persisted.
                pruneHistoricalRecords();
                // Schedule writing the history.
                synchronized (mInstanceLock) {
                    // Adding a record requires that getInstance already scheduled a read.
                    if (!mReadShareHistoryCalled) {
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    }
                    // Reads are re-enabled, but with the change flag cleared, the next getInstance
                    // re-reads only if records change again.
                    if (mHistoricalRecordsChanged) {
                        mHistoricalRecordsChanged = false;
                        mCanReadHistoricalData = true;
                        if (!TextUtils.isEmpty(mHistoryFileName)) {
                            sExecutor.execute(new PersistHistoryTask(this, (byte) 0));
                        }
                    }
                }
                // Re-sorted after the record is stored, so the new choice affects the order at
                // once.
                sortActivities();
            }
            return added;
        }
    }

    /**
     * Sorts the activities based on the historical choices.
     */
    final void sortActivities() {
        synchronized (mInstanceLock) {
            // With no sorter or no activities, nothing is sorted and observers are not notified.
            if (mActivitySorter == null || mActivities.isEmpty()) {
                return;
            }
            ResultCallback sorter = mActivitySorter;
            final Intent intent = mIntent;
            final List activities = mActivities;
            // History is passed read-only, but the activity list itself is passed, so the sorter
            // works on it directly.
            final List historicalRecords = Collections.unmodifiableList(mHistoricalRecords);
            sorter.onResults(activities, historicalRecords);
            // Observers are called on the calling thread while mInstanceLock is held.
            notifyChanged();
        }
    }

    /**
     * Drops the oldest historical records beyond the maximal size.
     */
    final void pruneHistoricalRecords() {
        List historicalRecords = mHistoricalRecords;
        // Example: 53 records with a maximum of 50 gives 3, so the three oldest at the front are
        // removed.
        int pruneCount = historicalRecords.size() - mHistoryMaxSize;
        if (pruneCount <= 0) {
            return;
        }
        // Pruning counts as a change, so the trimmed list is written.
        mHistoricalRecordsChanged = true;
        for (int i = 0; i < pruneCount; i++) {
            historicalRecords.remove(0);
        }
    }

    /**
     * Marks the records changed so that a later getInstance may schedule a read. Always returns
     * true.
     */
    static boolean access$2900(ActivityHistoryModel model) {
        model.mHistoricalRecordsChanged = true;
        return true;
    }

    /**
     * Returns the number of activities in the current model.
     *
     * @return Activity count.
     */
    public final int getActivityCount() {
        synchronized (mInstanceLock) {
            return mActivities.size();
        }
    }

    /**
     * Returns the index of the activity in the data model.
     *
     * @param activity to lookup.
     * @return The index for found, -1 if none.
     */
    public final int getActivityIndex(ResolveInfo activity) {
        int count = mActivities.size();
        for (int i = 0; i < count; i++) {
            WeightedResolveInfo wrapper = (WeightedResolveInfo) mActivities.get(i);
            // Matched by identity: only the same ResolveInfo object held by this model is found.
            if (wrapper.resolveInfo == activity) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the activity at the given <code>index</code>.
     *
     * @param index The index.
     * @return The {@link ResolveInfo} at the index.
     */
    public final ResolveInfo getActivity(int index) {
        synchronized (mInstanceLock) {
            // An index outside the list throws IndexOutOfBoundsException.
            return ((WeightedResolveInfo) mActivities.get(index)).resolveInfo;
        }
    }

    /**
     * Replaces the intent, re-queries the package manager and re-sorts the activities.
     */
    public final void setIntent(Intent intent) {
        synchronized (mInstanceLock) {
            // The same Intent object is a no-op. An equal but distinct Intent triggers a new
            // query.
            if (mIntent == intent) {
                return;
            }
            mIntent = intent;
            // Cleared first, so a null intent leaves the model empty.
            mActivities.clear();
            if (mIntent != null) {
                List<ResolveInfo> resolveInfos =
                        mContext.getPackageManager().queryIntentActivities(mIntent, 0);
                for (ResolveInfo resolveInfo : resolveInfos) {
                    mActivities.add(new WeightedResolveInfo(this, resolveInfo));
                }
                sortActivities();
            } else {
                // With no intent there is nothing to sort, so observers are told about the emptied
                // list directly.
                notifyChanged();
            }
        }
    }

    /**
     * The listener is consulted only by chooseActivity.
     */
    public final void setOnChooseActivityListener(ActiveCheck listener) {
        mListener = listener;
    }

    /**
     * Chooses an activity to handle the current {@link Intent}. This will result
     * in adding a historical record for that action and construct intent with
     * its component name set.
     *
     * @param index The index of the activity to choose.
     * @return An {@link Intent} to launch the activity or null if the listener
     *         prevented the launch.
     */
    public final Intent chooseActivity(int index) {
        WeightedResolveInfo chosenActivity = (WeightedResolveInfo) mActivities.get(index);
        ComponentName chosenComponent = new ComponentName(
                chosenActivity.resolveInfo.activityInfo.packageName,
                chosenActivity.resolveInfo.activityInfo.name);

        // A copy of mIntent with an explicit component, so the launch targets exactly the chosen
        // activity.
        Intent choiceIntent = new Intent(mIntent);
        choiceIntent.setComponent(chosenComponent);

        if (mListener != null) {
            new Intent(choiceIntent);
            // The listener may prevent the launch.
            if (mListener.isActive()) {
                return null;
            }
        }

        // Each choice is recorded with weight 1.0 at the current time.
        ActivityWeight historicalRecord =
                new ActivityWeight(chosenComponent, System.currentTimeMillis(), 1.0F);

        addHistoricalRecord(historicalRecord);

        return choiceIntent;
    }


    /**
     * Returns the default activity for the data model.
     *
     * @return The default activity, <code>null</code> not activities in the model.
     */
    public final ResolveInfo getDefaultActivity() {
        synchronized (mInstanceLock) {
            // The first activity in the current order is the default. An empty model yields null.
            if (!mActivities.isEmpty()) {
                return ((WeightedResolveInfo) mActivities.get(0)).resolveInfo;
            }
        }
        return null;
    }

    /**
     * Sets the default activity. This forces the model to add a historical
     * record thus making the specified activity to become the default one.
     *
     * @param index The index of the default activity to set.
     */
    public final void setDefaultActivity(int index) {
        // Throws if the index is out of range or the model is empty.
        WeightedResolveInfo newDefaultActivity = (WeightedResolveInfo) mActivities.get(index);
        WeightedResolveInfo oldDefaultActivity = (WeightedResolveInfo) mActivities.get(0);
        float weight;
        if (oldDefaultActivity != null) {
            // Weigh the new default above the current one.
            weight = oldDefaultActivity.weight
                    - newDefaultActivity.weight
                    + 5.0F;
        } else {
            weight = 1.0F;
        }

        ComponentName defaultName = new ComponentName(
                newDefaultActivity.resolveInfo.activityInfo.packageName,
                newDefaultActivity.resolveInfo.activityInfo.name);
        ActivityWeight historicalRecord =
                new ActivityWeight(defaultName, System.currentTimeMillis(), weight);
        // Goes through addHistoricalRecord, so it also persists and re-sorts. Unlike
        // chooseActivity, the listener is not consulted.
        addHistoricalRecord(historicalRecord);
    }
}
