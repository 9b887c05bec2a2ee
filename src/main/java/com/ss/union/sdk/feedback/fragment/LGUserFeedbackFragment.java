/*
 * Runs a feedback screen where the user picks a question type from a grid, types a description and
 * submits it. onActivityCreated sets up views, binds listeners, creates the request helper and
 * handler, and then fetches the question types, in that order. Network results come back as
 * Messages on the main looper to handleMsg. That method fills the grid, falling back to four
 * built-in types, or closes the screen after a successful submit. When the soft keyboard shows or
 * hides, the content is slid and the body is resized. Closing plays a slide-out and then sets the
 * host activity's result and finishes it.
 */
package com.ss.union.sdk.feedback.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ss.union.gamecommon.util.CallbackHelper;
import com.ss.union.gamecommon.util.CallbackUtil;
import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.gamecommon.util.SpannableHelper;
import com.ss.union.login.sdk.fragment.AbsMobileFragment;
import com.ss.union.sdk.article.base.app.AppUtil2;
import com.ss.union.sdk.base.ui.SoftKeyboardObserver;
import com.ss.union.sdk.base.ui.ToastManager;
import com.ss.union.sdk.feedback.adapter.FeedbackQuestionAdapter;
import com.ss.union.sdk.feedback.model.FeedbackSubmission;
import com.ss.union.sdk.feedback.model.FeedbackQuestionList;
import com.ss.union.sdk.feedback.request.FeedbackRequests;
import com.ss.union.sdk.views.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that collects one feedback entry and reports the outcome to its host activity through
 * an Intent result; it receives request results through CallbackUtil.OnResultListener.handleMsg.
 */
public class LGUserFeedbackFragment extends AbsMobileFragment implements CallbackUtil.OnResultListener {
    private Activity activity;
    /**
     * Body height saved when the keyboard appears in portrait, so restoreBodyPosition can animate
     * back to it; it stays 0 until the keyboard has been shown once.
     */
    private int bodyMeasuredHeight;
    private View bodyView;
    private View closeView;
    private View contentView;
    private FeedbackQuestionAdapter typeAdapter;
    private View decorView;
    private EditText feedbackInput;
    private SoftKeyboardObserver keyboardListener;
    private TextView submitButton;
    private View scrollBody;
    private GridView questionTypeGrid;
    private ScrollView scrollView;
    private View titleLine;
    private TextView titleView;
    private TextView wordCountView;
    private TextView descTitle;
    private TextView questionTypeTitle;

    private FeedbackRequests requester;
    private CallbackHelper handler;
    private View frameView;
    /**
     * Set only by the keyboard observer callbacks; tap handlers read it to decide whether a tap
     * should just dismiss the keyboard.
     */
    private boolean keyboardVisible = false;
    /**
     * Set by finishWithResult and never reset, so repeated back presses or close taps during the
     * slide-out cannot start a second close.
     */
    private boolean closing = false;
    /**
     * Starts at -1, which matches no Configuration orientation value, so the first
     * onConfigurationChanged always applies a layout.
     */
    private int orientation = -1;

    public static LGUserFeedbackFragment newInstance() {
        return new LGUserFeedbackFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout and every view id are looked up by name through ResourceUtil at runtime
        // rather than through generated R constants.
        View rootView = inflater.inflate(ResourceUtil.getInstance().getId("layout", "lg_fragment_user_feedback"), container, false);
        this.frameView = rootView.findViewById(ResourceUtil.getInstance().getId("id", "id_user_feedback_frame"));
        this.contentView = rootView.findViewById(ResourceUtil.getInstance().getId("id", "id_user_feedback_content"));
        this.bodyView = rootView.findViewById(ResourceUtil.getInstance().getId("id", "id_user_feedback_body"));
        this.titleView = (TextView) rootView.findViewById(ResourceUtil.getInstance().getId("id", "id_user_feedback_title"));
        this.closeView = rootView.findViewById(ResourceUtil.getInstance().getId("id", "id_user_feedback_close"));
        this.titleLine = rootView.findViewById(ResourceUtil.getInstance().getId("id", "id_user_feedback_line"));
        this.scrollView = (ScrollView) rootView.findViewById(ResourceUtil.getInstance().getId("id", "id_user_feedback_scroll"));
        this.scrollBody = rootView.findViewById(ResourceUtil.getInstance().getId("id", "id_user_feedback_scroll_body"));
        this.questionTypeTitle = (TextView) rootView.findViewById(ResourceUtil.getInstance().getId("id", "id_user_feedback_question_type_title"));
        this.questionTypeGrid = (GridView) rootView.findViewById(ResourceUtil.getInstance().getId("id", "id_user_feedback_question_types"));
        this.descTitle = (TextView) rootView.findViewById(ResourceUtil.getInstance().getId("id", "id_user_feedback_question_desc_title"));
        this.feedbackInput = (EditText) rootView.findViewById(ResourceUtil.getInstance().getId("id", "id_user_feedback_question_desc"));
        this.wordCountView = (TextView) rootView.findViewById(ResourceUtil.getInstance().getId("id", "id_user_feedback_question_desc_words_left"));
        this.submitButton = (TextView) rootView.findViewById(ResourceUtil.getInstance().getId("id", "id_user_feedback_question_submit"));
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.activity = getActivity();
        Activity activity = this.activity;
        // Setup runs only while attached to an activity, and the order matters: setupViews creates
        // typeAdapter before bindListeners attaches its listener, and initRequests creates
        // requester and handler before loadData uses them.
        if (activity != null) {
            setupViews();
            bindListeners();
            initRequests();
            loadData();
        }
    }

