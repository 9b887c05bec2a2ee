/*
 * Carries a player's identity-verified and adult flags, plus a level number, as an API model.
 */
package com.ss.union.sdk.realname.model;

import com.ss.union.sdk.common.net.model.BaseApiModel;

public class RealNameStatus extends BaseApiModel {

  public boolean hasIdentifyValidated;
  public boolean isAdult;
  public int level;
}
