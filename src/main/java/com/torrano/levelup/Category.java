/*
 * Seven lowercase string constants naming damage categories; being plain Strings, they should be
 * compared with equals.
 */
package com.torrano.levelup;

public class Category {
  public static final String SLASHING = "slashing";
  public static final String BLUDGEONING = "bludgeoning";
  public static final String PIERCING = "piercing";
  public static final String FIRE = "fire";
  public static final String ICE = "ice";
  public static final String TOXIC = "toxic";
  public static final String MAGIC = "magic";
}
