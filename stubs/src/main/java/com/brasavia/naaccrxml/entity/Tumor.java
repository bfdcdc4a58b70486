/*
 * Stand-in for the maker's NAACCR XML library, which cannot be had: a tumor and its items.
 */
package com.brasavia.naaccrxml.entity;

public class Tumor extends AbstractEntity {
}
