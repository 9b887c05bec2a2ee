/*
 * Part of the BdTuring captcha stand-in: the slide check page. Its messages go through the
 * HandlerRegistry as a captcha page's would: a touch asks for the touch track (getTouch), a slide
 * to the end sends its verifyResult, and closing the page sends pageEnd. A slide passes only when
 * its touch track was taken.
 */
package com.bytedance.bdturing;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bytedance.bdturing.handlers.HandlerRegistry;
import com.bytedance.bdturing.handlers.Message;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

final class VerifyPage extends Dialog implements VerifyCallback, SeekBar.OnSeekBarChangeListener {
    static final int RESULT_PASSED = 0;
    /** The slide reached the end with no touch track. */
    static final int RESULT_FAILED = 1;
    /** The page was closed before a result. */
    static final int ERROR_CLOSED = 2;

    private final HandlerRegistry registry = new HandlerRegistry();
    private final b_2 callback;
    private final SeekBar slider;
    private boolean touchTaken;
    private boolean answered;

    VerifyPage(Activity activity, b_2 callback) {
        super(activity);
        this.callback = callback;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView hint = new TextView(activity);
        hint.setText("Slide to the end");
        layout.addView(hint);
        slider = new SeekBar(activity);
        slider.setMax(100);
        slider.setOnSeekBarChangeListener(this);
        layout.addView(slider);
        setContentView(layout);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                send("bytedcert.pageEnd", new JSONObject());
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        touchTaken = false;
        send("bytedcert.getTouch", new JSONObject());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getProgress() < seekBar.getMax()) {
            seekBar.setProgress(0);
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("mode", "slide");
            params.put("type", "verify");
            if (touchTaken) {
                params.put("result", RESULT_PASSED);
                params.put("token", UUID.randomUUID().toString());
            } else {
                params.put("result", RESULT_FAILED);
            }
        } catch (JSONException ignored) {
        }
        send("bytedcert.verifyResult", params);
    }

    /** Events the handlers hand on through TuringService. */
    void onEvent(int event, Message message) {
        if (event == TuringService.EVENT_TOUCH) {
            touchTaken = true;
        } else if (event == TuringService.EVENT_PAGE_END && end()) {
            callback.a(ERROR_CLOSED);
        }
    }

    @Override
    public void onVerifyResult(int result, String mode, String type, String token, String mobile) {
        if (!end()) {
            return;
        }
        if (result == RESULT_PASSED) {
            a_2.a().passed(token);
            callback.a(result, token, mobile);
        } else {
            callback.a(result);
        }
    }

    private void send(String action, JSONObject params) {
        JSONObject message = new JSONObject();
        try {
            message.put("action", action);
            message.put("params", params);
        } catch (JSONException ignored) {
        }
        registry.dispatch(this, message.toString());
    }

    /** Closes the page once; false when it was already answered. */
    private boolean end() {
        if (answered) {
            return false;
        }
        answered = true;
        TuringService.getInstance().endPage(this);
        dismiss();
        return true;
    }
}
