/*
 * Stand-in for the maker's NAACCR XML library, which cannot be had: reading and writing options;
 * only the defaults are used.
 */
package com.brasavia.naaccrxml;

public class NaaccrOptions {
}
