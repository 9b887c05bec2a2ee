/*
 * Thin singleton wrapper that forwards game analytics calls to Reyun Tracking, filling every extra
 * argument with fixed values.
 */
package org.cocos2dx.javascript.sdk.reyun;

import com.reyun.game.sdk.Tracking;

import java.util.Map;

public class ReyunManager {
    private static ReyunManager _instance = null;

    public static ReyunManager getInstance() {
        if (_instance == null) {
            _instance = new ReyunManager();
        }
        return _instance;
    }

    public void setRegisterWithAccountID(String accountID, String channelID) {
        // Only the account and channel vary; gender is fixed to F and the other three arguments
        // are fixed strings.
        Tracking.setRegisterWithAccountID(accountID, channelID, Tracking.Gender.F, "0", "1", "0");
    }

    public void setLoginWithAccountID(String accountID, int level) {
        Tracking.setLoginWithAccountID(accountID, level, "0", "0", Tracking.Gender.F, "0");
    }

    public void setEconomy(String economyType, int num, float cost) {
        // The last argument is always 0.
        Tracking.setEconomy(economyType, num, cost, 0);
    }

    public void setQuest(String taskId, Tracking.QuestStatus status, String questName) {
        // The last argument is always 0.
        Tracking.setQuest(taskId, status, questName, 0);
    }

    public void setEvent(String eventId, Map eventValue) {
        // The raw Map is passed through unchanged.
        Tracking.setEvent(eventId, eventValue);
    }
}
