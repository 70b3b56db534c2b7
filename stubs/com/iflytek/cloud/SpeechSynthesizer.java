// Stand-in for iFlytek's SpeechSynthesizer (a speech device service, not available here): "reads" the
// text silently at the set speed and reports begin, progress, pause, resume and completion through the
// SynthesizerListener on the main thread, so read-aloud controls work.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    private static final long TICK_MS = 200;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private SynthesizerListener listener;
    private String text;
    private int spoken;
    private boolean speaking;
    private boolean paused;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!speaking || paused) return;
            // speed "50" reads about 5 characters a second; 0..100 scales it 0.5x..1.5x.
            int perTick = Math.max(1, (int) Math.round((0.5 + intParam(SpeechConstant.SPEED, 50) / 100.0) * 5 * TICK_MS / 1000));
            spoken = Math.min(text.length(), spoken + perTick);
            int percent = text.length() == 0 ? 100 : spoken * 100 / text.length();
            listener.onBufferProgress(percent, 0, spoken, null);
            listener.onSpeakProgress(percent, 0, spoken);
            if (spoken >= text.length()) {
                speaking = false;
                listener.onCompleted(null);
            } else {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener initListener) {
        // A new synthesizer is built on every call and always reports SUCCESS; iFlytek's
        // createSynthesizer returns null until SpeechUtility has been set up.
        final SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (initListener != null) {
            synthesizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && (value == null || value.isEmpty())) params.clear();
        else params.put(key, value);
        return true;
    }

    private int intParam(String key, int def) {
        try {
            return Integer.parseInt(params.get(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        if (text == null || listener == null) return ErrorCode.ERROR_INVALID_PARAM;
        handler.removeCallbacks(tick);
        this.text = text;
        this.listener = listener;
        spoken = 0;
        speaking = true;
        paused = false;
        final SynthesizerListener l = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.onSpeakBegin();
            }
        });
        handler.postDelayed(tick, TICK_MS);
        return ErrorCode.SUCCESS;
    }

    public void pauseSpeaking() {
        if (!speaking || paused) return;
        paused = true;
        handler.removeCallbacks(tick);
        post(true);
    }

    public void resumeSpeaking() {
        if (!speaking || !paused) return;
        paused = false;
        post(false);
        handler.postDelayed(tick, TICK_MS);
    }

    private void post(final boolean pausedNow) {
        final SynthesizerListener l = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (pausedNow) l.onSpeakPaused();
                else l.onSpeakResumed();
            }
        });
    }

    public void stopSpeaking() {
        speaking = false;
        paused = false;
        handler.removeCallbacks(tick);
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }
}
