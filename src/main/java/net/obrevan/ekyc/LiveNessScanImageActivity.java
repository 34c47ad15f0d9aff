package net.obrevan.ekyc;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.daasuu.camerarecorder.CameraRecorder;
import com.daasuu.camerarecorder.CameraRecorderBuilder;
import com.daasuu.camerarecorder.LensFacing;

/**
 * Records a short muted clip from the chosen camera and returns one frame of it to the caller as
 * JPEG bytes under "SCAN_RESULT", with the caller's own extras copied back.
 */
public class LiveNessScanImageActivity extends AppCompatActivity {
    GLSurfaceView sampleGLView;
    FrameLayout frameLayout;

    ImageView changeCameraButton, captureControl, oval;
    CameraRecorder cameraRecorder;
    DbHelper dbHelper;

    VideoView videoView;
    Button okeyButton;
    private final int RecordVideoRequestCode = 123;

    Bitmap capturedImage;
    /**
     * This default is replaced in onCreate by the "lenz" extra, which itself defaults to the back
     * camera.
     */
    int lensFacing = LensFacing.BACK.getFacing();
    /**
     * Set by startCamera and cleared by stop, so startCapturing can tell whether the recorder has
     * to be built again.
     */
    private boolean camerastarted = false;


    TextView title;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context so that resources resolve in the saved app language.
        super.attachBaseContext(App.updateLocale(newBase, App.getSavedLanguage(newBase)));
    }

    public void cancel(View v) {
        stop();
        finish();
    }

    /**
     * The recorder is bound to its GL view, so switching lens replaces both rather than
     * reconfiguring the old recorder.
     */
    public void changecamera(View view) {
        FrameLayout wrap_view = findViewById(R.id.wrap_view);
        wrap_view.removeView(sampleGLView);
        sampleGLView = null;
        if (cameraRecorder != null)
            cameraRecorder.release();
        // Two-way toggle: back becomes front, and any other value becomes back.
        lensFacing = (lensFacing == LensFacing.BACK.getFacing()) ? LensFacing.FRONT.getFacing() : LensFacing.BACK.getFacing();
        sampleGLView = new GLSurfaceView(getApplicationContext());
        frameLayout.addView(sampleGLView);
        cameraRecorder = new CameraRecorderBuilder(this, sampleGLView)
                .lensFacing(lensFacing == LensFacing.BACK.getFacing() ? LensFacing.BACK : LensFacing.FRONT)
                .cameraSize(600, 800)
                .recordNoFilter(true)
                .mute(true)
                .videoSize(600, 800)
                .build();

    }

    /**
     * The view argument is unused; stop calls this with null once a frame has been extracted.
     */
    public void okey(View v)
    {

        Intent intent = new Intent();
        intent.putExtras(getIntent());
        intent.putExtra("SCAN_RESULT", MyUtils.bitmapToByte(capturedImage));
        dbHelper.saveImage(getIntent().getStringExtra("from"), intent.getByteArrayExtra("SCAN_RESULT"));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();

        setContentView(R.layout.activity_live_ness_scan_image);
        dbHelper = new DbHelper(this);
        lensFacing = getIntent().getIntExtra("lenz" ,LensFacing.BACK.getFacing() );

        // The clip is muted, so only the camera permission is asked for; the preview is still
        // started in onResume whatever the user answers.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            /* ask for permission */
            checkPermission();
        }
        captureControl = findViewById(R.id.captureControl);
        oval = findViewById(R.id.oval);
        //Get frame layout
        frameLayout = findViewById(R.id.wrap_view);

        okeyButton=findViewById(R.id.okey);

        videoView = findViewById(R.id.video_view);
        changeCameraButton=findViewById(R.id.changeCameraButton);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case RecordVideoRequestCode:
                // A denial asks again, unless the user chose not to be asked again; an empty result
                // array, as from an interrupted request, is left alone.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    checkPermission();
                }
                break;
        }
    }


    private void checkPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, RecordVideoRequestCode);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume builds a new GL view and recorder; startCamera releases the earlier ones.
        startCamera();
    }


    public void startCamera() {
        if (cameraRecorder != null)
            cameraRecorder.release();
        frameLayout.removeView(sampleGLView);
        //Create a new GLSurfaceView
        sampleGLView = new GLSurfaceView(getApplicationContext());

        frameLayout = findViewById(R.id.wrap_view);
        frameLayout.addView(sampleGLView);

        cameraRecorder = new CameraRecorderBuilder(this, sampleGLView)
                .lensFacing(lensFacing == LensFacing.BACK.getFacing() ? LensFacing.BACK : LensFacing.FRONT)
                .cameraSize(600,800)
                .recordNoFilter(true)
                .mute(true)
                .videoSize(600, 800)
                .build();
        camerastarted = true;

    }

    public void startCapturing(View view) {

        // Hiding the capture control keeps a second tap from starting another recording.
        view.setVisibility(View.GONE);
        if (!camerastarted)
            startCamera();
        // Always the same cache file, so each capture overwrites the last; stop reads back from
        // this exact path.
        cameraRecorder.start(getCacheDir() + "/vid.mp4");

        // The clip is about 800 ms long; recording ends when this timer finishes.
        new CountDownTimer(800, 800) {

            @Override
            public void onTick(long millisUntilFinished) { }

            @Override
            public void onFinish() {
                stop();
            }

        }.start();
    }



    /**
     * The recorder is stopped and released before its view is removed; the file is then polled
     * until a frame can be read.
     */
    public void stop() {
        try {
            cameraRecorder.stop();
            cameraRecorder.release();
            cameraRecorder = null;
            FrameLayout wrap_view = findViewById(R.id.wrap_view);
            wrap_view.removeView(sampleGLView);
            sampleGLView = null;

            frameLayout.setVisibility(View.GONE);
            // Cleared so the next capture builds a fresh recorder.
            camerastarted=false;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // A one-element array because the timer below can only capture effectively final
            // locals but must flip this flag.
            boolean[] imageTakeDone = {false};
            // Polls every 500 ms for up to 6 s, about 12 attempts, because the file may not be
            // readable yet right after stop. A failed attempt is tried again on the next tick. If
            // no frame arrives in 6 s, no result is set and the activity finishes.
            new CountDownTimer(6000, 500) {

                @Override
                public void onFinish() {
                    try {
                        retriever.release();
                    } catch (Exception ex) {
                    }
                    if (!imageTakeDone[0])
                        finish();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    if (!imageTakeDone[0]) {
                        Bitmap bmFrame = null;
                        try {
                            retriever.setDataSource(getCacheDir() + "/vid.mp4");
                            // Duration metadata is in milliseconds while getFrameAtTime takes
                            // microseconds, so it is multiplied by 1000 and then divided by 4 to
                            // take the frame a quarter of the way in. For an 800 ms clip: 800 ×
                            // 1000 / 4 = 200000 µs, i.e. 0.2 s.
                            long confidentFrameTime = (Long
                                    .parseLong(retriever
                                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                                    * 1000) / 4; // Choose a time position/frame of media data to get the Bitmap associated with that frame.
                            // Use METADATA_KEY_DURATION to get duration of whole media.

                            bmFrame = retriever.getFrameAtTime(confidentFrameTime);

                            if (bmFrame != null) {
                                // Set before anything else so later ticks skip extraction once a
                                // frame is taken.
                                imageTakeDone[0] = true;
                                capturedImage = bmFrame;
                                oval.setImageBitmap(capturedImage);
                                oval.setVisibility(View.VISIBLE);
                                changeCameraButton.setVisibility(View.GONE);
                                // Sets the result and finishes the activity straight away.
                                okey(null);
                            }
                        } catch (Exception ex) {
                        }
                    }
                }

            }.start();


        } catch (Exception e) {
            Log.e("stop camera", e.toString());
        }
    }
}
