/*
 * Holds a fixed array of six integer attribute identifiers, filled once at class load.
 */
package app.ui.attrs;

public final class ResourceIds {
  public static final int[] attributeIds;

  static {
    attributeIds = new int[]{
            2130968782,
            2130969642,
            2130969643,
            2130969644,
            2130969645,
            2130969646
    };
  }
}
