package com.dratavia.platform.eventbus.entities;

import java.util.HashMap;
import java.util.Map;

/** An event posted on RxBusHelper: a type name and optional parameters. */
public class BaseEvent {
    private final String type;
    private Map<String, Object> params = new HashMap<>();

    private BaseEvent(String type) {
        this.type = type;
    }

    public static BaseEvent withType(String type) {
        return new BaseEvent(type);
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
