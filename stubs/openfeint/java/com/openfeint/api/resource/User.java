/*
 * Stand-in for an OpenFeint player.
 */
package com.openfeint.api.resource;

public class User {

    public String name;
}
