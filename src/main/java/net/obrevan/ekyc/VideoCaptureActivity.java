/*
 * Records a ten-second video of the user reading a server-supplied text aloud, plays it back, then
 * uploads it. A tap on the record control fetches a random text, shows it, runs a short countdown
 * and starts a CameraRecorder that draws into a GLSurfaceView inside the wrap_view frame and
 * writes vid.mp4 in the cache directory. stop() tears down the recorder and preview and, one
 * second later, plays the file with an OK button shown. okey() Base64-encodes that file into a
 * JSON body and posts it with the token and the text. The dialog, the static ActivityIsActive flag
 * and the two CountDownTimer fields are shared by these callbacks and the lifecycle methods.
 */
package net.obrevan.ekyc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.daasuu.camerarecorder.CameraRecorder;
import com.daasuu.camerarecorder.CameraRecorderBuilder;
import com.daasuu.camerarecorder.LensFacing;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import net.obrevan.ekyc.ResponseUtils.ResultClass;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoCaptureActivity extends AppCompatActivity {

    private static final int CAPTURE_MEDIA = 368;
    private final static int UPDATE_TIMER_COUNTER = 1;
    private ArrayList<String> listText;
    TextView counterShow;
    TextView forSay;
    ImageView recording;
    TextView timer;
    VideoView videoView;
    CameraRecorder cameraRecorder;
    GLSurfaceView sampleGLView;
    ImageView captureControl;
    ImageView oval;
    FrameLayout frameLayout;
    MediaController mediaController;
    Button okeyButton;
    ProgressDialog dialog;
    SharedPreferences share;
    CountDownTimer counter, recordingTimer;
    /**
     * Text shown to the user and sent as randomText by okey(); if the server list gives no first
     * entry it keeps its earlier value.
     */
    String textForSay = "...";
    boolean okeyToSend = false;
    /**
     * Static, so shared by every instance of this activity; set in onStart, cleared in onStop, and
     * checked before recording starts or the stop dialog is shown.
     */
    static boolean ActivityIsActive;

    private final int RecordVideoRequestCode = 123;
    /**
     * Kept as the library's int value; startCamera and changecamera map it back to the enum,
     * treating any value other than BACK's as FRONT.
     */
    int lensFacing = LensFacing.FRONT.getFacing();

    /**
     * Only the microphone is requested here; the answer comes back to onRequestPermissionsResult
     * under RecordVideoRequestCode.
     */
    private void checkPermission() {
        ActivityCompat.requestPermissions(VideoCaptureActivity.this,new String[]{Manifest.permission.RECORD_AUDIO}, RecordVideoRequestCode);
    }

    @Override
    public void attachBaseContext(Context base) {
            // Wraps the base context in the saved language before the activity is built, so
            // resources load in that locale.
            super.attachBaseContext(App.updateLocale(base, App.getSavedLanguage(base)));
    }

    /**
     * Stops any running take first, then hands the session token to App.setAbortToken.
     */
    public void cancel(View v){
        stop();
        App.setAbortToken(EKYC_Application.tokenValue,this);
    }

    @SuppressLint("CheckResult")
    public void cap(View v){
        // The tapped view's tag is the toggle: "start" begins a new take and any other tag stops
        // the running one; refreshUi puts captureControl's tag back to "start".
        if(v.getTag().equals("start")){
            refreshUi();

            // stop() leaves the recorder null, so a fresh one is built here unless onResume
            // already made one.
            if(cameraRecorder==null)
                startCamera();

            captureControl.setVisibility(View.INVISIBLE);
            // The OK button stays hidden until stop() plays the new file back.
            okeyButton.setVisibility(View.GONE);
            v.setTag("stop");

            MyUtils.parseJwt(EKYC_Application.tokenValue);

            // Exceptions thrown while queuing are swallowed; network and parse errors are reported
            // inside the callback instead.
            try {
                getTextAndStartCapturing(EKYC_Application.bearerToken);
            }
            catch (Exception ee){

            }
        }
        else{
            stop();
        }
    }

    private void getTextAndStartCapturing(String bearerToken) {

        App.TokenBase api= App.getRetrofitInstance().create(App.TokenBase.class);
        // The id parameter is the current time in milliseconds, so every request URL differs.
        Call call = api.getText(EKYC_Application.serverAddress+"/api/media/GetRandomText?type=1&count=1&id="+new Date().getTime(),bearerToken);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try{
                    // On a non-success response body() is null. The exception falls to the outer
                    // catch, so the countdown never starts and the record button comes back.
                    String responseBody=response.body().string();

                    ResultClass rc = new Gson().fromJson(responseBody, ResultClass.class);
                    // The result is cast to a list of strings and only its first entry is used.
                    listText= (ArrayList<String>) rc.getResult();
                    counterShow.setText("");
                    recording.setVisibility(View.VISIBLE);
                    // An empty or null list throws here; the text keeps its earlier value and the
                    // countdown still runs.
                    try{
                        textForSay = listText.get(0).toString();
                        forSay.setText(textForSay);

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    counterShow.setVisibility(View.VISIBLE);
                    // showThis post-decrements, so successive ticks show " 3 ", " 2 ", and a fixed
                    // label replaces " 1 " or " 0 "; ticks every 990 ms over 3000 ms give about
                    // three of them.
                    counter = new CountDownTimer(3000,990){
                        int showThis = 3;
                        @Override
                        public void onTick(long millisUntilFinished) {
                            String val = " "+showThis--+" ";
                            counterShow.setText(val);
                            if (val.equals(" 1 ") || val.equals(" 0 ")){
                                counterShow.setText(" "+"شروع"+" ");
                            }
                        }

                        @Override
                        public void onFinish() {
                            counterShow.setVisibility(View.INVISIBLE);
                            captureControl.setImageResource(R.drawable.stop);
                            captureControl.setVisibility(View.VISIBLE);
                            startCapturing();
                        }
                    };
                    counter.start();

                } catch (Exception e) {
                    e.printStackTrace();
                    refreshUi();
                    captureControl.setVisibility(View.VISIBLE);
                    App.showToast(R.string.error_in_recive_data, VideoCaptureActivity.this,false);
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Restores the ready-to-record screen so the user can retry.
                refreshUi();
                captureControl.setVisibility(View.VISIBLE);
                App.showToast(R.string.networkError, VideoCaptureActivity.this,false);
            }
        });
    }

    public void changecamera(View view){
        ((FrameLayout) findViewById(R.id.wrap_view)).removeView(sampleGLView);
        sampleGLView = null;
        // Flips between the two lenses: BACK becomes FRONT and anything else becomes BACK.
        LensFacing choice = (lensFacing == LensFacing.BACK.getFacing()) ? LensFacing.FRONT : LensFacing.BACK;
        lensFacing = choice.getFacing();
        sampleGLView = new GLSurfaceView(getApplicationContext());
        frameLayout.addView(sampleGLView);

        // The old recorder holds the camera, so it is released before the new one is built on the
        // new surface.
        if (cameraRecorder != null)
            cameraRecorder.release();
        cameraRecorder = new CameraRecorderBuilder(VideoCaptureActivity.this, sampleGLView)
                .lensFacing(lensFacing==LensFacing.BACK.getFacing()?LensFacing.BACK:LensFacing.FRONT)
                .cameraSize(600,800)
                .recordNoFilter(true)
                .videoSize(600,800)

                .build();

    }

    /**
     * Uploads the last recorded take; any earlier dialog is closed first so only one progress
     * dialog is on screen.
     */
    public void okey(View v){
        // if already showing dialog we will dismiss it first
        if(dialog!=null) {
            dialog.cancel();
            dialog.dismiss();
            dialog = null;
        }

        dialog=new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.pleaseWait));
        dialog.setCancelable(false);
        dialog.show();

        // Same cache path that startCapturing passes to the recorder.
        File file = new File(getCacheDir(), "vid.mp4");

        App.TokenBase api= App.getRetrofitInstance().create(App.TokenBase.class);

        JSONObject jsonObject=new JSONObject();
        // If reading the file or any put fails, the exception is swallowed and the body holds only
        // the fields added before the failure.
        try {
            jsonObject.put("tokenValue", EKYC_Application.tokenValue);
            jsonObject.put("randomText", textForSay);
            jsonObject.put("faceThreshold",-1);
            jsonObject.put("voiceThreshold",-1);
            // The whole file is read into memory and Base64-encoded without line breaks, so the
            // content string is about four thirds of the file size.
            JSONObject fileData=new JSONObject().put("name","FileData").put("fileName","ProbVideo.webm").put("content", Base64.encodeToString(MyUtils.fileToByteArray(file), Base64.NO_WRAP));
            jsonObject.put("fileData", fileData);
        }
        catch (Exception e){}

        RequestBody body = RequestBody.create(MediaType.parse("application/json"),jsonObject.toString());

        Call call = api.SendProbVideoByToken(EKYC_Application.serverAddress+"/api/Inquiry/SendProbVideoByToken","todobearerToken",body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try{
                    String responseBody=response.body().string();

                    ResultClass rc = new Gson().fromJson(responseBody, ResultClass.class);
                    // Response code 0 means accepted; on this path the progress dialog is left
                    // open and App.createResultAndsend takes over.
                    if(rc.getRespnseCode()==0){
                        try {

                            App.createResultAndsend(VideoCaptureActivity.this);

                        }
                        catch (Exception e){
                            if(dialog!=null && dialog.isShowing())
                                dialog.dismiss();
                            App.showToast(e.getMessage(), VideoCaptureActivity.this,false);
                        }

                    }
                    else{
                        // Any other code closes the dialog and shows the server's message.
                        if(dialog!=null && dialog.isShowing())
                            dialog.dismiss();
                        App.showToast(rc.getRespnseMessage(),VideoCaptureActivity.this,false);
                    }

                } catch (Exception e) {
                    // Reached on a null body, as from a non-success HTTP status, or on a body Gson
                    // cannot map to ResultClass.
                    e.printStackTrace();
                    if(dialog!=null && dialog.isShowing())
                        dialog.dismiss();
                    Log.e("ekyc","video" + "/okey/" + "call.toString = " + call.toString() + "\n\n"
                            + "Throwable = " + e.getMessage() + "\n\n"
                            + "Throwable.getStackTrace = " + e.getStackTrace().toString() + "\n\n"
                            + "Throwable.getLocalizedMessage = " + e.getLocalizedMessage() + "\n\n");
                    App.showToast(R.string.error_in_recive_data, VideoCaptureActivity.this,false);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {

                // Transport failures close the dialog and are reported as an invalid video.
                if(dialog!=null && dialog.isShowing())
                    dialog.dismiss();
                Log.e("ekyc","video" + "/okey/" + "/call.toString = " + call.toString() + "\n\n"
                        + "Throwable = " + t.getMessage() + "\n\n"
                        + "Throwable.getStackTrace = " + t.getStackTrace().toString() + "\n\n"
                        + "Throwable.getLocalizedMessage = " + t.getLocalizedMessage() + "\n\n");
                App.showToast(R.string.videoIsNotValid,VideoCaptureActivity.this,false);
            }
        });
    }

    @SuppressLint("CheckResult")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Full screen with the action bar hidden so the preview fills the display.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null)
            actionBar.hide();

        setContentView(R.layout.activity_video_capture);

        // before recording, check for the microphone permission
        int rest = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        if (rest != PackageManager.PERMISSION_GRANTED)
            checkPermission();

        // Created before the views are bound so stop() and okey() always find a dialog to close or
        // replace.
        dialog = new ProgressDialog(this);
        counterShow = findViewById(R.id.counter);
        recording = findViewById(R.id.recording);
        forSay = findViewById(R.id.forSay);
        timer = findViewById(R.id.timer);
        captureControl = findViewById(R.id.captureControl);
        oval = findViewById(R.id.oval);
        okeyButton = findViewById(R.id.okey);
        frameLayout = findViewById(R.id.wrap_view);
        videoView = findViewById(R.id.video_view);
        share=getSharedPreferences("shared", MODE_PRIVATE);
        mediaController = new MediaController(this);
        // refreshUi needs the views bound above; startCamera then builds the first preview and
        // recorder.
        refreshUi();
        startCamera();
    }

    /**
     * Puts the screen back to ready-to-record: empty countdown, placeholder text, zeroed timer,
     * record image with tag "start", preview frame shown and playback hidden. It does not touch
     * the recorder.
     */
    private void refreshUi() {
        counterShow.setText("");
        recording.setVisibility(View.INVISIBLE);
        forSay.setText("...");
        timer.setText("00:00/00:10");
        captureControl.setImageResource(R.drawable.record);
        captureControl.setTag("start");
        frameLayout.setVisibility(View.VISIBLE);
        oval.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {

        super.onPause();
        // Leaving the screen ends any take and releases the camera through stop().
        stop();	//stop recording video
    }

    @Override
    public void onRequestPermissionsResult ( int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode ==RecordVideoRequestCode) {
            // The request repeats as long as the first result is a denial the user may still be
            // asked about. An empty result, as from a dismissed request, ends the loop.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                checkPermission();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the recorder that onPause released; after onCreate this also replaces the
        // recorder built there.
        startCamera();
        refreshUi();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Lets startCapturing and stop() know the activity is on screen.
        ActivityIsActive=true;
    }

    @Override
    public void onStop() {
        // Cleared first so no later callback starts recording or shows a dialog.
        ActivityIsActive=false;
        // Both timers are cancelled so neither the countdown nor the playback delay fires after
        // the activity stops.
        if(recordingTimer!=null)
            recordingTimer.cancel();

        if(counter!=null)
            counter.cancel();

        // The dialog is dropped here; stop() or okey() create a new one when needed.
        if(dialog!=null) {
            dialog.cancel();
            dialog.dismiss();
            dialog = null;
        }

        super.onStop();

    }

    /**
     * Always replaces the preview: removeAllViews clears the frame, including any earlier
     * GLSurfaceView, before the new surface goes in and a new recorder is built on it.
     */
    public void startCamera() {

        frameLayout.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        oval.setVisibility(View.VISIBLE);
        sampleGLView = new GLSurfaceView(getApplicationContext());
        frameLayout.removeAllViews();
        ((FrameLayout) findViewById(R.id.wrap_view)).addView(sampleGLView);

        // With no recorder yet, release() throws and the exception is swallowed, so this also
        // covers the first call.
        try {
            cameraRecorder.release();
            cameraRecorder=null;
        } catch (Exception e) {
        }

        cameraRecorder = new CameraRecorderBuilder(VideoCaptureActivity.this, sampleGLView)
                .lensFacing(lensFacing == LensFacing.BACK.getFacing() ? LensFacing.BACK : LensFacing.FRONT)
                .cameraSize(600,800)
                .recordNoFilter(true)
                .videoSize(600,800)

                .build();
    }

    /**
     * Starts the recording once the countdown ends, writing to the same cache path each take, with
     * a ten-second limit.
     */
    public void startCapturing(){

        // only record while the activity is active
        if (!ActivityIsActive)
            return;

        // Rebuilds the recorder if stop() released it during the countdown.
        if(cameraRecorder==null)
            startCamera();

        // start timer and recording.
        cameraRecorder.start(getCacheDir()+"/vid.mp4");

        // Drops any timer left from an earlier take; with none, cancel() throws and is ignored.
        try {
            recordingTimer.cancel();
            recordingTimer=null;
        } catch (Exception e) {

        }

        // Each tick shows elapsed whole seconds: 7400 ms left gives 10 - 7 = 3, displayed as
        // "00:3/00:10" without zero padding.
        recordingTimer = new CountDownTimer(10000, 1000) {
            public void onTick(long millisUntilFinished) {
                timer.setText("00:"+(10-millisUntilFinished/1000)+"/00:10");
            }
            // At ten seconds the take ends as if the user had tapped stop.
            public void onFinish() {
                try {
                    refreshUi();
                    stop();
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * Ends a take: shows a blocking dialog, stops and releases the recorder, removes the preview,
     * then after a one-second delay plays vid.mp4 back with the OK button. It runs from the stop
     * tap, the timer, onPause and cancel().
     */
    public void stop(){

        try {
            refreshUi();
            // A new dialog replaces the field on every call, once the earlier one is closed. It is
            // shown only while the activity is active.
            if(dialog!=null && dialog.isShowing())
                dialog.dismiss();
            dialog=new ProgressDialog(this);
            dialog.setMessage(getResources().getString(R.string.pleaseWait));
            dialog.setCancelable(false);
            if(ActivityIsActive)
                dialog.show();

            // If the recorder is already null, as after an earlier stop(), this throws. The outer
            // catch then closes the dialog and skips every later step, including playback.
            cameraRecorder.stop();
            cameraRecorder.release();
            cameraRecorder=null;

            ((FrameLayout) findViewById(R.id.wrap_view)).removeView(sampleGLView);
            // Both the surface and the frame holding it are removed so the playback view can take
            // their place.
            sampleGLView=null;
            oval.setVisibility(View.GONE);
            frameLayout.setVisibility(View.GONE);
            // Stops the elapsed-time display when the take ends early.
            if(recordingTimer!=null)
                recordingTimer.cancel();

            // Serves only as a one-second delay before playback; it reuses the counter field, so
            // onStop's cancel also drops it.
            counter = new CountDownTimer(1000, 1000) {
                public void onTick(long millisUntilFinished) {
                }
                public void onFinish() {
                    try {
                        // The view is looked up again and brought to the front so it sits over the
                        // hidden preview frame.
                        videoView = findViewById(R.id.video_view);
                        videoView.setVisibility(View.VISIBLE);
                        mediaController.setAnchorView(videoView);
                        videoView.setVideoPath(getCacheDir()+"/vid.mp4");
                        videoView.setMediaController(mediaController);
                        videoView.bringToFront();
                        videoView.start();
                        okeyToSend=true;
                        // The take can now be sent with okey(), and the control shows the record
                        // image for a new take.
                        okeyButton.setVisibility(View.VISIBLE);
                        captureControl.setImageResource(R.drawable.record);
                        if(dialog!=null && dialog.isShowing())
                            dialog.dismiss();

                    } catch (Exception e) {
                        // A playback failure still closes the dialog so the screen is not left
                        // blocked.
                        Log.e("videoPlayer", e.getMessage());
                        if(dialog!=null && dialog.isShowing())
                            dialog.dismiss();
                    }
                }
            }.start();

        } catch (Exception e) {
            // Any failure in teardown closes the dialog so the user is not left behind it.
            if(dialog!=null && dialog.isShowing())
                dialog.dismiss();
        }

    }

}
