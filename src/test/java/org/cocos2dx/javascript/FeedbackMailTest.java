/*
 * Drives the feedback screen and the mail manager of the signed-in SDK against the local SDK
 * server, then checks what that server kept or counted. Feedback opens from the game's activity,
 * waits for the feedback screen, picks a question type by its label, types the text and submits.
 * The test then reads the submission from the static list on FeedbackMailRoutes, or a toast and a
 * request count on the server. Mail tests wrap the SDK's asynchronous callbacks in one-element
 * arrays and wait on them with GameStart.await. In every test, signIn has to come before any SDK
 * call.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.mail.LGMailAckCallBack;
import com.ss.union.sdk.mail.LGMailFetchCallBack;
import com.ss.union.server.FeedbackMailRoutes;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * User feedback and mail from the started app, signed in as the device's guest (the silent login
 * mode, mcc001). The SDK stays initialised and signed in across the tests of the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc001")
public class FeedbackMailTest {
    /**
     * A new rule for each test brings up the tracking and SDK servers and closes the screens the
     * test opened.
     */
    @Rule
    public GameStart game = new GameStart();

    /** Opens the feedback screen, picks the question type once it shows and types the text. */
    private Activity feedback(String type, String text) throws Exception {
        LGSDK.openUserFeedback(game.activity);
        // The call waits until an unfinished MobileActivity is open, so the feedback screen has
        // been built before its views are read.
        Activity screen = GameStart.screen(MobileActivity.class).get();
        View root = screen.getWindow().getDecorView();
        // The type labels show up after the screen is built, so the test waits for the label
        // instead of looking it up once.
        GameStart.await(() -> find(root, type) != null);
        ((View) find(root, type).getParent()).performClick();
        GameStart.<TextView>view(screen, "id_user_feedback_question_desc").setText(text);
        GameStart.view(screen, "id_user_feedback_question_submit").performClick();
        return screen;
    }

    /**
     * Searches depth-first in child order and returns the first TextView whose text equals the
     * label exactly. It returns null when there is none. contentEquals compares the text as any
     * CharSequence, so styled text also matches.
     */
    private static TextView find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        // The instanceof check in the loop condition ends the loop at once for views that have no
        // children.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void feedbackOfAServerTypeIsSubmitted() throws Exception {
        game.signIn();
        String text = "充值后钻石没有到账，请帮忙查看";
        Activity screen = feedback("充值未到账", text);
        // The screen finishing is the sign that the submit round trip has ended.
        GameStart.await(screen::isFinishing);

        // The list is static and can hold earlier submissions, so the test reads the last entry
        // and not the first.
        JSONObject kept = FeedbackMailRoutes.feedbacks.get(FeedbackMailRoutes.feedbacks.size() - 1);
        assertEquals(AppData.getInstance().getOpenId(), kept.getString("open_id"));
        assertEquals("充值未到账", kept.getString("type"));
        assertEquals(text, kept.getString("content"));
        // The default of -1 makes a missing error_code extra fail the assertion instead of reading
        // as 0.
        assertEquals(0, shadowOf(screen).getResultIntent().getIntExtra("error_code", -1));
    }

    @Test
    public void withoutServerTypesTheBundledOnesShowAndATooShortTextIsRefused() throws Exception {
        game.signIn();
        // The types are removed after sign-in and before the screen opens, so the screen finds no
        // server types.
        game.server.config.remove("feedback_types");
        Activity screen = feedback("账号问题", "登不上去");
        GameStart.await(() -> ShadowToast.getTextOfLatestToast() != null);

        // The four-character text is under the limit, so the screen refuses it itself. It stays
        // open, and the server's submit count stays 0.
        assertEquals("请至少输入10个字", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(0, game.server.count("/game_sdk/feedback/submit"));
    }

    @Test
    public void mailsAreFetchedAndThoseAckedNotFetchedAgain() throws Exception {
        game.signIn();
        // A failed fetch returns "fail …", which is not JSON, so the JSONArray constructor throws
        // and the test fails there.
        JSONArray mails = new JSONArray(fetch());
        assertEquals(2, mails.length());
        assertEquals(1, mails.getJSONObject(0).getInt("mail_id"));

        // The anonymous callback can't assign a local variable, so it writes into this one-element
        // array. A null entry means no answer has come yet.
        final String[] acked = new String[1];
        LGSDK.getMailManager().ackMail(game.activity, new int[]{1}, new LGMailAckCallBack() {
            @Override
            public void onSuccess() {
                acked[0] = "ok";
            }

            @Override
            public void onFail(int errorCode, String message) {
                acked[0] = errorCode + " " + message;
            }
        });
        GameStart.await(() -> acked[0] != null);
        assertEquals("ok", acked[0]);

        // After mail 1 is acked, the second fetch holds only mail 2. That shows the server drops
        // mail once it is acked.
        mails = new JSONArray(fetch());
        assertEquals(1, mails.length());
        assertEquals(2, mails.getJSONObject(0).getInt("mail_id"));
    }

    /** The mails fetched, as the callback is told them. */
    private String fetch() throws Exception {
        // The array stays null until either callback runs. A failure is turned into text so that
        // the await also ends on failure.
        final String[] told = new String[1];
        LGSDK.getMailManager().fetchMail(game.activity, new LGMailFetchCallBack() {
            @Override
            public void onSuccess(String mails) {
                told[0] = mails;
            }

            @Override
            public void onFail(int errorCode, String message) {
                told[0] = "fail " + errorCode + " " + message;
            }
        });
        GameStart.await(() -> told[0] != null);
        return told[0];
    }
}
