/*
 * Wraps a TTAdDislike so that callers show its dislike dialog and receive choices through this
 * class's own InteractionCallback instead of the library interface.
 */
package com.ss.union.sdk.ad.views;

import com.bytedance.sdk.openadsdk.TTAdDislike;

public class LGAdDislike {

    private TTAdDislike ttAdDislike;

    public LGAdDislike(TTAdDislike dislike) {
        ttAdDislike = dislike;
    }

    /**
     * 显示dislike弹出框
     */
    public void showDislikeDialog() {
        ttAdDislike.showDislikeDialog();
    }

    /**
     * dislike弹窗的选项内容，用户选择时触发的事件
     */
    public interface InteractionCallback {

        /**
         * 点击"关闭"或者"取消"按钮的回调
         */
        void onCancel();

        /**
         * 点击选项的回调，value为点击选项的文字
         */
        void onSelected(int position, String value);

    }

    /**
     * 设置dislike选择回调
     */
    public void setDislikeInteractionCallback(final InteractionCallback dislikeInteractionCallback) {
        // Adapts the library callback by forwarding onSelected and onCancel unchanged and dropping
        // onRefuse, which has no counterpart here. The passed callback must be non-null, because
        // it is called when the dialog reports a choice.
        ttAdDislike.setDislikeInteractionCallback(new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                dislikeInteractionCallback.onSelected(position, value);
            }

            @Override
            public void onCancel() {
                dislikeInteractionCallback.onCancel();
            }

            @Override
            public void onRefuse() {

            }
        });
    }

}
