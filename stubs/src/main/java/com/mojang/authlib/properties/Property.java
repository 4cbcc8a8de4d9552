// Stand-in for Mojang authlib's Property: plain, written from this mod's calls.
package com.mojang.authlib.properties;

public record Property(String name, String value, String signature) {
    public Property(String name, String value) {
        this(name, value, null);
    }
}
