/*
 * Saves and loads game data through Play Games snapshots. onConnected obtains the SnapshotsClient
 * that every other call uses, and onDisconnected clears it. ShowSaveUI opens the picker;
 * onActivityResult then loads the chosen snapshot into native code, or names a new one and saves
 * nativeGetUserData() to it. Both paths share one progress dialog and open the snapshot from a
 * background task. They handle the opened result on a single-thread executor, where conflict
 * resolution blocks, and post toasts and dialogs through handle.
 */
package com.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class GoogleCloud  {
    private static final String TAG = "GoogleCloud";
    EngineActive context;
    /**
     * Used both to start the picker and to filter results in onActivityResult.
     */
    private static final int RC_SAVED_GAMES = 9009;
    /**
     * Passed to the picker as the largest number of snapshots it lists.
     */
    int MaxNumberOfSavedGamesToShow;
    private GamesSignInClient mGoogleSignInClient;
    private PlayersClient mPlayersClient = null;
    private SnapshotsClient mSnapshotsClient = null;

    /**
     * Bound to the thread that constructs this object, so construction must happen on a thread
     * with a Looper; ShowTips and ShowRestart post UI work here.
     */
    Handler handle = new Handler();
    /**
     * Opened snapshots are handled on this thread, not the main one, so that a conflict's
     * resolution can be waited for.
     */
    private static final Executor openListenerExecutor = Executors.newSingleThreadExecutor();
    /**
     * processSnapshotOpenResult increments its count before comparing. With 3, a chain of
     * conflicts issues three resolveConflict calls but awaits only the first two. A third conflict
     * in a row yields null.
     */
    private static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 3;

    /**
     * Shared by load and save: created on first use, then re-shown with a new title.
     */
    ProgressDialog mProgressDlg = null;
    /**
     * Read by the background tasks when they run, so it must be set before loadFromSnapshot or
     * saveSnapshot is called.
     */
    public String mCurSnapshotName = null;
    /**
     * Prefix of the saved description; saveSnapshot appends "_" and the current Date text.
     */
    public String strSaveName = "";

    public GoogleCloud(EngineActive cur,int showuinum) {
        context = cur;
        MaxNumberOfSavedGamesToShow = showuinum;
    }

    /**
     * mSnapshotsClient is null until onConnected; calling before then throws, and the catch below
     * only logs it.
     */
    public void ShowSaveUI() {
        try {
            String loadhint = "My Saves";
            mSnapshotsClient.getSelectSnapshotIntent(
                    loadhint, /*allow add*/true, /*allow delete*/true,
                    MaxNumberOfSavedGamesToShow
            ).addOnCompleteListener(new OnCompleteListener<Intent>() {
                @Override
                public void onComplete(Task<Intent> task) {
                    if (task.isSuccessful()) {
                        // The result reaches onActivityResult only if the host activity forwards
                        // it there.
                        context.startActivityForResult(task.getResult(), RC_SAVED_GAMES);
                    } else {
                        Log.e(TAG, task.getException().toString());
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode != RC_SAVED_GAMES) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (data != null)
        {
            if (data.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA))
            {
                Log.d(TAG, "Selected a save!");
                SnapshotMetadata snapshotMetadata = data.getParcelableExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA);
                // The load reopens the snapshot by this unique name rather than using the metadata
                // object itself.
                mCurSnapshotName = snapshotMetadata.getUniqueName();
                loadFromSnapshot(snapshotMetadata);
            }
            else if (data.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW))
            {
                //这里应该是保存
                Log.d(TAG, "Add a new save!");
                // A new save is named "snapshot_" plus the current millisecond clock value, so
                // names differ between saves made at different milliseconds.
                mCurSnapshotName = "snapshot_"+new Date().getTime();
                saveSnapshot();
            }
        }
    }

    /**
     * Provided by native code; its bytes are what saveSnapshot writes, and a zero-length array
     * counts as no data.
     */
    public native byte[] nativeGetUserData();

    private void loadFromSnapshot(final SnapshotMetadata snapshotMetadata)
    {
        // doInBackground only starts the open and returns 0 at once. The result is handled later
        // on openListenerExecutor, which is why onPostExecute is empty.
        final AsyncTaskExecutorService task = new AsyncTaskExecutorService<Void, Void, Integer>()
        {
            @Override
            protected Integer doInBackground(Void params)
            {
                Log.i(TAG, "Load snapshot: "+mCurSnapshotName);
                try {
                    // Passing true creates the snapshot if no snapshot has this name.
                    mSnapshotsClient.open(mCurSnapshotName, true).addOnCompleteListener(openListenerExecutor, new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                        @Override
                        public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
                        {
                            if (task.isSuccessful())
                            {
                                SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
                                // Returns null when conflicts stay unresolved; getSnapshotContents
                                // then throws, and the catch reports "0" to native code.
                                Snapshot snapshot = processSnapshotOpenResult(result, 0);
                                try {
                                    byte[] mSaveGameData = snapshot.getSnapshotContents().readFully();
                                    // The length is read before the null test, so a null array
                                    // also ends in the catch.
                                    Log.i(TAG, "loadFromSnapshot mSaveGameData length:" + mSaveGameData.length);
                                    if (mSaveGameData != null && mSaveGameData.length > 0) {
                                        Log.i(TAG, "CallJni OnReloadUseData");
                                        // "1" with data asks native code to reload; every failure
                                        // path instead passes "0" and null.
                                        context.CallJni("OnReloadUseData", "1", mSaveGameData);
                                        Log.i(TAG, "CallJni OnReloadUseData 2");
                                        ShowTips("Success to load save game data.");
                                        // A successful load always ends with the restart dialog,
                                        // which terminates the process.
                                        ShowRestart();
                                        Log.i(TAG, "CallJni OnReloadUseData 3");
                                    }else{
                                        ShowTips("Failed to load game.");
                                        context.CallJni("OnReloadUseData","0",null);
                                    }
                                }catch(Exception e){
                                    Log.e(TAG,"Error while reading Snapshot.", e);
                                    context.CallJni("OnReloadUseData","0",null);
                                }
                            } else {
                                Log.e(TAG, "Error while loading: " + task.getException().toString());
                                context.CallJni("OnReloadUseData","0",null);
                            }
                            // Reached on every outcome once the open completes, so the dialog is
                            // always dismissed then.
                            if(mProgressDlg!=null)
                                mProgressDlg.dismiss();
                        }
                    });
                }
                catch (Exception e){
                    Log.e(TAG, e.toString());
                }
                return 0;
            }

            @Override
            protected void onPostExecute (Integer stateId){
            }

            @Override
            protected void onCancelled (){
                // Only dismisses the dialog; the open already started is not stopped here.
                if(mProgressDlg!=null)
                mProgressDlg.dismiss();
            }
        };

        // The cancel listener is attached once and holds the task of the call that first created
        // the dialog. Later loads and saves reuse the dialog and only change its title.
        if(mProgressDlg==null)
            mProgressDlg = ProgressDialog.show(context,"Loading...","Please wait...",true,true,new DialogInterface.OnCancelListener(){
                public void onCancel(DialogInterface dialog){
                    task.cancel();
                }
            });
        else{
            mProgressDlg.setTitle("Loading...");
            mProgressDlg.show();
        }

        task.execute();
    }

    void saveSnapshot() {
        final AsyncTaskExecutorService task = new AsyncTaskExecutorService<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void params) {
                try {
                    Log.i(TAG, "Save snapshot: "+mCurSnapshotName);
                    // Creates the snapshot when the name came from the picker's new-save path.
                    mSnapshotsClient.open(mCurSnapshotName, true)
                            .addOnCompleteListener(openListenerExecutor, new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                        @Override
                        public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                            if (!task.isSuccessful()) {
                                Log.w(TAG, "Could not open Snapshot for update.");
                                if(mProgressDlg!=null)
                                        mProgressDlg.dismiss();
                                return;
                            }

                            // Data was successfully opened or created.
                            SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();

                            // A null result here makes the write below throw, which is reported as
                            // a read failure.
                            Snapshot snapshot = processSnapshotOpenResult(result, 0);

                            try {
                                byte[] mSaveGameData =  nativeGetUserData();
                                // Native code signals no data with an empty array; nothing is
                                // written or committed then.
                                if (mSaveGameData.length == 0) {
                                    Log.i(TAG, "Failed, Game data is null.");
                                    ShowTips("Failed, Game data is null.");
                                }
                                else{
                                    Log.e(TAG, "saveSnapshot mSaveGameData length:"+mSaveGameData.length);
                                    Date d = new Date();
                                    // With strSaveName "hero", the description is "hero_" followed
                                    // by Date.toString() text.
                                    String des = strSaveName+"_"+d.toString();
                                    Log.e(TAG, "saveSnapshot des:"+des);
                                    snapshot.getSnapshotContents().writeBytes(mSaveGameData);
                                    Log.i(TAG, "writeSnapshot data len:"+mSaveGameData.length);




                                    // Create the change operation
                                    SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                                            .setDescription(des)
                                            .build();



                                    // Commit the operation
                                    Log.i(TAG, "begain to commitAndClose");
                                    // Nothing is stored until this commit; its listener has no
                                    // executor, so it runs on the main thread after this callback
                                    // returns.
                                    final Task<SnapshotMetadata> commit = mSnapshotsClient.commitAndClose(snapshot, metadataChange);
                                    commit.addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
                                        @Override
                                        public void onComplete(Task<SnapshotMetadata> task)
                                        {
                                            if ( !commit.isSuccessful()){
                                                Log.e(TAG, "Failed to commit Snapshot.");
                                                ShowTips("Failed to save game.");
                                            }else {
                                                Log.i(TAG, "Success to commit Snapshot.");
                                                ShowTips("Success to save game.");
                                            }
                                        }
                                    });
                                }
                            }catch(Exception ex){
                                Log.e(TAG, "Read use data file failed!");
                                ShowTips("Read use data file failed!");
                            }
                            // Dismissed once the commit is requested, before its result and toast
                            // arrive.
                            if(mProgressDlg!=null)
                                   mProgressDlg.dismiss();
                        }
                    });


                    return true;
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    return false;
                }
            }

            @Override
            protected void onPostExecute (Boolean success){
            }

            @Override
            protected void onCancelled() {
                if(mProgressDlg!=null)
                    mProgressDlg.dismiss();
            }
        };

        if(mProgressDlg==null)
        mProgressDlg = ProgressDialog.show(context,"Uploading...","Please wait...",true,true,new DialogInterface.OnCancelListener(){
            public void onCancel(DialogInterface dialog){
                task.cancel();
            }
        });
        else{
            mProgressDlg.setTitle("Uploading...");
            mProgressDlg.show();
        }
        task.execute();
    }

    /**
     * Keeps whichever side of a conflict was modified later and feeds the resolved result back in.
     * It blocks on Tasks.await, which throws on the main thread; this is why the open callbacks
     * run on openListenerExecutor.
     */
    private Snapshot processSnapshotOpenResult(SnapshotsClient.DataOrConflict<Snapshot> result, int retryCount) {
        Snapshot mResolvedSnapshot = null;
        retryCount++;

        if(!result.isConflict()) {
            // There was no conflict, so return the result of the source.
            mResolvedSnapshot = result.getData();
        } else {
            // There was a conflict.  Try resolving it.
            Snapshot snapshot = result.getConflict().getConflictingSnapshot();
            Snapshot conflictSnapshot = result.getConflict().getSnapshot();

            // Resolve between conflicts by selecting the newest of the conflicting snapshots.
            Snapshot resolvedSnapshot = snapshot;

            // With timestamps 100 and 200, the snapshot from getSnapshot wins; on equal timestamps
            // the conflicting snapshot is kept.
            if (snapshot.getMetadata().getLastModifiedTimestamp() <
                    conflictSnapshot.getMetadata().getLastModifiedTimestamp()) {
                resolvedSnapshot = conflictSnapshot;
            }

            Task<SnapshotsClient.DataOrConflict<Snapshot>> resolveTask = mSnapshotsClient.resolveConflict(
                    result.getConflict().getConflictId(), resolvedSnapshot);
            if (retryCount < MAX_SNAPSHOT_RESOLVE_RETRIES) {
                // Recursively attempt again, once the resolution has come back
                try {
                    // If the await fails, the error is logged and null is returned.
                    mResolvedSnapshot = processSnapshotOpenResult(Tasks.await(resolveTask), retryCount);
                } catch (Exception e) {
                    Log.e(TAG, "Could not resolve snapshot conflicts", e);
                }
            } else {
                // Failed, log error and show Toast to the user
                Log.e(TAG, "Could not resolve snapshot conflicts");
                ShowTips("Could not resolve snapshot conflicts");
            }
        }

        return mResolvedSnapshot;
    }

    private void ShowTips(final String tip)
    {
            // Posting lets the executor and background tasks show toasts; the toast always appears
            // on handle's thread.
            handle.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (context != null)
                    {
                        Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Log.e(TAG, "where is mActivity????");
                    }
                }
            });
    }

    /**
     * Asks the user to restart after a reload; the dialog cannot be dismissed except through its
     * button.
     */
    private void ShowRestart() {

        final  Activity a = context;
        handle.post(new Runnable()
        {
            @Override
            public void run()
            {
                Locale locale = Locale.getDefault();
                String language = locale.getLanguage();
                // Only the language code is checked, so every "zh" locale gets the Chinese text.
                boolean isZH = language.equals("zh");
                AlertDialog.Builder builder = new AlertDialog.Builder(a).setTitle(isZH ? "提示" : "Tips").setMessage(isZH ? "数据载入成功, 请手动重启游戏!" : "Data has reloaded, please restart this app!").setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                        // Finishing the activity alone would keep the process alive;
                        // System.exit(0) ends it, so the next start reloads from the new data.
                        a.finish();
                        System.exit(0);
                    }
                });
                builder.create().show();
            }
        });
    }

    public void onConnected(PlayersClient playerClient) {
        Log.d(TAG, "onConnected(): connected to Google APIs");
        if (mSnapshotsClient != playerClient) {
            mPlayersClient = playerClient;
            // Stored players client; the snapshots client itself is fetched from the context.
            onAccountChanged(playerClient);
        }
    }

    private void onAccountChanged(PlayersClient playerClient) {
        // The argument is unused; the client always comes from the context.
        mSnapshotsClient =
                PlayGames.getSnapshotsClient(context);
    }

    /**
     * Called when we are disconnected from the Google Play services.
     */
    public void onDisconnected() {
        // Until onConnected runs again, ShowSaveUI and the open tasks throw on this null; their
        // catches only log it.
        mSnapshotsClient = null;
    }
}
