package com.garnovo.yqp.view.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.garnovo.yqp.R;
import com.garnovo.yqp.utils.ToolUtil;

import java.io.File;

/**
 * Hold-to-talk button. Pressing starts an AMR recording into the chat voice folder; releasing
 * reports the file and its length in ms. Releasing after moving above the button cancels (-1); a
 * recorder error reports -2. The button text tells the user what releasing will do.
 */
public class RecordButton extends Button {

    public interface OnFinishedRecordListener {
        void onFinishedRecord(String audioPath, long intervalTime);
    }

    private static final long MIN_INTERVAL = 1200;

    private OnFinishedRecordListener finishedListener;
    private MediaRecorder recorder;
    private String audioPath;
    private long startTime;
    private boolean canceling;

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.record_button_normal);
    }

    public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
        finishedListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                startRecord();
                break;
            case MotionEvent.ACTION_MOVE:
                if (recorder != null) {
                    canceling = event.getY() < 0;
                    setText(canceling ? R.string.record_button_cancel : R.string.record_button_recording);
                }
                break;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                if (recorder != null) {
                    if (canceling) {
                        cancelRecord();
                    } else {
                        finishRecord();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (recorder != null) {
                    cancelRecord();
                }
                break;
        }
        return true;
    }

    private void startRecord() {
        audioPath = new File(ToolUtil.getDefaultSDPath(ToolUtil.TYPE_CHAT_VOICE),
                System.currentTimeMillis() + ".amr").getPath();
        canceling = false;
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(audioPath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            notifyFinished(-2);
            return;
        }
        startTime = System.currentTimeMillis();
        setText(R.string.record_button_recording);
    }

    /**
     * A recorder that fails to stop counts as a failure, except on a press shorter than the chat
     * screen's 1.2 s minimum: that one still reports its length so the screen says "too short".
     */
    private void finishRecord() {
        long interval = System.currentTimeMillis() - startTime;
        notifyFinished(stopRecorder() || interval < MIN_INTERVAL ? interval : -2);
    }

    private void cancelRecord() {
        stopRecorder();
        new File(audioPath).delete();
        notifyFinished(-1);
    }

    /** Stops and releases the recorder; false when stopping failed. */
    private boolean stopRecorder() {
        setText(R.string.record_button_normal);
        boolean ok = true;
        try {
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
            ok = false;
        }
        recorder.release();
        recorder = null;
        return ok;
    }

    private void notifyFinished(long intervalTime) {
        if (finishedListener != null) {
            finishedListener.onFinishedRecord(audioPath, intervalTime);
        }
    }
}
