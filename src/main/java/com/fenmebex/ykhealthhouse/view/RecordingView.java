/*
 * Provides a hold-to-record voice widget: a long press on the record image starts 8 kHz mono
 * 16-bit microphone capture, and lifting the finger stops it. A background thread streams
 * little-endian PCM into a raw cache file and reports loudness levels through ThreadCallBack.
 * After stopping, it discards clips of 3 seconds or less or converts the raw file to MP3 with
 * FLameUtils. Every UI change is posted to mHandler, whose STATE_UPDATE messages drive updateState
 * through idle, recording, ready-to-play and playing modes. The finished MP3 can be played with
 * MediaPlayer or deleted, and its path is exposed through getPathUri and the optional datas list.
 */
package com.fenmebex.ykhealthhouse.view;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pocketdigi.utils.FLameUtils;
import com.fenmebex.ykhealthhouse.R;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements ThreadCallBack so the capture loop can hand its volume levels back to this view.
 */
public class RecordingView extends LinearLayout implements ThreadCallBack {
    private static final int RECORDER_SAMPLERATE = 8000;
    private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
    private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * UI modes passed as the Integer obj of STATE_UPDATE messages and stored in state; the touch,
     * play and delete handlers check state to decide which action is allowed.
     */
    private static int MODE_IDLE = 0;
    private static int MODE_RECORDING = 1;
    private static int MODE_PLAYING_IDLE = 2;
    private static int MODE_PLAYING = 3;
    /**
     * Values for Message.what handled by mHandler; background code sends these instead of touching
     * views directly.
     */
    static final int STATE_UPDATE = 0;
    static final int VOLUME_UPDATE = 1;
    static final int DURATION_UPDATE = 2;
    static final int REC_TIME_SHORT = 3;  //录音时间太短
    static final int STATE_CONVERTING = 4;
    static final int STATE_CONVERTING_FINISH = 5;

    private int state = MODE_IDLE;
    /**
     * Length in milliseconds of the last recording, from d_stx (set when capture starts) to d_end
     * (set when the capture loop ends); getDuration and getTime read it.
     */
    long duration = 0;
    /**
     * Capture start time; while it is 0, before any recording, VOLUME_UPDATE neither updates the
     * elapsed time nor enforces the 60 s limit.
     */
    long d_stx = 0;
    long d_end = 0;
    ViewGroup root;
    ImageView volumeL, volumeR, record, play;
    TextView topTip, bottomTip;
    TextView mDuration;
    View del;
    /**
     * Both paths share one audio_<millis> base name in the external cache directory and are set
     * together in onRecord(true), so mMp3FileName is non-null whenever mRawFileName is.
     */
    private String mRawFileName = null;
    private String mMp3FileName = null;
    /**
     * Number of 16-bit samples requested per AudioRecord.read, so each loop pass writes up to 2048
     * bytes.
     */
    int BufferElements2Rec = 1024;
    int BytesPerElement = 2;
    /**
     * Cleared by stopRecording on the UI thread to end the capture loop in the recording thread;
     * the loop sees the change only after its current read returns.
     */
    private boolean isRecording = false;
    /**
     * Result of the last MP3 conversion, returned by stopRecordingAndConvertFile.
     */
    private boolean convertOk = false;
    private AudioRecord mRecorder = null;
    private Thread recordingThread = null;
    GestureDetector mGesture;

    private MediaPlayer mPlayer = null;
    /**
     * Optional list that receives one map with key local_uri per successful recording; the delete
     * button clears the whole list, not just that entry.
     */
    ArrayList<HashMap<String, Object>> datas;

    /*
    * @param datas 用于加入录音本地地址，可以不传
    * */
    public void setDatas(ArrayList<HashMap<String, Object>> datas) {
        this.datas = datas;
    }

    /**
     * Absolute MP3 path of the last successful recording; delete sets it to an empty string, and
     * it is null before anything is recorded.
     */
    private String mPathUri; //语音url

    public String getPathUri() {
        return mPathUri;
    }

    public RecordingView(Context context) {
        super(context);
        init(context);
    }

