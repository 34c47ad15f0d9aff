/*
 * Captures a face image for the session token and posts it to the server's SendProbImageByToken
 * endpoint. On most devices, a capture click records about a second of video to pic.mp4 in the
 * cache, takes its middle frame and sends it. On models whose name contains "i9100/W", it instead
 * takes a still photo through the old Camera API on a TextureView. A reply of 0 moves on to video
 * capture or sends the result; failures dismiss the wait dialog, show a toast and restart the
 * camera. The dialog, recorder, GL view and polling timer are fields shared by all these steps.
 */
package net.obrevan.ekyc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.daasuu.camerarecorder.CameraRecorder;
import com.daasuu.camerarecorder.CameraRecorderBuilder;
import com.daasuu.camerarecorder.LensFacing;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import net.obrevan.ekyc.ResponseUtils.ResultClass;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveNessEhrazActivity extends AppCompatActivity {

    /**
     * Overwritten in onCreate from the "shared" preferences key "trylimit", falling back to 5.
     */
    int trylimit = 5;
    public SharedPreferences share;

    private SurfaceTexture sur;
    private TextureView textureView;
    FrameLayout frameLayout;
    Button firstButton;
    /**
     * Holds only the frame-polling timer started by stop(). The one-second recording timer in
     * startCapturing is a local, so cancelling this field does not stop it.
     */
    CountDownTimer timer;
    boolean iscameraset = false;
    Bitmap capturedImage;
    DbHelper dbHelper;
    VideoView videoView;

    /**
     * Ends the recording and removes the preview, then polls the cached clip for a frame for up to
     * 12 seconds. Any failure in the teardown lands in the catch, which dismisses a showing
     * dialog, restarts the camera and logs. One such failure is a null recorder when cancel calls
     * this without an active camera.
     */
    public void stop() {
        try {
            this.cameraRecorder.stop();
            this.cameraRecorder.release();
            this.cameraRecorder = null;
            FrameLayout wrap_view = findViewById(R.id.wrap_view);
            wrap_view.removeView(this.sampleGLView);
            this.sampleGLView = null;
            this.frameLayout.setVisibility(View.GONE);
            // Cleared so that the next startCapturing builds a camera before recording.
            this.camerastarted = false;
            final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // A one-element array lets the anonymous timer set the flag. Once it is true, later
            // ticks skip reading the clip.
            final boolean[] imageTakeDone = {false};
            // Ticks about once a second for 12 seconds. Exceptions from reading the clip are
            // swallowed, so each tick simply tries again until a frame comes back.
            this.timer = new CountDownTimer(12000, 1000) {
                public void onFinish() {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                    }
                    // If 12 seconds pass without a frame while the wait dialog is still up, the
                    // dialog goes and the camera restarts, so the user can capture again.
                    if (dialog != null && dialog.isShowing() && !imageTakeDone[0]) {
                        dialog.dismiss();
                        startCamera();
                    }
                }

                public void onTick(long diff) {
                    if (!imageTakeDone[0])
                        try {
                            retriever.setDataSource(getCacheDir() + "/pic.mp4");
                            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            // Duration metadata is in milliseconds. Multiplying by 1000 gives
                            // microseconds, and half of that picks the middle frame. For example,
                            // a 1000 ms clip gives 1,000,000 microseconds and a frame at 500,000.
                            long timeInmillisec = Long.parseLong(time);
                            long duration = timeInmillisec * 1000;
                            Bitmap bmFrame = retriever.getFrameAtTime(duration / 2); //unit in microsecond
                            if (bmFrame != null) {
                                imageTakeDone[0] = true;
                                if (dialog != null && dialog.isShowing() && !imageTakeDone[0]) {
                                    dialog.dismiss();
                                }
                                sendToServer(bmFrame);
                                // Stops further ticks, so onFinish cannot restart the camera after
                                // a frame has been sent; the retriever is released here instead.
                                timer.cancel();
                                retriever.release();
                            }
                        } catch (Exception e) {
                        }
                }
            }.start();
        } catch (Exception e) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                startCamera();
            }
            String fullTrace = "";
            fullTrace +="stop/Throwable = " + e.getMessage() + "\n\n";
            fullTrace +="Throwable.getStackTrace = " + e.getStackTrace().toString() + "\n\n";
            fullTrace +="Throwable.getLocalizedMessage = " + e.getLocalizedMessage() + "\n\n";
            Log.e("ekyc", fullTrace);
        }
    }

    /**
     * Builds JSON with tokenValue, faceThreshold -1 and a fileData object whose content comes from
     * MyUtils.bitmapToString. A failing put is ignored, so whatever was built so far is still
     * sent. The reply is parsed as ResultClass and handled by its response code.
     */
    private void sendToServer(Bitmap mutableBitmap) {
        App.TokenBase api = App.getRetrofitInstance().create(App.TokenBase.class);

        JSONObject fileData = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tokenValue", EKYC_Application.tokenValue);
            jsonObject.put("faceThreshold", -1);
            fileData.put("name", "FileData");
            fileData.put("fileName", "ProbImage.png");
            fileData.put("content", MyUtils.bitmapToString(mutableBitmap));
            jsonObject.put("fileData", fileData);
        } catch (Exception ex) {

        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());

        // The URL is the configured server address with the fixed API path appended. The call is
        // asynchronous, so the wait dialog stays up until one of the callbacks runs.
        api.SendProbImageByToken(EKYC_Application.serverAddress + "/api/Inquiry/" + "SendProbImageByToken", "todobearerToken", requestBody).
                enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String res;
                        try {
                            // Retrofit's body() is null for non-2xx replies, so that case throws
                            // here. It ends in the catch below with the receive-error toast and a
                            // camera restart.
                            res = response.body().string();
                            ResultClass resultClass = new Gson().fromJson(res, ResultClass.class);
                            // Code 0 accepts the image, and 1 and 2 show the server's message and
                            // restart the camera. Any other code leads to no further action here.
                            if (resultClass.getRespnseCode() == 0) {

                                try {
                                    // With the VideoPermission extra set, the flow moves on to
                                    // VideoCaptureActivity with all received extras, finishing
                                    // this screen first. Otherwise App.createResultAndsend takes
                                    // over.
                                    if (recivedIntent.getBooleanExtra("VideoPermission", false)) {
                                        Intent returnIntent = new Intent(LiveNessEhrazActivity.this, VideoCaptureActivity.class);
                                        returnIntent.putExtras(getIntent());
                                        finishPage();
                                        startActivity(returnIntent);
                                    } else {

                                        App.createResultAndsend(LiveNessEhrazActivity.this);
                                    }
                                } catch (Exception rr) {
                                    // A failure during the handoff is shown as a toast and the
                                    // camera restarts, so another capture is possible.
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    // Toasts are skipped while the activity is finishing, as in
                                    // the other branches.
                                    if (!isFinishing()) {
                                        App.showToast(rr.getMessage(), LiveNessEhrazActivity.this, false);
                                    }
                                    startCamera();
                                }
                            } else if (resultClass.getRespnseCode() == 1) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                if (!isFinishing()) {
                                    App.showToast(resultClass.getRespnseMessage(), LiveNessEhrazActivity.this, false);
                                }
                                startCamera();

                            } else if (resultClass.getRespnseCode() == 2) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                if (!isFinishing()) {
                                    App.showToast(resultClass.getRespnseMessage(), LiveNessEhrazActivity.this, false);
                                }
                                startCamera();
                            }
                        } catch (Exception ex) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            ex.printStackTrace();
                            String fullTrace = "";
                            fullTrace +="ehraz/sendToServer/call.toString = " + call.toString() + "\n\n";
                            fullTrace +="Throwable = " + ex.getMessage() + "\n\n";
                            fullTrace +="Throwable.getStackTrace = " + ex.getStackTrace().toString() + "\n\n";
                            fullTrace +="Throwable.getLocalizedMessage = " + ex.getLocalizedMessage() + "\n\n";
                            Log.e("ekyc", fullTrace);
                            if (!isFinishing()) {
                                App.showToast(R.string.error_in_recive_data, LiveNessEhrazActivity.this, false);
                            }
                            startCamera();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                        String fullTrace = "";
                        fullTrace +="ehraz/sendToServer//call.toString = " + call.toString() + "\n\n";
                        fullTrace +="Throwable = " + t.getMessage() + "\n\n";
                        fullTrace +="Throwable.getStackTrace = " + t.getStackTrace().toString() + "\n\n";
                        fullTrace +="Throwable.getLocalizedMessage = " + t.getLocalizedMessage() + "\n\n";
                        Log.e("ekyc", fullTrace);
                        if (!isFinishing()) {
                            App.showToast(R.string.networkError, LiveNessEhrazActivity.this, false);
                        }
                        startCamera();
                }
            });
    }

    private void openInformationDialog() {
    }

    /**
     * Compresses the bitmap as PNG straight into a Base64 encoder over a byte stream, and returns
     * that byte stream holding the Base64 text. Closing the encoder writes its last bytes and
     * padding. Closing a ByteArrayOutputStream has no effect, so the returned stream stays
     * readable. IO errors are ignored.
     */
    public ByteArrayOutputStream bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Base64.DEFAULT inserts line breaks into the output.
        Base64OutputStream output = new Base64OutputStream(byteArrayOutputStream, Base64.DEFAULT);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        try {
            output.flush();
            byteArrayOutputStream.flush();
            output.close();
            byteArrayOutputStream.close();
        } catch (IOException e) {
        }
        return byteArrayOutputStream;
    }

    /**
     * Only models containing "i9100" get 270, and only when frontCameraId is not 0; camera 0 and
     * every other model get 90. frontCameraId holds the id last chosen by openCameraFori9100.
     */
    public int getRotationFori9100() {
        if (Build.MODEL.contains("i9100")) {
            if (frontCameraId == 0) {
                return 90;
            } else {
                return 270;
            }
        }
        return 90;
    }

    private Camera camera;
    private Camera.Parameters cameraParams;
    int frontCameraId;

    /**
     * Returns a filtered, rotated copy. Rotating a 640x480 bitmap by 90 gives 480x640.
     */
    public static Bitmap rotateBitmapFori9100(Bitmap bitmap, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }


    ImageView changeCameraButton, captureButton, oval, captureControl;
    TextView tryCount, title;

    /**
     * Shows the TextureView, hides the GL container and wires both buttons to the old Camera API.
     * The camera opens only once the texture's surface exists.
     */
    private void initI9100() {
        frameLayout = findViewById(R.id.wrap_view);
        frameLayout.setVisibility(View.GONE);
        textureView = findViewById(R.id.wrap_view2);
        textureView.setVisibility(View.VISIBLE);
        captureButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                capturePhotoForI9100();
            }
        });
        changeCameraButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeCameraForI9100(null);
            }
        });
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            }

            // Returning true lets the TextureView release the surface texture itself once the
            // camera is closed.
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                releaseCameraForI9100();
                return true;
            }

            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }

            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // Kept so that changeCameraForI9100 and startCamera can reopen a camera on the
                // same surface.
                sur = surfaceTexture;
                openCameraFori9100(surfaceTexture);
            }
        });
    }

    /**
     * Shows the GL container and hides the TextureView. The recorder itself is built later, when
     * onResume calls startCamera.
     */
    private void initNormal() {
        frameLayout = findViewById(R.id.wrap_view);
        frameLayout.setVisibility(View.VISIBLE);
        textureView = findViewById(R.id.wrap_view2);
        textureView.setVisibility(View.GONE);
        captureButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startCapturing(null);
            }
        });
        changeCameraButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changecamera(null);
            }
        });
    }

    /**
     * Switches the camera id before opening, so each call opens the other camera. With cameraId
     * starting at 0, the first open uses camera 1, which on i9100 models gives a rotation of 270.
     * Errors are only printed.
     */
    private void openCameraFori9100(SurfaceTexture surfaceTexture) {
        try {
            frontCameraId = switchCameraForI9100();
            camera = Camera.open(frontCameraId);
            cameraParams = camera.getParameters();
            cameraParams.setPictureSize(640, 480);
            camera.setParameters(cameraParams);
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
            camera.setDisplayOrientation(getRotationFori9100());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Toggles cameraId between 0 and 1 and returns the new value.
     */
    private int switchCameraForI9100() {
        return this.cameraId = (this.cameraId == 0) ? 1 : 0;
    }

    /**
     * Stops the preview before releasing and nulls the field, so a second call does nothing.
     */
    private void releaseCameraForI9100() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    int cameraId = 0;

    /**
     * Without an open camera, the click is ignored. The callback decodes the JPEG still, rotates
     * it by the display rotation and sends it. The camera is released in finally, so the preview
     * stays closed until a server callback's startCamera reopens it.
     */
    private void capturePhotoForI9100() {
        if (camera == null) {
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                try {
                    Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    Bitmap mutableBitmap = rotateBitmapFori9100(bm, getRotationFori9100());
                    sendToServer(mutableBitmap);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    releaseCameraForI9100();
                }

            }
        });

    }

    private final int RecordVideoRequestCode = 123;

    /**
     * Flips lensFacing between BACK and FRONT and rebuilds the GL view and recorder, after
     * releasing the old recorder and clearing the container. A failure retries recursively, and
     * tryChangeCamera counts attempts, so at most 10 run before it gives up; a success resets it.
     */
    public void changecamera(View view) {
        tryChangeCamera++;
        try {
            if (cameraRecorder != null)
                cameraRecorder.release();
            frameLayout.removeAllViews();
            sampleGLView = null;
            lensFacing = (lensFacing == LensFacing.BACK.getFacing()) ? LensFacing.FRONT.getFacing() : LensFacing.BACK.getFacing();
            sampleGLView = new GLSurfaceView(getApplicationContext());
            frameLayout.addView(sampleGLView);
            cameraRecorder = new CameraRecorderBuilder(this, sampleGLView)
                    .lensFacing(lensFacing == LensFacing.BACK.getFacing() ? LensFacing.BACK : LensFacing.FRONT)
                    .cameraSize(720, 1280)
                    .recordNoFilter(true)
                    .mute(true)
                    .videoSize(720, 1280)
                    .build();

            tryChangeCamera = 0;
        } catch (Exception ex) {
            if (tryChangeCamera < 10) {
                changecamera(null);
            }
        }
    }

    /**
     * Releases the current camera, then reopens on the saved surface. The open switches cameraId,
     * so this shows the other camera.
     */
    public void changeCameraForI9100(View view) {
        releaseCameraForI9100();
        openCameraFori9100(sur);
    }

    CameraRecorder cameraRecorder;
    /**
     * onCreate may override this from the "lenz" extra, and changecamera flips it.
     */
    int lensFacing = LensFacing.FRONT.getFacing();
    GLSurfaceView sampleGLView;
    /**
     * Set when startCamera builds a recorder and cleared by stop(). startCapturing checks it to
     * build one first.
     */
    private boolean camerastarted = false;

    /**
     * Runs before super.onResume. onPause removes the old GL view, so only one preview view is in
     * the container. The legacy path's preview opens when its TextureView's surface is available.
     */
    @Override
    public void onResume() {
        openInformationDialog();
        if (textureView.getVisibility() != View.VISIBLE)
            startCamera();
        super.onResume();
    }

    /**
     * Builds a new GL view and a 720x1280 recorder on the current lens. It retries on failure up
     * to 10 attempts, like changecamera. On the legacy path it reopens the same camera's preview
     * on the TextureView instead (switched twice, as each open switches it).
     */
    public void startCamera() {
        if (textureView.getVisibility() == View.VISIBLE) {
            switchCameraForI9100();
            openCameraFori9100(sur);
            return;
        }
        tryStartCamera++;
        try {
            sampleGLView = new GLSurfaceView(getApplicationContext());
            frameLayout = findViewById(R.id.wrap_view);
            frameLayout.setVisibility(View.VISIBLE);
            frameLayout.addView(sampleGLView);
            cameraRecorder = new CameraRecorderBuilder(this, sampleGLView)
                    .lensFacing(lensFacing == LensFacing.BACK.getFacing() ? LensFacing.BACK : LensFacing.FRONT)
                    .cameraSize(720, 1280)
                    .recordNoFilter(true) // without Grafika Filter
                    .mute(true)
                    .videoSize(720, 1280)
                    .build();
            cameraRecorder.setGestureScale(0.5f);
            camerastarted = true;
            tryStartCamera = 0;
        } catch (Exception ex) {
            if (tryStartCamera < 10) {
                startCamera();
            }
        }
    }

    /**
     * The wait dialog is shared by capture, polling and the server callbacks. onStop nulls it, so
     * later null checks skip dismissal.
     */
    ProgressDialog dialog;

    int tryStartCapturing = 0;

    /**
     * Shows a non-cancellable wait dialog, makes sure a recorder exists and records to pic.mp4 in
     * the cache dir. It calls stop() after one second, so the clip runs about a second. Failures
     * retry recursively, with at most 10 attempts counted by tryStartCapturing.
     */
    public void startCapturing(View v) {
        tryStartCapturing++;
        try {
            dialog = new ProgressDialog(this);
            dialog.setMessage(getResources().getString(R.string.pleaseWait));
            dialog.setCancelable(false);
            dialog.show();
            if (!camerastarted) {
                startCamera();
            }
            cameraRecorder.start(this.getCacheDir() + "/pic.mp4");

            // A single one-second interval, so onFinish, and with it stop(), runs once.
            CountDownTimer timer = new CountDownTimer(1000, 1000) {
                public void onFinish() {
                    stop();
                }

                public void onTick(long diff) {

                }
            };


            timer.start();
            tryStartCapturing = 0;
        } catch (Exception ex) {
            // the dialog of this attempt goes, so no retry stacks another over it
            if (dialog != null)
                dialog.dismiss();
            if (tryStartCapturing < 10) {
                startCapturing(null);
            }

        }
    }

    /**
     * Returns the received extras plus capturedImage as bytes under SCAN_RESULT, with RESULT_OK.
     */
    public void okey(View view) {
        Intent returnIntent = new Intent();
        returnIntent.putExtras(getIntent());
        returnIntent.putExtra("SCAN_RESULT", MyUtils.bitmapToByte(capturedImage));
        setResult(RESULT_OK, returnIntent);
        finishPage();
    }

    /**
     * Cancels the polling timer first, so no later tick can send a frame from a closed screen.
     */
    private void finishPage() {
        try {
            if (timer != null)
                timer.cancel();
        } catch (Exception ex) {

        }
        finish();
    }

    /**
     * Stops any recording in progress, then reports the token as aborted. The frame polling that
     * stop() starts is cancelled, so no earlier clip is sent.
     */
    public void cancel(View v) {
        stop();
        if (timer != null)
            timer.cancel();
        App.setAbortToken(EKYC_Application.tokenValue, LiveNessEhrazActivity.this);
    }

    Intent recivedIntent = null;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(App.updateLocale(base, App.getSavedLanguage(base)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Goes fullscreen and hides the action bar before inflating the layout. Both buttons are
        // found before the init methods run, because each one sets listeners on them.
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        setContentView(R.layout.activity_live_ness_ehraz);

        dialog = new ProgressDialog(this);
        recivedIntent = getIntent();
        // Lets the caller choose the lens with the "lenz" extra; without it, the front lens stays.
        lensFacing = recivedIntent.getIntExtra("lenz", lensFacing);
        share = getSharedPreferences("shared", MODE_PRIVATE);
        trylimit = share.getInt("trylimit", 5);
        changeCameraButton = findViewById(R.id.change_camera);
        captureButton = findViewById(R.id.capture);
        // Only models whose name contains "i9100/W" take the TextureView and old Camera API path;
        // all others use the GL recorder.
        if (Build.MODEL.contains("i9100/W")) { //i9100
            initI9100();//i9100
        } else {//i9100
            initNormal();
        }
    }

    int tryStartCamera = 0;


    /**
     * Releases the recorder and removes its GL view so onResume can add a fresh one.
     */
    @Override
    public void onPause() {
        if (cameraRecorder != null)
            cameraRecorder.release();
        cameraRecorder = null;
        FrameLayout wrap_view = findViewById(R.id.wrap_view);
        wrap_view.removeView(this.sampleGLView);
        this.sampleGLView = null;
        super.onPause();
    }

    int tryChangeCamera = 0;

    @Override
    public void onStop() {
        // Drops the dialog so it does not outlive the stopped window, and nulls it so that
        // callbacks arriving later skip it.
        if (this.dialog != null) {
            this.dialog.cancel();
            this.dialog.dismiss();
            this.dialog = null;
        }
        super.onStop();
    }
}
