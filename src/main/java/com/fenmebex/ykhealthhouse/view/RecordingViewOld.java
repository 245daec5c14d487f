/*
 * Compound view for recording and replaying one voice clip. A long press while idle starts a
 * MediaRecorder writing AMR-NB 3GP to a fixed cache file, and lifting the finger stops it. Clips
 * of three seconds or less are dropped; longer ones are added to datas as a local_uri map, and the
 * view moves to playback. The play button then toggles a MediaPlayer, and del removes the file and
 * returns to idle. The state field, changed only through updateState, decides which controls are
 * shown; while recording, a Handler loop polls amplitude to update the volume icons and the
 * elapsed-seconds label.
 */
package com.fenmebex.ykhealthhouse.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

//语音播放录制
public class RecordingViewOld extends LinearLayout {

    /**
     * Static, so all instances share one path. onRecord and onPlay reset it to audio.3gp in the
     * external cache, and del nulls it, so each recording overwrites the last.
     */
    public static String mFileName = null;
    /**
     * Values for state; updateState maps each one to the set of visible controls.
     */
    private static int MODE_IDLE = 0, MODE_RECORDING = 1, MODE_PLAYING_IDLE = 2, MODE_PLAYING = 3;
    ViewGroup root;
    ImageView volumeL, volumeR;
    TextView topTip, bottomTip, mDuration;
    TextView record;
    TextView play;
    /**
     * Gets one map per kept clip. setDatas must supply it before a clip over three seconds
     * finishes or del is pressed, since both use it without a null check.
     */
    ArrayList<HashMap<String, Object>> datas;
    View del;
    GestureDetector mGesture;
    private int state = MODE_IDLE;
    long duration = 0;
    /**
     * Recording start time in milliseconds; once non-zero, it enables the elapsed-time label.
     */
    long d_stx = 0;
    long d_end = 0;

    public void setDatas(ArrayList<HashMap<String, Object>> datas) {
        this.datas = datas;
    }

    private void init(Context context) {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        root = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.consult_voice_rec, null);

        volumeL = (ImageView) root.findViewById(R.id.volumeL);
        volumeR = (ImageView) root.findViewById(R.id.volumeR);
        record = (TextView) root.findViewById(R.id.record);
        play = (TextView) root.findViewById(R.id.play);
        mDuration = ((TextView) root.findViewById(R.id.duration));
        topTip = (TextView) root.findViewById(R.id.tip_top);
        bottomTip = (TextView) root.findViewById(R.id.tip_bottom);
        del = root.findViewById(R.id.del);

        updateState(MODE_IDLE);
        addView(root, params);

