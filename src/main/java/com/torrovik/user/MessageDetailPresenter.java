package com.torrovik.user;

import com.model.MesDetailModel;
import com.ui.BasePresenter;

/**
 * MessageDetailPresenter.java
 *
 * This file defines the MessageDetailPresenter interface and its methods.
 */
public interface MessageDetailPresenter extends BasePresenter {
  /**
   * Shows the given MesDetailModel object.
   *
   * @param detail The MesDetailModel object to show.
   */
  void showDetail(MesDetailModel detail);

  /**
   * Shows the given String status.
   *
   * @param status The String status to show.
   */
  void showStatus(String status);

  /**
   * Shows the given String message.
   *
   * @param message The String message to show.
   */
  void showMessage(String message);

  /**
   * Stops showing the conversation's messages, when the screen closes.
   */
  void stopObserving();
}
