/*
 * An Item subtype that adds nothing to Item.
 */
package com.torrano.levelup.models;

public class Resource extends Item {
}