        // Every event is forwarded to mGesture, which is assigned just below; touches only arrive
        // after init returns, so it is set by then. Lifting or cancelling the touch ends a
        // recording that the long press began.
        record.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent m) {

                System.out.println(">>>> " + state + "  " + m.getAction());
                switch (m.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (state == MODE_RECORDING) {
                            onRecord(false);
                        }
                        break;

                    default:
                        break;
                }
                return mGesture.onTouchEvent(m);
            }
        });

        mGesture = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent arg0) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent arg0) {

            }

            @Override
            public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent arg0) {

                // Long press is the only way to start recording, and only from idle.
                if (state == MODE_IDLE) {
                    onRecord(true);
                }
            }

            @Override
            public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
                return false;
            }

            @Override
            public boolean onDown(MotionEvent arg0) {
                // Returning true claims ACTION_DOWN, so the view keeps receiving the later events
                // the detector needs to spot a long press, and that the listener above needs to
                // stop recording.
                return true;
            }
        });

        play.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Toggles between the two playback modes; in any other mode the click does
                // nothing.
                if (state == MODE_PLAYING_IDLE) {
                    onPlay(true);
                } else if (state == MODE_PLAYING) {
                    onPlay(false);
                }
            }
        });

        del.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Acts only once a path is set. It deletes the file, clears the whole datas list
                // rather than a single entry, stops playback and returns to idle.
                if (!TextUtils.isEmpty(mFileName)) {

                    File f = new File(mFileName);
                    if (f.exists()) {
                        f.delete();
                    }
                    mFileName = null;

                    datas.clear();
                    stopPlaying();
                    updateState(MODE_IDLE);
                }
            }
        });
    }

    /**
     * Stores the mode before changing the views. INVISIBLE is used rather than GONE, so the layout
     * keeps its size across modes.
     */
    void updateState(int state) {

        this.state = state;
        if (state == MODE_IDLE) {

            volumeL.setVisibility(INVISIBLE);
            volumeR.setVisibility(INVISIBLE);
            del.setVisibility(INVISIBLE);

            topTip.setVisibility(VISIBLE);
            bottomTip.setVisibility(INVISIBLE);

            record.setBackgroundResource(R.drawable.ic_record_big_normal);
            record.setVisibility(VISIBLE);
            play.setVisibility(INVISIBLE);

        } else if (state == MODE_RECORDING) {

            volumeL.setVisibility(VISIBLE);
            volumeR.setVisibility(VISIBLE);
            del.setVisibility(INVISIBLE);

            topTip.setVisibility(INVISIBLE);
            bottomTip.setVisibility(VISIBLE);

            record.setBackgroundResource(R.drawable.ic_record_big_pressed);
            record.setVisibility(VISIBLE);
            play.setVisibility(INVISIBLE);

        } else if (state == MODE_PLAYING_IDLE) {

            volumeL.setVisibility(INVISIBLE);
            volumeR.setVisibility(INVISIBLE);
            del.setVisibility(VISIBLE);

            topTip.setVisibility(INVISIBLE);

            bottomTip.setVisibility(INVISIBLE);
            record.setVisibility(INVISIBLE);
            play.setVisibility(VISIBLE);
            // The two playback modes differ only in this icon: play while idle, stop while
            // playing.
            play.setBackgroundResource(R.drawable.ic_play_big);

        } else if (state == MODE_PLAYING) {

            volumeL.setVisibility(INVISIBLE);
            volumeR.setVisibility(INVISIBLE);
            del.setVisibility(VISIBLE);

            topTip.setVisibility(INVISIBLE);

            bottomTip.setVisibility(INVISIBLE);
            record.setVisibility(INVISIBLE);
            play.setVisibility(VISIBLE);
            play.setBackgroundResource(R.drawable.ic_stop_big);
        }
    }

    private synchronized void onRecord(boolean start) {

        // String.format yields /audio.3gp, which File joins under the external cache directory, so
        // start and stop compute the same path.
        mFileName = new File(getContext().getExternalCacheDir(), String.format("/%s.3gp", "audio")).getPath();

        if (start) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    private synchronized void onPlay(boolean start) {

        mFileName = new File(getContext().getExternalCacheDir(), String.format("/%s.3gp", "audio")).getPath();

        if (start) {
            // The mode switches before playback so the button already shows stop; stopping does
            // the steps in the reverse order.
            updateState(MODE_PLAYING);
            startPlaying();
        } else {
            stopPlaying();
            updateState(MODE_PLAYING_IDLE);
        }
    }

    public RecordingViewOld(Context context) {
        super(context);
        init(context);
    }

    public RecordingViewOld(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecordingViewOld(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    // 播放
    private MediaPlayer mPlayer = null;

    private synchronized void startPlaying() {

        try {

            // Any existing player is released first, so only one plays at a time.
            if (mPlayer != null) {
                stopPlaying();
            }

            mPlayer = new MediaPlayer();
            // When the clip ends, onPlay(false) releases the player and restores the play icon.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    onPlay(false);
                }
            });
            mPlayer.setDataSource(mFileName);
            mPlayer.prepare();
            mPlayer.start();

        } catch (Exception e) {
            // A failure in setDataSource, prepare or start is only printed. State stays
            // MODE_PLAYING, so the next click goes through onPlay(false).
            e.printStackTrace();
        }
    }

    private synchronized void stopPlaying() {

        try {
            // Does nothing when no player exists; nulling it lets startPlaying build a fresh one.
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 录音
    private MediaRecorder mRecorder = null;

    private void startRecording() {

        try {

            // The UI switches to recording before prepare; the catch below switches it back to
            // idle if anything throws.
            updateState(MODE_RECORDING);
            if (mRecorder != null) {
                mRecorder.reset();
                mRecorder.release();
                mRecorder = null;
            }
            mRecorder = new MediaRecorder();
            // MediaRecorder requires this order: audio source, output format, then output file and
            // encoder, and only then prepare and start.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setOutputFile(mFileName);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            mRecorder.prepare();
            mRecorder.start();
            // Starts the polling loop, which keeps rescheduling itself while mRecorder is
            // non-null.
            updateMicStatus();


            // 开始录音时记录当前的时间
            d_stx = System.currentTimeMillis();
            d_end = System.currentTimeMillis();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(getClass().getSimpleName(), "prepare() failed");

            // Releases the partly configured recorder so the next long press starts fresh.
            mRecorder.release();
            mRecorder = null;
            updateState(MODE_IDLE);
        }
    }

    private void stopRecording() {
        if (mRecorder != null) {
            try {
                // stop throws RuntimeException when no valid audio was captured, as after a very
                // short press. The clip is then dropped without reaching the duration check.
                mRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
                mRecorder.release();
                mRecorder = null;
                mDuration.setText("");
                updateState(MODE_IDLE);
                return;
            }
            mRecorder.release();
            mRecorder = null;

            // 记录当前时间，和开始时间相减得到录制时长
            d_end = System.currentTimeMillis();
            // Example: a press held 2500 ms gives 2500, which is at most 3000, so it is rejected;
            // one held 4200 ms is kept. Exactly 3000 ms is still rejected.
            duration = d_end - d_stx;


            // 当录制时长小于三秒时提示不能取
            if (duration <= 3000) {

                Toast.makeText(getContext(), "说话时间限制3秒以上", Toast.LENGTH_SHORT).show();
                mDuration.setText("");

                // 切换为空闲状态
                updateState(MODE_IDLE);

                return;
            }

            // Each kept clip adds one map whose local_uri holds the file's absolute path, and play
            // becomes available.
            if (mFileName != null) {
                File f = new File(mFileName);

                HashMap<String, Object> audio = new HashMap<>();
                audio.put("local_uri", f.getAbsolutePath());
                datas.add(audio);

                mDuration.setText("");

                // 切换为待播放状态
                updateState(MODE_PLAYING_IDLE);
            }

        }
    }

    // 振幅基准值
    private int            BASE  = 600;
    /**
     * Polling period, in milliseconds, for the volume icons and the timer label.
     */
    private int            SPACE = 200;// 间隔取样时间
    // 定时器的handler
    private Handler        mHandler = new Handler();
    // 定时器
    private Runnable       mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            updateMicStatus();
        }
    };

    private void updateMicStatus() {
        if (mRecorder != null) {
            // getMaxAmplitude reports the peak since its previous call, so each poll covers about
            // the last SPACE milliseconds. With integer division, 1100 gives ratio 1 and stays at
            // 0 dB (mic0); 1300 gives ratio 2, about 6 dB, which is step 1.
            int ratio = mRecorder.getMaxAmplitude() / BASE;
            int db = 0;
            if (ratio > 1)
                db = (int) (20 * Math.log10(ratio));


            // Each 4 dB is one icon step. Example: amplitude 6000 gives ratio 10, 20 dB, step 5,
            // mic5. Steps above 6, as at peak amplitude 32767 (ratio 54, 34 dB, step 8), fall to
            // the default and show mic6.
            switch (db / 4) {
                case 0:
                    volumeL.setImageResource(R.drawable.consult_get_audio_mic0);
                    volumeR.setImageResource(R.drawable.consult_get_audio_mic0);
                    break;
                case 1:
                    volumeL.setImageResource(R.drawable.consult_get_audio_mic1);
                    volumeR.setImageResource(R.drawable.consult_get_audio_mic1);
                    break;
                case 2:
                    volumeL.setImageResource(R.drawable.consult_get_audio_mic2);
                    volumeR.setImageResource(R.drawable.consult_get_audio_mic2);
                    break;
                case 3:
                    volumeL.setImageResource(R.drawable.consult_get_audio_mic3);
                    volumeR.setImageResource(R.drawable.consult_get_audio_mic3);
                    break;
                case 4:
                    volumeL.setImageResource(R.drawable.consult_get_audio_mic4);
                    volumeR.setImageResource(R.drawable.consult_get_audio_mic4);
                    break;
                case 5:
                    volumeL.setImageResource(R.drawable.consult_get_audio_mic5);
                    volumeR.setImageResource(R.drawable.consult_get_audio_mic5);
                    break;
                case 6:
                    volumeL.setImageResource(R.drawable.consult_get_audio_mic6);
                    volumeR.setImageResource(R.drawable.consult_get_audio_mic6);
                    break;
                default:
                    volumeL.setImageResource(R.drawable.consult_get_audio_mic6);
                    volumeR.setImageResource(R.drawable.consult_get_audio_mic6);
                    break;
            }
            // The loop ends once stopRecording nulls mRecorder, because the next run then skips
            // everything.
            mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);

            // 录制时长(TextView)
            if (d_stx != 0) {
                // Shows whole elapsed seconds followed by an apostrophe; 4700 ms shows 4'.
                mDuration.setText(String.format("%s'", (System.currentTimeMillis() - d_stx) / 1000));
            }

        }
    }






}