    private void loadData() {
        requestQuestionTypes();
    }

    private void initRequests() {
        createRequests();
    }

    private void setupViews() {
        this.decorView = this.activity.getWindow().getDecorView();
        int highlightColor = Color.parseColor("#FF9900");
        // Both section titles get highlightColor on their first character only (span range 0 to
        // 1).
        this.questionTypeTitle.setText(SpannableHelper.from(ResourceUtil.getInstance().getString("lg_user_feedback_question_type_title")).setColor(highlightColor, 0, 1).build());
        this.descTitle.setText(SpannableHelper.from(ResourceUtil.getInstance().getString("lg_user_feedback_question_desc_title")).setColor(highlightColor, 0, 1).build());
        this.typeAdapter = new FeedbackQuestionAdapter(this.activity);
        this.questionTypeGrid.setAdapter(this.typeAdapter);
        // Plays the entry animation last, after the adapter is attached.
        slideIn();
    }

    private void bindListeners() {
        // A tap on the outer content area behaves differently by orientation: in landscape it only
        // dismisses a visible keyboard and never closes, while in portrait it cancels and closes
        // the screen.
        this.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LGUserFeedbackFragment.this.isLandscape()) {
                    if (LGUserFeedbackFragment.this.keyboardVisible) {
                        LGUserFeedbackFragment.this.hideKeyboardAndCollapse();
                        return;
                    }
                    return;
                }
                LGUserFeedbackFragment.this.finishWithResult(null, null);
            }
        });
        // A click listener makes the body consume taps, so taps inside the card do not reach the
        // content handler above that would close the screen; these taps only dismiss the keyboard.
        this.bodyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LGUserFeedbackFragment.this.keyboardVisible) {
                    LGUserFeedbackFragment.this.hideKeyboardAndCollapse();
                }
            }
        });
        // The scrollable body gets the same treatment, so taps on it only collapse the keyboard
        // and do not close the screen.
        this.scrollBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LGUserFeedbackFragment.this.keyboardVisible) {
                    LGUserFeedbackFragment.this.hideKeyboardAndCollapse();
                }
            }
        });
        this.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LGUserFeedbackFragment.this.finishWithResult(null, null);
            }
        });
        this.typeAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // After a type is picked, the scroll view jumps to the bottom so the description
                // field and submit button come into view, and then the button state is
                // re-evaluated.
                LGUserFeedbackFragment.this.scrollView.fullScroll(View.FOCUS_DOWN);
                LGUserFeedbackFragment.this.updateSubmitState();
            }
        });
        this.feedbackInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                LGUserFeedbackFragment.this.updateSubmitState();
                // The counter shows the raw length against 50 and is not capped here; for example,
                // 57 characters display as "57/50", and submitFeedback later rejects that length.
                int currentCount = LGUserFeedbackFragment.this.feedbackInput.getText().length();
                LGUserFeedbackFragment.this.wordCountView.setText(currentCount + "/50");
            }
        });
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LGUserFeedbackFragment.this.submitFeedback();
            }
        });
        // The button starts disabled; updateSubmitState enables it once both a type and some text
        // exist.
        this.submitButton.setEnabled(false);
        // Keyboard visibility drives both the flag and the body animation; the observer is
        // unregistered in onDestroyView.
        this.keyboardListener = SoftKeyboardObserver.register(this.activity, new SoftKeyboardObserver.SoftKeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                LGUserFeedbackFragment.this.keyboardVisible = true;
                LGUserFeedbackFragment.this.onKeyboardShown(keyboardHeight);
            }

            @Override
            public void onKeyboardHidden(int keyboardHeight) {
                LGUserFeedbackFragment.this.keyboardVisible = false;
                LGUserFeedbackFragment.this.restoreBodyPosition();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing activity makes later finishWithResult calls return early and lets a pending
        // slide-out end without touching the host.
        this.activity = null;
        SoftKeyboardObserver softKeyboardObserver = this.keyboardListener;
        if (softKeyboardObserver != null) {
            softKeyboardObserver.unregister();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen dismisses the keyboard and animates the body back, so it is not
        // resumed in the shifted position.
        hideKeyboardAndCollapse();
    }

    private void hideKeyboardAndCollapse() {
        // Hides the keyboard directly instead of waiting for the observer callback, so the body is
        // restored even if onKeyboardHidden never fires.
        KeyboardUtils.hideKeyboard(this.activity);
        restoreBodyPosition();
    }

    private void finishWithResult(final String type, final String content) {
        // No-op after the view is destroyed or once a close is already in progress.
        if (this.activity == null || this.closing) {
            return;
        }
        this.closing = true;
        KeyboardUtils.hideKeyboard(this.activity);
        // slideOut reports completion only through onAnimationEnd, called with a null Animation,
        // so the other two callbacks here stay empty.
        slideOut(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Intent i = new Intent();
                i.putExtra("result_code", "activity_result_user_feedback");
                String str = type;
                // A success result needs both type and content to be non-null; every cancel path
                // passes nulls and gets error_code -1004 with the cancel message.
                if (str != null && content != null) {
                    i.putExtra("error_code", 0);
                    i.putExtra("error_msg", ResourceUtil.getInstance().getString("lg_user_feedback_submit_result_success"));
                    i.putExtra("user_feedback_type", str);
                    i.putExtra("user_feedback_content", content);
                } else {
                    i.putExtra("error_code", -1004);
                    i.putExtra("error_msg", ResourceUtil.getInstance().getString("lg_user_feedback_submit_result_cancel"));
                }
                // Reads the field once. If onDestroyView runs before the animation ends, this
                // field is null here and nothing more is done.
                Activity host = LGUserFeedbackFragment.this.activity;
                if (host == null) {
                    return;
                }
                // The result code is -1 (Activity.RESULT_OK) for both success and cancel; callers
                // must read error_code in the extras to tell them apart.
                host.setResult(-1, i);
                host.finish();
            }
        });
    }

    private void slideIn() {
        // Landscape skips the entry animation, so the content simply appears in place.
        if (!isLandscape()) {
            try {
                // A failure to load or start the animation is swallowed, leaving the content
                // visible without animation.
                Animation animationIn = AnimationUtils.loadAnimation(this.activity, ResourceUtil.getInstance().getId("anim", "slide_in_bottom"));
                animationIn.setFillAfter(true);
                this.contentView.startAnimation(animationIn);
            } catch (Throwable th) {
            }
        }
    }

    private void slideOut(final Animation.AnimationListener listener) {
        if (!isLandscape()) {
            try {
                Animation animationOut = AnimationUtils.loadAnimation(this.activity, ResourceUtil.getInstance().getId("anim", "slide_out_bottom"));
                // Wraps the caller's listener so it fires only when the content slide finishes;
                // the frame fade started below runs alongside and is not waited for.
                animationOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        listener.onAnimationEnd(null);
                    }
                });
                // Fill-after keeps the content off-screen after the slide, so it does not snap
                // back during the moment before the activity finishes.
                animationOut.setFillAfter(true);
                this.contentView.startAnimation(animationOut);
                Animation fadeOut = AnimationUtils.loadAnimation(this.activity, ResourceUtil.getInstance().getId("anim", "alpha_out"));
                fadeOut.setFillAfter(true);
                this.frameView.startAnimation(fadeOut);
            } catch (Throwable th) {
                // If the animations cannot be loaded or started, the callback still runs, so the
                // result is still delivered and the activity finishes.
                listener.onAnimationEnd(null);
            }
        } else {
            // In landscape there is no exit animation and the close completes immediately.
            listener.onAnimationEnd(null);
        }
    }

    @Override
    public boolean onBackPressed() {
        finishWithResult(null, null);
        // Always consumes back and routes it through the cancel path, so back produces the same
        // result extras as the close button.
        return true;
    }

    private void onKeyboardShown(int keyboardHeight) {
        if (isLandscape()) {
            // In landscape the content rises by half the keyboard height, for example 800 to -400,
            // and passing 0 for both heights leaves the body size untouched.
            animateBody(0.0f, -(keyboardHeight / 2), 0, 0);
            return;
        }
        // Saves the current height first, so restoreBodyPosition knows what to grow back to.
        this.bodyMeasuredHeight = this.bodyView.getMeasuredHeight();
        // In portrait the content rises by the keyboard height minus 8 dp while the body shrinks
        // to 357 dp; for example, a 900 px keyboard at 3x density gives 900 - 24 = -876 px.
        animateBody(0.0f, -(keyboardHeight - AppUtil2.dp2px(this.activity, 8.0f)), this.bodyMeasuredHeight, AppUtil2.dp2px(this.activity, 357.0f));
    }

    private void restoreBodyPosition() {
        if (isLandscape()) {
            // Starts from the current translation rather than from 0, so a restore that interrupts
            // a show animation continues smoothly.
            animateBody(this.contentView.getTranslationY(), 0.0f, 0, 0);
        } else {
            // The target height is the saved bodyMeasuredHeight; if the keyboard was never shown
            // it is 0, so animateBody leaves the height alone.
            animateBody(this.contentView.getTranslationY(), 0.0f, this.bodyView.getMeasuredHeight(), this.bodyMeasuredHeight);
        }
    }

    private void animateBody(final float fromY, final float toY, final int fromHeight, final int toHeight) {
        ScrollView scrollView = this.scrollView;
        if (scrollView != null) {
            // Scrolls to the bottom first, so the focused description field stays in view while
            // the body moves.
            scrollView.fullScroll(View.FOCUS_DOWN);
        }
        // Reused on every frame to read the decor view's on-screen position.
        final int[] location = {0, 0};
        final float diffY = toY - fromY;
        final int diffHeight = toHeight - fromHeight;
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    // Reset on each frame, so a missing decorView reads as 0 instead of a value
                    // left over from an earlier frame.
                    location[1] = 0;
                    if (LGUserFeedbackFragment.this.decorView != null) {
                        LGUserFeedbackFragment.this.decorView.getLocationOnScreen(location);
                    }
                    // stop once the window itself has been shifted on screen
                    if (location[1] != 0) {
                        animation.cancel();
                        return;
                    }
                    // The animator runs from 0 to 1, and both translation and height are
                    // interpolated linearly from that ratio.
                    float ratio = ((Float) animation.getAnimatedValue()).floatValue();
                    float y = fromY + (diffY * ratio);
                    LGUserFeedbackFragment.this.contentView.setTranslationY(y);
                    // The height is animated only when a target is given (non-zero) and differs
                    // from the start; for example, going from 1200 to 1071 at ratio 0.5 gives
                    // (int)(1200 - 64.5) = 1135.
                    int i = toHeight;
                    if (i != 0) {
                        int i2 = fromHeight;
                        if (i2 != i) {
                            float f = i2;
                            int h = (int) ((diffHeight * ratio) + f);
                            ViewGroup.LayoutParams params = LGUserFeedbackFragment.this.bodyView.getLayoutParams();
                            params.height = h;
                            LGUserFeedbackFragment.this.bodyView.setLayoutParams(params);
                        }
                    }
                } catch (Throwable th) {
                }
            }
        });
        // Each move lasts 100 ms, and a new call starts another animator without cancelling the
        // running one.
        animator.setDuration(100L);
        animator.start();
    }

    private void updateSubmitState() {
        // Enabled only with a selected type (-1 means none) and non-empty text; the 10 to 50
        // length rule is checked only when submit is pressed.
        if (this.typeAdapter.getSelectedIndex() == -1 || this.feedbackInput.getText().length() <= 0) {
            this.submitButton.setEnabled(false);
            // -1 as a colour int is opaque white.
            this.submitButton.setTextColor(-1);
            this.submitButton.setBackgroundResource(ResourceUtil.getInstance().getId("drawable", "lg_bg_user_feedback_submit_disable"));
            return;
        }
        this.submitButton.setEnabled(true);
        this.submitButton.setTextColor(Color.parseColor("#333333"));
        this.submitButton.setBackgroundResource(ResourceUtil.getInstance().getId("drawable", "lg_bg_user_feedback_submit_enable"));
    }

    /**
     * The fallback list always has exactly four entries, taken from string resources.
     */
    private void loadDefaultQuestionTypes() {
        List<String> types = new ArrayList<>();
        types.add(ResourceUtil.getInstance().getString("lg_user_feedback_question_type_1"));
        types.add(ResourceUtil.getInstance().getString("lg_user_feedback_question_type_2"));
        types.add(ResourceUtil.getInstance().getString("lg_user_feedback_question_type_3"));
        types.add(ResourceUtil.getInstance().getString("lg_user_feedback_question_type_4"));
        setQuestionTypes(types);
    }

    private void setQuestionTypes(List<String> types) {
        // Null or empty input loads the defaults, which are never empty, so this recursion ends
        // after one step.
        if (types == null || types.size() <= 0) {
            loadDefaultQuestionTypes();
        } else if (this.typeAdapter != null) {
            this.typeAdapter.setQuestions(types);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Acts only when the orientation really changed; repeated calls with the same orientation
        // are ignored.
        int i = this.orientation;
        int i2 = newConfig.orientation;
        if (i != i2) {
            this.orientation = i2;
            if (isLandscape()) {
                // Landscape gives the body a fixed size from dimens and centres it in the parent,
                // with the horizontal background and no title divider.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.bodyView.getLayoutParams();
                params.width = getResources().getDimensionPixelSize(ResourceUtil.getInstance().getId("dimen", "lg_user_feedback_body_width"));
                params.height = getResources().getDimensionPixelSize(ResourceUtil.getInstance().getId("dimen", "lg_user_feedback_body_height"));
                // Landscape centres the body and portrait docks it to the bottom.
                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                this.bodyView.setLayoutParams(params);
                this.bodyView.setBackgroundResource(ResourceUtil.getInstance().getId("drawable", "lg_bg_user_feedback_h"));
                ViewGroup.MarginLayoutParams submitParams = (ViewGroup.MarginLayoutParams) this.submitButton.getLayoutParams();
                submitParams.width = getResources().getDimensionPixelSize(ResourceUtil.getInstance().getId("dimen", "lg_user_feedback_submit_width"));
                submitParams.bottomMargin = getResources().getDimensionPixelSize(ResourceUtil.getInstance().getId("dimen", "lg_user_feedback_submit_marginBottom"));
                this.submitButton.setLayoutParams(submitParams);
                this.titleLine.setVisibility(View.GONE);
            } else {
                // Portrait makes the body full width and content height, docks it to the bottom,
                // and shows the divider.
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) this.bodyView.getLayoutParams();
                params2.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params2.removeRule(RelativeLayout.CENTER_IN_PARENT);
                params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                this.bodyView.setLayoutParams(params2);
                this.bodyView.setBackgroundResource(ResourceUtil.getInstance().getId("drawable", "lg_bg_user_feedback_v"));
                ViewGroup.MarginLayoutParams submitParams2 = (ViewGroup.MarginLayoutParams) this.submitButton.getLayoutParams();
                submitParams2.width = ViewGroup.LayoutParams.MATCH_PARENT;
                submitParams2.bottomMargin = getResources().getDimensionPixelSize(ResourceUtil.getInstance().getId("dimen", "lg_user_feedback_submit_marginBottom"));
                this.submitButton.setLayoutParams(submitParams2);
                this.titleLine.setVisibility(View.VISIBLE);
            }
            // The shared block below looks up the dimens after the configuration change, so any
            // orientation-specific resource values apply to the padding, margins, grid spacing and
            // column count.
            this.bodyView.setPadding(this.bodyView.getPaddingLeft(), this.bodyView.getPaddingTop(), this.bodyView.getPaddingRight(), getResources().getDimensionPixelSize(ResourceUtil.getInstance().getId("dimen", "lg_user_feedback_body_paddingBottom")));
            ViewGroup.MarginLayoutParams titleParams = (ViewGroup.MarginLayoutParams) this.titleView.getLayoutParams();
            titleParams.topMargin = getResources().getDimensionPixelSize(ResourceUtil.getInstance().getId("dimen", "lg_user_feedback_title_marginTop"));
            this.titleView.setLayoutParams(titleParams);
            ViewGroup.MarginLayoutParams closeParams = (ViewGroup.MarginLayoutParams) this.closeView.getLayoutParams();
            closeParams.topMargin = getResources().getDimensionPixelSize(ResourceUtil.getInstance().getId("dimen", "lg_user_feedback_close_marginTop"));
            closeParams.rightMargin = getResources().getDimensionPixelSize(ResourceUtil.getInstance().getId("dimen", "lg_user_feedback_close_marginRight"));
            this.closeView.setLayoutParams(closeParams);
            ViewGroup.MarginLayoutParams lineParams = (ViewGroup.MarginLayoutParams) this.titleLine.getLayoutParams();
            lineParams.topMargin = getResources().getDimensionPixelSize(ResourceUtil.getInstance().getId("dimen", "lg_user_feedback_title_line_marginTop"));
            this.titleLine.setLayoutParams(lineParams);
            ViewGroup.MarginLayoutParams scrollParams = (ViewGroup.MarginLayoutParams) this.scrollView.getLayoutParams();
            scrollParams.topMargin = getResources().getDimensionPixelSize(ResourceUtil.getInstance().getId("dimen", "lg_user_feedback_scroll_marginTop"));
            this.scrollView.setLayoutParams(scrollParams);
            ViewGroup.MarginLayoutParams qTypeTitleParams = (ViewGroup.MarginLayoutParams) this.questionTypeTitle.getLayoutParams();
            qTypeTitleParams.topMargin = getResources().getDimensionPixelSize(ResourceUtil.getInstance().getId("dimen", "lg_user_feedback_question_type_title_marginTop"));
            this.questionTypeTitle.setLayoutParams(qTypeTitleParams);
            ViewGroup.MarginLayoutParams gridParams = (ViewGroup.MarginLayoutParams) this.questionTypeGrid.getLayoutParams();
            gridParams.topMargin = getResources().getDimensionPixelSize(ResourceUtil.getInstance().getId("dimen", "lg_user_feedback_grid_marginTop"));
            this.questionTypeGrid.setLayoutParams(gridParams);
            this.questionTypeGrid.setHorizontalSpacing(getResources().getDimensionPixelSize(ResourceUtil.getInstance().getId("dimen", "lg_user_feedback_grid_hSpacing")));
            this.questionTypeGrid.setVerticalSpacing(getResources().getDimensionPixelSize(ResourceUtil.getInstance().getId("dimen", "lg_user_feedback_grid_vSpacing")));
            this.questionTypeGrid.setNumColumns(getResources().getInteger(ResourceUtil.getInstance().getId("integer", "lg_user_feedback_grid_numColumns")));
            ViewGroup.MarginLayoutParams descTitleParams = (ViewGroup.MarginLayoutParams) this.descTitle.getLayoutParams();
            descTitleParams.topMargin = getResources().getDimensionPixelSize(ResourceUtil.getInstance().getId("dimen", "lg_user_feedback_question_desc_title_marginTop"));
            this.descTitle.setLayoutParams(descTitleParams);
            ViewGroup.MarginLayoutParams fbInputParams = (ViewGroup.MarginLayoutParams) this.feedbackInput.getLayoutParams();
            fbInputParams.height = getResources().getDimensionPixelSize(ResourceUtil.getInstance().getId("dimen", "lg_user_feedback_question_desc_minHeight"));
            fbInputParams.topMargin = getResources().getDimensionPixelSize(ResourceUtil.getInstance().getId("dimen", "lg_user_feedback_question_desc_marginTop"));
            this.feedbackInput.setLayoutParams(fbInputParams);
            // Re-binds the grid cells so they pick up the new spacing and column count.
            this.typeAdapter.notifyDataSetChanged();
            // Keyboard offsets were computed for the old orientation, so the keyboard is dismissed
            // and the body restored.
            hideKeyboardAndCollapse();
        }
    }

    private boolean isLandscape() {
        // Reads the current resources rather than the orientation field, so it is correct even
        // before the first onConfigurationChanged.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void createRequests() {
        this.requester = new FeedbackRequests(this.activity);
        // Results posted to this handler run handleMsg on the main thread, which is why handleMsg
        // can touch views directly.
        this.handler = new CallbackHelper(Looper.getMainLooper(), this);
    }

    @Override
    public void handleMsg(Message msg) {
        // Drops results that arrive after the view is gone, the fragment is detached, or
        // onDestroyView has cleared activity.
        if (isViewCreated() && msg.obj != null && getActivity() != null && this.activity != null) {
            logDebug("handleMsg() msg.what:" + msg.what + ",msg.obj:" + msg.obj);
            // Both requests show the loading dialog, so any delivered result dismisses it.
            dismissLoadingDialog();
            switch (msg.what) {
                // what 10 is handled as success and 11 as failure; the model type in obj tells
                // which request the result belongs to.
                case 10:
                    if (msg.obj instanceof FeedbackQuestionList) {
                        setQuestionTypes(((FeedbackQuestionList) msg.obj).getQuestions());
                        return;
                    } else if (msg.obj instanceof FeedbackSubmission) {
                        showResultToast(true);
                        // Passing non-null type and content makes finishWithResult report success
                        // to the host.
                        finishWithResult(((FeedbackSubmission) msg.obj).feedbackType, ((FeedbackSubmission) msg.obj).content);
                        return;
                    } else {
                        return;
                    }
                case 11:
                    if (msg.obj instanceof FeedbackQuestionList) {
                        // A failed type fetch falls back to the built-in types through the null
                        // path of setQuestionTypes.
                        setQuestionTypes(null);
                        return;
                    } else if (msg.obj instanceof FeedbackSubmission) {
                        // A failed submit only shows the failure toast; the screen stays open with
                        // the input kept, so the user can try again.
                        showResultToast(false);
                        return;
                    } else {
                        return;
                    }
                default:
                    return;
            }
        }
    }

    private void requestQuestionTypes() {
        // The dialog shown here is dismissed in handleMsg when the result arrives.
        showLoadingDialog();
        FeedbackQuestionList question = new FeedbackQuestionList();
        this.requester.requestQuestionTypes(this.handler, question);
    }

    private void submitFeedback() {
        String content = this.feedbackInput.getText().toString();
        int len = content.length();
        // Length is checked before the type, and the bounds are inclusive: 9 characters is too
        // short, 10 to 50 pass, and 51 is too long.
        if (len < 10) {
            showToast(this.activity, 0, ResourceUtil.getInstance().getString("lg_user_feedback_submit_error_words_limit"));
            return;
        }
        if (len > 50) {
            showToast(this.activity, 0, ResourceUtil.getInstance().getString("lg_user_feedback_submit_error_words_over_limit"));
            return;
        }
        // Null when no type is selected, which cannot pass updateSubmitState but is checked again
        // here.
        String qType = this.typeAdapter.getSelectedQuestion();
        if (qType == null) {
            showToast(this.activity, 0, ResourceUtil.getInstance().getString("lg_user_feedback_submit_error_type_not_selected"));
            return;
        }
        showLoadingDialog();
        FeedbackSubmission feedback = new FeedbackSubmission();
        feedback.feedbackType = qType;
        feedback.content = content;
        this.requester.submitFeedback(this.handler, feedback);
    }

    private void showResultToast(boolean success) {
        try {
            // Builds a custom toast view with an icon and text; any failure to inflate or show it
            // is swallowed, so the result handling continues.
            View contentView = View.inflate(this.activity, ResourceUtil.getInstance().getLayoutId("lg_user_feedback_submit_result_toast"), null);
            ImageView icon = (ImageView) contentView.findViewById(ResourceUtil.getInstance().getId("id", "lg_user_feedback_submit_result_toast_icon"));
            TextView content = (TextView) contentView.findViewById(ResourceUtil.getInstance().getId("id", "lg_user_feedback_submit_result_toast_content"));
            if (success) {
                icon.setImageResource(ResourceUtil.getInstance().getDrawableId("lg_user_feedback_submit_result_success"));
                content.setText(ResourceUtil.getInstance().getString("lg_user_feedback_submit_result_toast_success"));
            } else {
                icon.setImageResource(ResourceUtil.getInstance().getDrawableId("lg_user_feedback_submit_result_failure"));
                content.setText(ResourceUtil.getInstance().getString("lg_user_feedback_submit_result_toast_failure"));
            }
            ToastManager.ToastConfig toast = new ToastManager.ToastConfig().setView(contentView);
            ToastManager.getInstance().show(toast);
        } catch (Throwable th) {
        }
    }
}
