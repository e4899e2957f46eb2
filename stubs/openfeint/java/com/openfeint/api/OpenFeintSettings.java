/*
 * Stand-in for OpenFeint's settings. Of the game's name, product key, secret, id and options, only
 * the name is of use without a server.
 */
package com.openfeint.api;

import java.util.Map;

public class OpenFeintSettings {

    public final String name;

    public OpenFeintSettings(String name, String key, String secret, String id, Map<String, Object> options) {
        this.name = name;
    }
}
