/*
 * Tests message dispatch and one full slide check. Results records each callback as a list so a
 * test can compare the fields in order. The first three tests pass JSON text to
 * HandlerRegistry.dispatch and check its return value together with the recorded calls. The slide
 * test runs inside a Robolectric activity and drives the slider on the dialog that appears. It
 * then checks what the callback received and that the dialog closed.
 */
package com.bytedance.bdturing.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.bytedance.bdturing.VerifyCallback;
import com.bytedance.bdturing.a_2;
import com.bytedance.bdturing.b_2;
import com.bytedance.bdturing.c_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HandlerRegistryTest {

    /** Keeps each onVerifyResult call as {result, mode, type, token, mobile}. */
    private static class Results implements VerifyCallback {
        final List<List<Object>> calls = new ArrayList<>();

        @Override
        public void onVerifyResult(int result, String mode, String type, String token,
                String mobile) {
            calls.add(Arrays.<Object>asList(result, mode, type, token, mobile));
        }
    }

    @Test
    public void verifyResultMessageReachesTheCallbackWithItsFields() {
        Results results = new Results();
        boolean handled = new HandlerRegistry().dispatch(results,
                "{\"action\":\"bytedcert.verifyResult\",\"params\":{\"result\":0,\"mode\":\"slide\","
                        + "\"type\":\"verify\",\"token\":\"t-1\",\"mobile\":\"13800138000\"}}");

        assertTrue(handled);
        // The fields arrive in the order result, mode, type, token, mobile, which is the order the
        // params object lists them.
        assertEquals(Arrays.<Object>asList(0, "slide", "verify", "t-1", "13800138000"),
                results.calls.get(0));
    }

    @Test
    public void unparsableVerifyParamsStillCallBackWithResultZeroAndNoFields() {
        Results results = new Results();
        new HandlerRegistry().dispatch(results,
                "{\"action\":\"bytedcert.verifyResult\",\"params\":\"not json\"}");

        // Params given as a string instead of an object still produce a callback, with result 0
        // and every text field null.
        assertEquals(Arrays.<Object>asList(0, null, null, null, null), results.calls.get(0));
    }

    @Test
    public void unknownUnregisteredAndClearedActionsAreNotHandled() {
        Results results = new Results();
        HandlerRegistry registry = new HandlerRegistry();
        String verify = "{\"action\":\"bytedcert.verifyResult\",\"params\":{}}";

        // Three cases return false: an unknown action, a message with no action key, and text that
        // is not JSON.
        assertFalse(registry.dispatch(results, "{\"action\":\"bytedcert.other\"}"));
        assertFalse(registry.dispatch(results, "{\"params\":{}}"));
        assertFalse(registry.dispatch(results, "not json"));
        registry.unregister("bytedcert.verifyResult");
        // Once its action is unregistered, a verifyResult message that would otherwise be handled
        // is refused.
        assertFalse(registry.dispatch(results, verify));
        HandlerRegistry cleared = new HandlerRegistry();
        cleared.clear();
        // After clear(), this action is not handled either.
        assertFalse(cleared.dispatch(results, "{\"action\":\"bytedcert.getTouch\"}"));
        // None of the refused messages reached the callback.
        assertTrue(results.calls.isEmpty());
    }

    @Test
    public void slideCheckWithItsTouchTrackPassesWithAToken() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Object> answer = new ArrayList<>();
        c_2 config = new c_2.a_2().a("1234").g("did").f("iid")
                .a(activity.getApplicationContext()).a(1105);
        a_2.a().a(config).a(activity, 2, new b_2() {
            @Override
            public void a(int code) {
                answer.add(code);
            }

            @Override
            public void a(int code, String token, String mobile) {
                answer.addAll(Arrays.<Object>asList(code, token));
            }
        });

        // The dialog most recently shown in the sandbox is the page the check opened.
        Dialog page = ShadowDialog.getLatestDialog();
        SeekBar slider = findSlider(page.getWindow().getDecorView());
        // setProgress alone does not send the touch start and stop events. The test therefore gets
        // the listener the page registered and plays a whole drag: start, move to the end of the
        // track, release.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(slider).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(slider);
        slider.setProgress(slider.getMax());
        listener.onStopTrackingTouch(slider);

        // Only the three-argument callback adds two entries, the second being a String. So a size
        // of 2 and a non-empty String mean the check reported success with code 0 and a token.
        assertEquals(2, answer.size());
        assertEquals(0, answer.get(0));
        assertFalse(((String) answer.get(1)).isEmpty());
        assertFalse(page.isShowing());
    }

    /**
     * Searches depth-first in child order and returns the first SeekBar found, or null if the tree
     * has none.
     */
    private static SeekBar findSlider(View view) {
        if (view instanceof SeekBar) {
            return (SeekBar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SeekBar found = findSlider(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
