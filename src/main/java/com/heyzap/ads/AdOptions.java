package com.heyzap.ads;

/**
 * Options of a show.
 */
public class AdOptions {
}
