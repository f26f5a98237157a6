/*
 * Bridges a Unity game to Play Games services video capture through static methods and one shared
 * GoogleApiClient. The first Init call stores Unity's activity and launches this activity, whose
 * onCreate builds the client against Unity's activity, starts connecting and finishes at once.
 * Connection events then arrive at that instance's callbacks, which pass them on to the
 * ConnectedStatusCallback from the latest Init. The capture and profile helpers read mClient and
 * mUnityActivity, so Init must have run before any of them is called.
 */
package com.example.john.videocapture;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.video.VideoCapabilities;
import com.google.android.gms.games.video.Videos;

import java.util.List;

/**
 * Implements the client's connection listeners itself, so the instance that onCreate registers
 * keeps receiving client events after it has finished.
 */
public class MainActivity extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{

    /**
     * Passed to PendingIntent.send for a sign-in resolution, and matched in onActivityResult to
     * trigger retryConnecting.
     */
    protected static final int REQUEST_CODE_RESOLUTION = 1;
    /**
     * Request code for the capture overlay that startCapture opens; onActivityResult matches it to
     * read the returned video Uri.
     */
    protected static final int REQUEST_VIDEO_RESOLUTION = 2;
    /**
     * Set while a resolution is in flight so that a second resolvable failure doesn't start
     * another one; it survives recreation through KEY_IN_RESOLUTION.
     */
    private boolean mIsInResolution;
    private static final String KEY_IN_RESOLUTION = "is_in_resolution";
    /**
     * Static so that Unity's static calls can reach the client built in onCreate; it stays null
     * until that onCreate runs.
     */
    public static GoogleApiClient mClient;
    /**
     * Unity's activity, set once by the first Init; it serves both as the first-call marker and as
     * the context for the client, its popups and every started intent.
     */
    public static Activity mUnityActivity;
    /**
     * Replaced on every Init, so connection events go to whichever callback Unity passed last.
     */
    public static ConnectedStatusCallback mStatusCallback;

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i("VideoExample", "GoogleApiClient connection failed: " + result.getErrorCode());
        if(!result.hasResolution())
        {
            Log.i("VideoExample", "doesnt have  resolution...");
            mStatusCallback.onConnectionFailed(Integer.toString(result.getErrorCode()));
            return;
        }
        if(mIsInResolution)
        {
            Log.i("VideoExample", "already resolutioning problem");
            return;
        }
        // Set before sending, so a failure reported while the send is running already sees the
        // flag.
        mIsInResolution = true;
        try
        {
            Log.i("VideoExample", "try resolution ");
            PendingIntent pI = result.getResolution();
            // The resolution is sent as a PendingIntent and not through startResolutionForResult,
            // because this activity has already finished. A resultCode of 0 means the send went
            // through; the user signs in there, and Unity's next Init connects again.
            pI.send(REQUEST_CODE_RESOLUTION, new PendingIntent.OnFinished() {
                @Override
                public void onSendFinished(PendingIntent pendingIntent, Intent intent, int resultCode, String resultData, Bundle resultExtras) {
                    Log.i("VideoExample", "on send finished result copde "+resultCode+"rsult data"+resultData);
                    if(resultCode == 0)
                    {
                        Log.i("VideoExample", "on send finished result copde == 0");
                        // This runs after the resolution intent is sent, not after the user
                        // completes it, so it only lets the next failure start a new resolution.
                        mIsInResolution = false;
                    }
                    else
                    {
                        Log.i("VideoExample", "on send finished result copde != 0");
                    }
                }
            },null);
        }
        catch(Exception e)
        {
            // If send throws, for example because the PendingIntent was cancelled, Unity gets the
            // same error code as for an unresolvable failure.
            Log.e("VideoExample","Exception while starting resolution activity",e);
            mStatusCallback.onConnectionFailed(Integer.toString(result.getErrorCode()));
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Passes the suspension cause code through to Unity unchanged.
        Log.i("VideoExample", "onConnectionSuspended" + i);
        mStatusCallback.onConnectionSuspended(i);
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.i("VideoExample", "onConnected");
        // Only signals success; after this Unity can call the static capture methods against
        // mClient.
        mStatusCallback.onConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mUnityActivity must already be set, which Init ensures by assigning it before starting
        // this activity.
        Log.i("VideoExample", "onCreate start initialize mCLient");
        // The client uses Unity's activity as its context and Unity's decor view for Play Games
        // popups, so the popups appear over the game and not over this short-lived activity.
        mClient = new GoogleApiClient.Builder(mUnityActivity)
                    .addOnConnectionFailedListener(this)
                    .addConnectionCallbacks(this)
                    .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                    .setViewForPopups(mUnityActivity.getWindow().getDecorView())
                    .build();
        // Connecting starts before finish(), so the connection callbacks arrive on this instance
        // after it has finished.
        mClient.connect();
        // Restores the pending-resolution flag after recreation; a fresh launch leaves it false.
        if (savedInstanceState != null)
        {
            mIsInResolution = savedInstanceState.getBoolean(KEY_IN_RESOLUTION, false);
        }
        Log.i("VideoExample", "onCreate end IsInResolution "+mIsInResolution );
        Log.i("VideoExample", "onCreate end");
        // The activity exists only to build the client, so finishing here returns the user
        // straight to Unity.
        finish();
    }