    public RecordingView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    public RecordingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates the layout and wires the long-press record gesture, the play toggle and the delete
     * button. mHandler is already set here because field initializers run before the constructor
     * body calls init.
     */
    private void init(final Context context) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        root = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.consult_voice_rec, null);
        volumeL = (ImageView) root.findViewById(R.id.volumeL);
        volumeR = (ImageView) root.findViewById(R.id.volumeR);
        record = (ImageView) root.findViewById(R.id.record);
        play = (ImageView) root.findViewById(R.id.play);
        mDuration = (TextView) root.findViewById(R.id.duration);
        topTip = (TextView) root.findViewById(R.id.tip_top);
        bottomTip = (TextView) root.findViewById(R.id.tip_bottom);
        del = root.findViewById(R.id.del);
        // The initial idle mode is posted rather than applied directly, so updateState runs later
        // on the handler's thread, after the views have been added.
        Message m = Message.obtain();
        m.what = STATE_UPDATE;
        m.obj = MODE_IDLE;
        mHandler.sendMessage(m);
        addView(root, params);
        record.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent m) {
                // Lifting or cancelling the touch ends a recording; the event still goes on to the
                // gesture detector below.
                switch (m.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (state == MODE_RECORDING) {
                            onRecord(false);
                        }
                        break;
                }

                // mGesture is created after this listener is attached, but it is only used once a
                // touch arrives, so it is non-null here.
                return mGesture.onTouchEvent(m);
            }
        });
        mGesture = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                    float distanceX, float distanceY) {
                return false;
            }

            // Holding the record image starts capture, but only from idle; once a recording exists
            // the record image stays hidden until delete resets the mode.
            @Override
            public void onLongPress(MotionEvent e) {
                if (state == MODE_IDLE) {
                    onRecord(true);
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {
                return false;
            }

            // Returning true claims the gesture, so the detector keeps receiving the events it
            // needs to fire onLongPress.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });
        // Toggles between PLAYING_IDLE and PLAYING; taps in any other mode do nothing.
        play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == MODE_PLAYING_IDLE) {
                    onPlay(true);
                } else if (state == MODE_PLAYING) {
                    onPlay(false);
                }
            }
        });
        // Delete stops playback, forgets the path, removes both files and returns to idle; if
        // nothing has ever been recorded, only the path, list and player are reset and the mode is
        // left unchanged.
        del.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPathUri = "";
                if (datas != null)
                    datas.clear();
                stopPlaying();
                if (mRawFileName != null) {
                    File file = new File(mRawFileName);
                    if (file.exists())
                        file.delete();
                    file = new File(mMp3FileName);
                    if (file.exists())
                        file.delete();
                    Message m = Message.obtain();
                    m.what = STATE_UPDATE;
                    m.obj = MODE_IDLE;
                    mHandler.sendMessage(m);
                }
            }
        });
    }

    /**
     * Resets the widget through the same path as a tap on delete.
     */
    public void reload() {
        del.performClick();
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Whole seconds, truncated: a duration of 4500 ms gives 4.
     */
    public String getTime() {
        return String.valueOf(duration / 1000);
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the view; the recording thread and the MediaPlayer callbacks post here so that
     * all view changes happen on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STATE_UPDATE:
                    updateState((Integer) msg.obj);
                    break;
                case VOLUME_UPDATE:
                    // Level from onCurrentVoice; the capture loop sends 1 to 7, levels 6 and 7
                    // share the top image, and any value outside 0 to 7 falls back to the empty
                    // one.
                    int volume = (Integer) msg.obj;
                    switch (volume) {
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
                        case 7:
                            volumeL.setImageResource(R.drawable.consult_get_audio_mic6);
                            volumeR.setImageResource(R.drawable.consult_get_audio_mic6);
                            break;
                        default:
                            volumeL.setImageResource(R.drawable.consult_get_audio_mic0);
                            volumeR.setImageResource(R.drawable.consult_get_audio_mic0);
                            break;
                    }
                    // Elapsed time is refreshed only when a volume message arrives, roughly every
                    // 100 ms of capture, so the 60 s limit is enforced at that granularity.
                    // Example: 12500 ms elapsed shows 12'.
                    if (d_stx != 0) {
                        long time = System.currentTimeMillis() - d_stx;
                        // recording is limited to 60 seconds
                        if (time < 60000) {
                            mDuration.setText(String.format("%s'", time / 1000));
                        } else {
                            // More volume messages can still arrive until the loop exits; the
                            // repeated calls are harmless because stopRecording acts only while
                            // isRecording is true.
                            onRecord(false);
                            Toast.makeText(getContext(), "时间限制60秒以内", Toast.LENGTH_SHORT).show();
                        }

                    }
                    break;
                case REC_TIME_SHORT:
                    Toast.makeText(getContext(), "说话时间限制3秒以上", Toast.LENGTH_SHORT).show();
                    break;
                case STATE_CONVERTING:
                    // Starts the shake animation; it is sent when the capture thread starts and
                    // again before conversion, and STATE_CONVERTING_FINISH clears it when the
                    // thread ends.
                    record.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shack));
                    record.animate();
                    break;
                case STATE_CONVERTING_FINISH:
                    record.setAnimation(null);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stores the mode and shows or hides the views for it; recording keeps the current duration
     * text, while idle and ready-to-play clear it. It touches views, so it must run on the
     * handler's thread.
     */
    void updateState(int state) {
        this.state = state;
        if (state == MODE_IDLE) {
            mDuration.setText("");
            volumeL.setVisibility(View.INVISIBLE);
            volumeR.setVisibility(View.INVISIBLE);
            del.setVisibility(View.INVISIBLE);
            topTip.setVisibility(View.VISIBLE);
            bottomTip.setVisibility(View.INVISIBLE);
            record.setImageResource(R.drawable.ic_record_big_normal);
            record.setVisibility(View.VISIBLE);
            play.setVisibility(View.INVISIBLE);
        } else if (state == MODE_RECORDING) {
            volumeL.setVisibility(View.VISIBLE);
            volumeR.setVisibility(View.VISIBLE);
            del.setVisibility(View.INVISIBLE);
            topTip.setVisibility(View.INVISIBLE);
            bottomTip.setVisibility(View.VISIBLE);
            record.setImageResource(R.drawable.ic_record_big_pressed);
            record.setVisibility(View.VISIBLE);
            play.setVisibility(View.INVISIBLE);

        } else if (state == MODE_PLAYING_IDLE) {
            mDuration.setText("");
            volumeL.setVisibility(View.INVISIBLE);
            volumeR.setVisibility(View.INVISIBLE);
            del.setVisibility(View.VISIBLE);
            topTip.setVisibility(View.INVISIBLE);
            bottomTip.setVisibility(View.INVISIBLE);
            record.setVisibility(View.INVISIBLE);
            play.setVisibility(View.VISIBLE);
            play.setImageResource(R.drawable.ic_play_big);
        } else if (state == MODE_PLAYING) {
            volumeL.setVisibility(View.INVISIBLE);
            volumeR.setVisibility(View.INVISIBLE);
            del.setVisibility(View.VISIBLE);
            topTip.setVisibility(View.INVISIBLE);
            bottomTip.setVisibility(View.INVISIBLE);
            record.setVisibility(View.INVISIBLE);
            play.setVisibility(View.VISIBLE);
            play.setImageResource(R.drawable.ic_stop_big);
        }
    }

    private synchronized void onRecord(boolean start) {
        if (start) {
            String fName = "audio_" + System.currentTimeMillis();
            // Both files use the same timestamp base name, so the raw file and its MP3 stay paired
            // for conversion and deletion.
            mRawFileName = new File(getContext().getExternalCacheDir(), String.format("/%s.raw", fName)).getPath();
            mMp3FileName = new File(getContext().getExternalCacheDir(), String.format("/%s.mp3", fName)).getPath();
            startRecording();
        } else {
            stopRecording();
        }
    }

    private synchronized void onPlay(boolean start) {

        // The playing mode is posted before playback starts; if startPlaying fails, its
        // PLAYING_IDLE message is handled after this one and leaves the widget ready to play.
        if (start) {
            Message m = Message.obtain();
            m.what = STATE_UPDATE;
            m.obj = MODE_PLAYING;
            mHandler.sendMessage(m);
            startPlaying();

        } else {
            stopPlaying();
            Message m = Message.obtain();
            m.what = STATE_UPDATE;
            m.obj = MODE_PLAYING_IDLE;
            mHandler.sendMessage(m);
        }
    }

    /**
     * Plays the MP3 with a fresh MediaPlayer; prepare() is synchronous, so the file is loaded on
     * the calling thread before start.
     */
    private synchronized void startPlaying() {
        try {
            if (mPlayer != null)
                stopPlaying();
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(mMp3FileName);
            mPlayer.prepare();
            mPlayer.start();
            // Completion only switches the UI back; the finished player is kept until the next
            // stopPlaying releases it.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Message m = Message.obtain();
                    m.what = STATE_UPDATE;
                    m.obj = MODE_PLAYING_IDLE;
                    mHandler.sendMessage(m);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            stopPlaying();
            Message m = Message.obtain();
            m.what = STATE_UPDATE;
            m.obj = MODE_PLAYING_IDLE;
            mHandler.sendMessage(m);
        }
    }

    /**
     * Releases the player and sets it to null, so a second call does nothing.
     */
    private synchronized void stopPlaying() {
        try {
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the UI to recording, opens a new AudioRecord at the minimum buffer size, and starts
     * a thread that runs writeAudioDataToFile until isRecording is cleared.
     */
    private void startRecording() {
        try {
            Message m = Message.obtain();
            m.what = STATE_UPDATE;
            m.obj = MODE_RECORDING;
            mHandler.sendMessage(m);
            // A leftover AudioRecord, if any, is released here.
            if (mRecorder != null) {
                mRecorder.release();
                mRecorder = null;
            }

            int bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, RECORDER_CHANNELS,
                    RECORDER_AUDIO_ENCODING);

            mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RECORDER_SAMPLERATE,
                    RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING, bufferSize);
            mRecorder.startRecording();
            isRecording = true;
            // Volume levels come back through this view's onCurrentVoice unless setCallBack
            // installs another receiver afterwards.
            callBack = this;
            recordingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(STATE_CONVERTING);
                    writeAudioDataToFile();
                    mHandler.sendEmptyMessage(STATE_CONVERTING_FINISH);
                }

            }, "AudioRecorder Thread");
            recordingThread.start();
            // d_stx is taken after the thread starts, so the measured duration excludes recorder
            // setup.
            d_stx = System.currentTimeMillis();
            d_end = System.currentTimeMillis();
        } catch (Exception e) {
            // On any setup failure the partly created recorder is released and the mode goes back
            // to idle.
            e.printStackTrace();
            Log.e(this.getClass().getSimpleName(), "prepare() failed");
            if (mRecorder != null) {
                mRecorder.release();
            }
            mRecorder = null;
            Message m = Message.obtain();
            m.what = STATE_UPDATE;
            m.obj = MODE_IDLE;
            mHandler.sendMessage(m);
        }
    }

    /**
     * Runs on the recording thread: it streams samples to the raw file and reports volume. Once
     * the loop ends, it measures the duration and either discards the clip or converts it, then
     * posts the resulting mode.
     */
    private void writeAudioDataToFile() {

        short sData[] = new short[BufferElements2Rec];
        DataOutputStream output = null;
        try {
            output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(mRawFileName)));
            long time1 = System.currentTimeMillis();
            while (isRecording) {
                // reads PCM samples from the microphone
                int read = mRecorder.read(sData, 0, sData.length);
                // Sum of squared samples for this read; each square fits in an int because the
                // largest, 32768 squared, is 2^30.
                long v = 0;
                for (int i = 0; i < read; i++) {
                    // LAME reads raw PCM little-endian; DataOutputStream writes big-endian
                    output.writeShort(Short.reverseBytes(sData[i]));
                    v += sData[i] * sData[i];
                }
                long time2 = System.currentTimeMillis();
                // Volume is reported at most once per 100 ms window; the sum is reset on every
                // read, so only the samples of the last read in the window count.
                if (time2 - time1 > 100) {
                    // A read of 0 samples makes 0/0 NaN, and that window is skipped.
                    if (!String.valueOf((float) v / read).equals("NaN")) {
                        // The mean square is divided by 10000 and then halved. Example: a mean
                        // square of 1,000,000 gives 100, then 50, which falls in the 40 to 80 band
                        // and reports level 2.
                        float f = (Math.abs((int) ((float) v / read) / 10000) >> 1);
                        // without a callback the stream is closed and the method ends here
                        if (callBack == null) {
                            return;
                        }

                        if (f <= 40) {
                            callBack.onCurrentVoice(1);
                        } else if (f <= 80 && f > 40) {
                            callBack.onCurrentVoice(2);
                        } else if (f <= 120 && f > 80) {
                            callBack.onCurrentVoice(3);
                        } else if (f <= 160 && f > 120) {
                            callBack.onCurrentVoice(4);
                        } else if (f <= 200 && f > 160) {
                            callBack.onCurrentVoice(5);
                        } else if (f <= 240 && f > 200) {
                            callBack.onCurrentVoice(6);
                        } else if (f > 240) {
                            callBack.onCurrentVoice(7);
                        }
                    }
                    time1 = time2;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        // Duration is measured after the loop exits and the file is closed, so it includes the
        // last read and the flush.
        d_end = System.currentTimeMillis();
        duration = d_end - d_stx;
        // Exactly 3000 ms still counts as too short. The recorder is released and the raw file
        // is deleted.
        if (duration <= 3000) {
            if (mRecorder != null) {
                mRecorder.stop();
                mRecorder.release();
                mRecorder = null;
            }
            new File(mRawFileName).delete();
            Message m1 = Message.obtain();
            m1.what = REC_TIME_SHORT;
            mHandler.sendMessage(m1);
            Message m = Message.obtain();
            m.what = STATE_UPDATE;
            m.obj = MODE_IDLE;
            mHandler.sendMessage(m);
        } else {
            // Re-posts the converting animation for the MP3 encoding step.
            mHandler.sendEmptyMessage(STATE_CONVERTING);
            // If conversion fails the mode returns to idle and no path is published; the raw file
            // is still deleted inside stopRecordingAndConvertFile.
            if (!stopRecordingAndConvertFile()) {
                Message m = Message.obtain();
                m.what = STATE_UPDATE;
                m.obj = MODE_IDLE;
                mHandler.sendMessage(m);
                return;
            }
            File file = new File(mMp3FileName);
            // Map entry added to datas so the caller can find the local file under local_uri.
            HashMap<String, Object> uploadFile = new HashMap<>();
            uploadFile.put("local_uri", file.getAbsolutePath());
            // The path is set only after raw2mp3 succeeded.
            mPathUri = file.getAbsolutePath();
            if (datas != null)
                datas.add(uploadFile);
            Message m = Message.obtain();
            m.what = STATE_UPDATE;
            m.obj = MODE_PLAYING_IDLE;
            mHandler.sendMessage(m);
        }
    }

    /**
     * Only clears the flag; after its current read, the recording thread stops the AudioRecord,
     * closes the file and finishes the work.
     */
    private void stopRecording() {
        if (isRecording) {
            isRecording = false;
            recordingThread = null;
        }

    }

    /**
     * Stops and releases the recorder, encodes the raw PCM file to mMp3FileName with FLameUtils at
     * the capture sample rate, and deletes the raw file. The result is stored in convertOk; when
     * there is no recorder nothing runs and the last stored result is returned.
     */
    public boolean stopRecordingAndConvertFile() {
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder.release();
            isRecording = false;
            FLameUtils flameUtil = new FLameUtils(1, RECORDER_SAMPLERATE,
                    96);
            convertOk = flameUtil.raw2mp3(mRawFileName, mMp3FileName);
            mRecorder = null;
            File file = new File(mRawFileName);
            if (file.exists()) {
                file.delete();
            }
        }
        return convertOk;
    }


    /**
     * Receiver of volume levels from the capture loop; startRecording sets it to this view, and if
     * it is null when a level is due, the capture loop ends without converting.
     */
    private ThreadCallBack callBack;

    public ThreadCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(ThreadCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Called on the recording thread; it only posts the level, so the handler updates the images
     * on its own thread.
     */
    @Override
    public void onCurrentVoice(int db) {
        Message message = Message.obtain();
        message.what = VOLUME_UPDATE;
        message.obj = db;
        mHandler.sendMessage(message);
    }
}
