package com.ralrito.longjiu_siji.model;

/** A choice made in a dialog, posted on EventBus. */
public class EventBean {
    private final String action;
    private final String msg;

    public EventBean(String action, String msg) {
        this.action = action;
        this.msg = msg;
    }

    public String getAction() {
        return action;
    }

    public String getMsg() {
        return msg;
    }
}
