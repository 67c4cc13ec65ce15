package com.miterix;

import java.util.ArrayList;

/**
 * The list type of LogQueue's queue and in-flight logs. An ArrayList, so a queue written to disk
 * with Gson is a JSON array.
 */
class PhoenixList<E> extends ArrayList<E> {
}
