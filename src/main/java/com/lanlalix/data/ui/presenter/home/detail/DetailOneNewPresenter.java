/*
 * Drives an article detail screen: it fetches the article, then its view and like statistics, and
 * passes each result to the view only while one is attached. It also reads text aloud through a
 * cloud speech synthesizer. One speak() call starts, pauses or resumes playback, chosen by the
 * canStartSpeech and isPaused flags, which the synthesizer callbacks, toggleSpeech and stopSpeech
 * also change. Buying a magazine is a two-step chain: createOrder posts an order, and on success
 * payOrder asks for payment details for the returned order number. Errors from recordRead and
 * loadStatistics are dropped.
 */
package com.lanlalix.data.ui.presenter.home.detail;

import android.app.Activity;
import android.os.Bundle;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.sunflower.FlowerCollector;
import com.lanlalix.data.Lemon.Lemon;
import com.lanlalix.data.Lemon.listener.OnRequestNullListener;
import com.lanlalix.data.Lemon.listener.OnRequestObjectListener;
import com.lanlalix.data.constant.ApiConfig;
import com.lanlalix.data.entity.home.StatisticsInfo;
import com.lanlalix.data.entity.home.data.DetailNewInfo;
import com.lanlalix.data.entity.news.OrderInfo;
import com.lanlalix.data.entity.set.MagazineItem;
import com.lanlalix.data.ui.bridge.home.DetailNewInfoView;

import java.util.HashMap;

import yst.vodjk.library.utils.ToastUtils;

public class DetailOneNewPresenter extends MvpBasePresenter<DetailNewInfoView<DetailNewInfo>> {


    /**
     * Context for toasts, synthesizer creation and the playback event report; held for the
     * presenter's whole lifetime.
     */
    private Activity activity;

    public DetailOneNewPresenter(Activity activity) {
        this.activity = activity;
    }

    /**
     * 组装详情地址
     */
    private String buildDetailUrl(String catid) {
        // The result is appended to the content path in loadDetail. catid is concatenated as
        // given, so a null becomes the text "null".
        return ApiConfig.INSTANCE.getSeparator() + catid + ApiConfig.INSTANCE.getJsonSuffix();
    }

