/*
 * Serializable holder pairing an action string with a typed list of message items.
 */
package com.model.response;

import java.io.Serializable;
import java.util.List;

public class ActionMessageResponse<T> implements Serializable {

    private String Action;
    private List<T> message;
}
