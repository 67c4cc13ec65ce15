package com.cynovik;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The charset of the JSON files the SDK writes.
 */
public final class JsonAuthority {

    public static final Charset ENCODING = StandardCharsets.UTF_8;

    private JsonAuthority() {
    }
}