    @Override
    protected void onStart()
    {
        Log.i("VideoExample", "onStart");
        super.onStart();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        Log.i("VideoExample", "onRestart");
    }

    @Override
    protected void onResume()
    {
        Log.i("VideoExample", "onResume");
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        Log.i("VideoExample", "onPause");
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        Log.i("VideoExample", "onStop");
        // An activity that finishes in onCreate goes from there straight to onDestroy, so this
        // disconnect does not follow the connect in onCreate.
        if(mClient != null){
            mClient.disconnect();
        }
        super.onStop();
    }

    @Override
    protected void  onDestroy()
    {
        Log.i("VideoExample", "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        Log.i("VideoExample", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // Saved so that a recreated instance keeps blocking duplicate resolutions.
        outState.putBoolean(KEY_IN_RESOLUTION, mIsInResolution);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.i("VideoExample", "onActivityResult"+resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Only the two request codes declared above are handled; any other request or result code
        // ends with just the log line.
        if(requestCode == REQUEST_VIDEO_RESOLUTION)
        {
            Log.i("VideoExample", "onActivityResult requestCode == REQUEST_VIDEO_RESOLUTION");
            switch (resultCode)
            {
                case RESULT_OK:
                    Log.i("VideoExample", "onActivityResult RESULT_OK");
                    // On RESULT_OK the returned intent carries the captured video's Uri; only its
                    // path is logged.
                    Uri video = data.getData();
                    String videoPath = video.getPath();
                    Log.i("VideoExample", "onActivityResult RESULT_OK path " + videoPath);
                    break;
                case RESULT_CANCELED:
                    Log.i("VideoExample", "onActivityResult RESULT_CANCELED");
                    break;
            }
        }
        else if(requestCode == REQUEST_CODE_RESOLUTION)
        {
            Log.i("VideoExample", "onActivityResult requestCode == REQUEST_CODE_RESOLUTION");
            switch (resultCode)
            {
                case RESULT_OK:
                    // A successful resolution clears the flag and reconnects; a cancelled one
                    // leaves the flag as it was.
                    retryConnecting();
                    break;
            }
        }
    }

    /**
     * Skips connect() while a connect is already under way, so a late result doesn't start a
     * second attempt.
     */
    private void retryConnecting()
    {
        Log.i("VideoExample", "retryConnecting");
        mIsInResolution = false;
        if(!mClient.isConnecting())
        {
            mClient.connect();
        }
    }

    //
    // UNITY METHODS
    //

    public static void Init(Activity activity, ConnectedStatusCallback acb)
    {
        Log.i("VideoExample", "Init start");
        // The callback is swapped in before any branch, so even on the first-call path it receives
        // the result of onCreate's connect.
        mStatusCallback = acb;
        // A null mUnityActivity marks the first call; later calls reuse the existing client and
        // start no new activity.
        if(mUnityActivity == null) //first function called/activity started
        {
            Log.i("VideoExample", "Initint activities and connectioncallback");
            mUnityActivity = activity;
            Intent myIntent = new Intent(activity, MainActivity.class);
            myIntent.setPackage("com.example.john.videocapture");
            activity.startActivity(myIntent);
        }
        else if(mClient != null)
        {
            // An already connected client is reported at once, because no new onConnected event
            // would follow; otherwise connect() runs and the result comes back through onConnected
            // or onConnectionFailed.
            if(mClient.isConnected())
            {
                mStatusCallback.onConnected();
            }
            else
            {
                mClient.connect();
            }
        }
        else
        {
            // Reached when an earlier Init ran but onCreate never built the client.
            Log.i("VideoExample", "Error checking for plugin google client connect status : Init");
            mStatusCallback.onConnectionFailed("custom logic error google client destroyed!");
        }
        Log.i("VideoExample", "Init end");
    }

    public static boolean isCaptureSupported()
    {
        // A synchronous check against mClient, unlike the two queries below, whose answers come
        // through callbacks.
        Log.i("VideoExample", "isCaptureSupported start");
        return Games.Videos.isCaptureSupported(mClient);
    }

    public static void isCaptureAvailable(final AvailabilityCallback acb)
    {
        Log.i("VideoExample", "isCaptureAvailable start");
        // 0 is the file capture mode
        PendingResult<Videos.CaptureAvailableResult> cr = Games.Videos.isCaptureAvailable(mClient, 0);
        cr.setResultCallback(new ResultCallback<Videos.CaptureAvailableResult>() {
            @Override
            public void onResult(@NonNull Videos.CaptureAvailableResult captureAvailableResult) {
                Log.i("VideoExample", "isCaptureAvailable setResultCallback start");
                acb.onAvailabilityChanged(captureAvailableResult.isAvailable());
            }
        });
    }

    public static void isAnyCaptureFileModeSupported(final AnyFileModeCaptureSupportedCallback callback)
    {
        // Fetches the device's capture capabilities asynchronously and reduces them to one boolean
        // for Unity.
        PendingResult<Videos.CaptureCapabilitiesResult> capabs = Games.Videos.getCaptureCapabilities(mClient);
        capabs.setResultCallback(new ResultCallback<Videos.CaptureCapabilitiesResult>() {
            @Override
            public void onResult(@NonNull Videos.CaptureCapabilitiesResult captureCapabilitiesResult) {
                VideoCapabilities caps = captureCapabilitiesResult.getCapabilities();
                Log.i("VideoExample", "startCapture capabilities result");
                Log.i("VideoExample", "CCisWriteStorageSupported " + caps.isWriteStorageSupported());
                Log.i("VideoExample", "supportsCaptureMode-CAPTURE_MODE_FILE " + caps.supportsCaptureMode(0));
                Log.i("VideoExample", "supportsQualityLevel SD" + caps.supportsQualityLevel(0));
                Log.i("VideoExample", "supportsQualityLevel HD" + caps.supportsQualityLevel(1));
                // True only when storage writing, capture mode 0 and quality level 0 or 1 are all
                // supported. For example, storage yes, mode 0 yes, level 0 no and level 1 yes
                // gives true; levels 0 and 1 both unsupported give false.
                if(  caps.isWriteStorageSupported()
                  && caps.supportsCaptureMode(0)
                  && (caps.supportsQualityLevel(0) || caps.supportsQualityLevel(1))
                ) {
                    callback.onResult(true);
                }
                else
                {
                    callback.onResult(false);
                }
            }
        });
    }

    public static void startCapture(final StateCallback cb)
    {
        // Passes overlay states 1 through 4 to cb unchanged; any other value is only logged.
        Videos.CaptureOverlayStateListener listener = new Videos.CaptureOverlayStateListener()
        {
            @Override
            public void onCaptureOverlayStateChanged(int i)
            {
                Log.i("VideoExample", "CaptureOverlayStateListener"+i);

                switch(i)
                {
                    case 1:
                        cb.onStateChanged(i);
                        break;
                    case 2:
                        cb.onStateChanged(i);
                        break;
                    case 3:
                        cb.onStateChanged(i);
                        break;
                    case 4:
                        cb.onStateChanged(i);
                        // For state 4 the listener also queries the current capture state, but it
                        // only logs the status code and message.
                        PendingResult<Videos.CaptureStateResult> stated = Games.Videos.getCaptureState(mClient);
                        stated.setResultCallback(new ResultCallback<Videos.CaptureStateResult>() {
                            @Override
                            public void onResult(@NonNull Videos.CaptureStateResult captureStateResult) {
                                Log.i("VideoExample"," captureStateResult.getStatus().getStatusCode() " + captureStateResult.getStatus().getStatusCode());
                                Log.i("VideoExample","captureStateResult.getStatus().getStatusMessage()"+captureStateResult.getStatus().getStatusMessage());
                            }
                        });
                        break;
                }
            }
        };

        Intent intent = Games.Videos.getCaptureOverlayIntent(mClient);
        // Single-top keeps a second overlay activity from stacking if one is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mUnityActivity.startActivityForResult(intent, REQUEST_VIDEO_RESOLUTION);
        // Removing the earlier listener first means repeated startCapture calls leave only the
        // newest listener registered.
        Games.Videos.unregisterCaptureOverlayStateChangedListener(mClient);
        Games.Videos.registerCaptureOverlayStateChangedListener(mClient,listener);
    }




    /**
     * True when at least one activity in the named package handles the profile URI;
     * MATCH_DEFAULT_ONLY counts only activities that accept the default category, which are the
     * ones startActivity would use.
     */
    public static boolean isInstagramAvailable(){
        Uri uri = Uri.parse("http://instagram.com/_u/xxx");
        Intent insta = new Intent(Intent.ACTION_VIEW, uri);
        insta.setPackage("com.instagram.android");

        List<ResolveInfo> list = mUnityActivity.getBaseContext().getPackageManager().queryIntentActivities(insta,
                PackageManager.MATCH_DEFAULT_ONLY);
        if(list.size() >0)
            return true;    // app is installed
        else
            return false;   // app is not installed
    }

    public static void openInstagram()
    {
        Uri uri = Uri.parse("http://instagram.com/_u/xxx");
        Intent insta = new Intent(Intent.ACTION_VIEW, uri);
        insta.setPackage("com.instagram.android");
        // The intent is pinned to that package, so startActivity throws ActivityNotFoundException
        // when it is absent; isInstagramAvailable checks the same intent.
        mUnityActivity.startActivity(insta);
    }

    public static void openInstagramView()
    {
        // No package is set, so any app that handles the web URL, such as a browser, can open it.
        mUnityActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/xxx")));
    }

    //
    // UNITY CALLBACK CLASSES
    //

    public interface ConnectedStatusCallback
    {
        void onConnected(); //call and then set the activities callbacks to a given class and pass it here
        void onConnectionSuspended(int b);
        /**
         * reason is either the decimal ConnectionResult error code or the fixed message that Init
         * sends when mClient is null.
         */
        void onConnectionFailed(String reason);
    }

    public interface AvailabilityCallback
    {
        /**
         * Receives the isAvailable flag from the result of isCaptureAvailable.
         */
        void onAvailabilityChanged(boolean available);
    }

    public interface AnyFileModeCaptureSupportedCallback
    {
        void onResult(boolean supported);
    }
    public interface StateCallback
    {
        /**
         * Receives the raw overlay state from the startCapture listener, always a value from 1 to
         * 4.
         */
        void onStateChanged(int state);
    }
}