    public void loadDetail(String catid) {

        // This is the only request here that calls cache(true); the others leave caching unset.
        Lemon.get()
                .url(ApiConfig.INSTANCE.getContentPath() + buildDetailUrl(catid))
                .cache(true)
                .build()
                .execute(new OnRequestObjectListener<DetailNewInfo>() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // getView() returns null once the view has detached, so results that
                        // arrive after that are discarded rather than delivered.
                        if (getView() != null) {
                            getView().showError(errorMessage, errorCode);
                        }
                    }

                    @Override
                    public void onSuccess(DetailNewInfo detail) {
                        if (getView() != null) {
                            // The statistics request is only started here, and its answer arrives
                            // later through showStatistics. The detail is shown at once, without
                            // waiting for the counts.
                            loadStatistics(detail.contentid);
                            getView().showObject(detail);
                        }
                    }
                });


    }

    /**
     * 上报统计后刷新浏览量
     */
    public void recordRead(final String articleId, String catid) {

        // The map is sent empty; the article id travels only as the URL suffix.
        HashMap<String, Object> parame = new HashMap<>();
        Lemon.get()
                .url(ApiConfig.INSTANCE.getStatSupportPrefix() + articleId)
                .params(parame)
                .showProgress(false)
                .build()
                .execute(new OnRequestNullListener() {
                    @Override
                    public void onSuccess() {
                        // A successful report re-fetches the counts so the view shows the new
                        // number. On failure the displayed counts stay as they were.
                        loadStatistics(articleId);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {

                    }
                });
    }

    /**
     * 加载文章浏览量、点赞信息
     */
    public void loadStatistics(final String articleId) {

        HashMap<String, Object> parame = new HashMap<>();
        // The article id goes in the body under "contentId", unlike recordRead, which puts it in
        // the URL.
        parame.put("contentId", articleId);

        Lemon.post().url(ApiConfig.INSTANCE.getContentStatistics())
                .params(parame)
                .build()
                .execute(new OnRequestObjectListener<StatisticsInfo>() {
                    // Errors are ignored, so the view keeps whatever counts it last showed.
                    @Override
                    public void onError(int errorCode, String errorMessage) {

                    }

                    @Override
                    public void onSuccess(StatisticsInfo statistics) {
                        if (getView() != null) {
                            getView().showStatistics(statistics);
                        }
                    }
                });
    }

    //语音播放相关
    private SpeechSynthesizer synthesizer;
    private String engineType = SpeechConstant.TYPE_CLOUD;
    private String femaleVoiceName = "xiaoyan";
    private String maleVoiceName = "xiaoyu";
    /**
     * Chooses femaleVoiceName or maleVoiceName in applyVoiceParams; toggleSpeech flips it.
     */
    private boolean useFemaleVoice = true;

    /**
     * Only a failed initialization is reported, as a toast carrying the numeric code.
     */
    private InitListener initListener = new InitListener() {
        @Override
        public void onInit(int code) {
            if (code != ErrorCode.SUCCESS) {
                ToastUtils.showToast(activity, "初始化失败,错误码：" + code);
            }
        }
    };


    /**
     * true means the next speak() starts synthesis from the beginning; false means playback is
     * under way, so speak() pauses or resumes instead. stopSpeech, toggleSpeech and onCompleted
     * set it to true.
     */
    private boolean canStartSpeech = true;

    /**
     * 切换发音人
     * xiaoyan--女
     * xiaoyu--男
     */
    public boolean toggleSpeech(String content) {
        // Flips the voice. For example, true becomes false and the method returns false, meaning
        // the male name is now chosen.
        if (useFemaleVoice) {
            useFemaleVoice = false;
        } else {
            useFemaleVoice = true;
        }
        canStartSpeech = true;
        // stopSpeech nulls the synthesizer, so applyVoiceParams on the next line finds nothing to
        // set. The new voice takes effect when speak() recreates the synthesizer through
        // initSpeech.
        stopSpeech();
        applyVoiceParams();
        speak(content);
        return useFemaleVoice;
    }

    /**
     * 初始化播放
     */
    public void initSpeech() {
        // Runs before the first speak(); speak() runs it again after stopSpeech has released the
        // synthesizer.
        synthesizer = SpeechSynthesizer.createSynthesizer(activity, initListener);
        // Parameters are applied right after creation so that the first startSpeaking already uses
        // the current voice.
        applyVoiceParams();
    }

    private void applyVoiceParams() {
        if (synthesizer != null) {
            synthesizer.setParameter("params", "");
            synthesizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
            // The voice name is read from useFemaleVoice only at this moment, so a toggle takes
            // effect the next time this method runs.
            synthesizer.setParameter(SpeechConstant.VOICE_NAME, useFemaleVoice ? femaleVoiceName : maleVoiceName);
            synthesizer.setParameter(SpeechConstant.SPEED, "50");
            synthesizer.setParameter(SpeechConstant.PITCH, "50");
            synthesizer.setParameter(SpeechConstant.VOLUME, "50");
            synthesizer.setParameter(SpeechConstant.STREAM_TYPE, "3");
            synthesizer.setParameter(SpeechConstant.KEY_REQUEST_FOCUS, "true");
        }
    }

    /**
     * Updated by synthesizer callbacks and cleared by stopSpeech. speak() reads it to choose between
     * resume and pause.
     */
    private boolean isPaused = false;
    /**
     * Only the pause, resume and completion callbacks change state; the others are empty.
     */
    private SynthesizerListener synthesizerListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {

        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

        }

        @Override
        public void onSpeakPaused() {
            isPaused = true;
        }

        @Override
        public void onSpeakResumed() {
            isPaused = false;
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {

        }

        @Override
        public void onCompleted(SpeechError speechError) {
            // Fires however playback ended, whatever speechError holds, so the next speak() starts
            // again from the beginning.
            canStartSpeech = true;
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {

        }
    };

    public void speak(String content) {
        // Trace: the first call starts playback and clears canStartSpeech. The second call finds
        // isPaused false and pauses, and onSpeakPaused then sets isPaused. The third call resumes
        // playback.
        if (canStartSpeech) {
            // The synthesizer is created lazily, which covers a first call without initSpeech and
            // any call after stopSpeech.
            if (synthesizer == null) initSpeech();
            FlowerCollector.onEvent(activity, "tts_play");//统计开始播放
            // startSpeaking returns an error code. Playback state then arrives through
            // synthesizerListener.
            int code = synthesizer.startSpeaking(content, synthesizerListener);

            if (code != ErrorCode.SUCCESS) {
                ToastUtils.showToast(activity, "语音合成失败,错误码: " + code);
                // Nothing is speaking, so the next speak() starts again.
                return;
            }
        } else {
            if (isPaused)
                synthesizer.resumeSpeaking();
            else
                synthesizer.pauseSpeaking();
        }
        // Reached only after a successful start or a pause or resume request.
        canStartSpeech = false;
    }

    /**
     * Stops playback, destroys the engine and nulls the reference, and resets both flags so that
     * the next speak() builds a fresh synthesizer and starts over.
     */
    public void stopSpeech() {
        canStartSpeech = true;
        isPaused = false;
        if (synthesizer != null) {
            synthesizer.stopSpeaking();
            synthesizer.destroy();
            synthesizer = null;
        }
    }


    /**
     * 加载杂志
     */
    public void loadMagazine(String eid) {

        HashMap<String, Object> parame = new HashMap<>();
        // The edition id is posted under "eid". A failure shows only a generic magazine error,
        // without the server message.
        parame.put("eid", eid);
        Lemon.post().url(ApiConfig.INSTANCE.getMagazineEditionDetail())
                .params(parame)
                .build()
                .execute(new OnRequestObjectListener<MagazineItem>() {
                    @Override
                    public void onSuccess(MagazineItem magazine) {
                        if (getView() != null)
                            getView().showMagazine(magazine);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (getView() != null)
                            getView().showMagazineError();
                    }
                });
    }


    /**
     * userAuth and paySource are final so the success callback can forward them to payOrder.
     * typeId is always sent as "1".
     */
    public void createOrder(String eid, final String userAuth, final String paySource) {

        HashMap<String, Object> parame = new HashMap<>();
        parame.put("eid", eid);
        parame.put("userAuth", userAuth);
        parame.put("typeId", "1");

        Lemon.post().url(ApiConfig.INSTANCE.getPayBuildOrder())
                .params(parame)
                .build()
                .execute(new OnRequestObjectListener<OrderInfo>() {
                    @Override
                    public void onSuccess(OrderInfo order) {
                        // Payment goes ahead only if a view is still attached; otherwise the chain
                        // stops after the order has been created.
                        if (getView() != null)
                            payOrder(order.sn, userAuth, paySource);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (getView() != null)
                            getView().showOrderError();
                    }
                });

    }

    /**
     * Second step of the purchase, called with the order number from createOrder. Errors show the
     * server's own message, whereas createOrder's errors use showOrderError.
     */
    void payOrder(String sn, String userAuth, String paySource) {

        HashMap<String, Object> parame = new HashMap<>();
        parame.put("sn", sn);
        parame.put("userAuth", userAuth);
        parame.put("paySource", paySource);
        Lemon.post().url(ApiConfig.INSTANCE.getPayDetail())
                .params(parame)
                .build()
                .execute(new OnRequestObjectListener<OrderInfo>() {
                    @Override
                    public void onSuccess(OrderInfo order) {
                        if (getView() != null)
                            getView().showOrder(order);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (getView() != null)
                            getView().showMessage(errorMessage);
                    }
                });

    }
}
