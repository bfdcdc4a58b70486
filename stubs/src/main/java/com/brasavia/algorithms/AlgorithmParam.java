/*
 * Stand-in for the maker's algorithms library, which cannot be had: the element type of
 * Algorithm.getParameters (no caller reads its members).
 */
package com.brasavia.algorithms;

/**
 * A parameter an algorithm reads from AlgorithmInput's parameter map.
 */
public class AlgorithmParam {
}
